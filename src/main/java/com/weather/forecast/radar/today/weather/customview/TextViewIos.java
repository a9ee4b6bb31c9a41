/*
 * A TextView that loads the fonts/lightfont.otf asset as its typeface when built from layout
 * attributes; if loading throws, the stack trace is printed and the default typeface stays.
 */
package com.weather.forecast.radar.today.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewIos extends TextView {
    public TextViewIos(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setType(context);
    }

    private void setType(Context context) {
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/lightfont.otf"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
