// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler (MPAndroidChart): only named in
// IValueFormatter's signature.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
