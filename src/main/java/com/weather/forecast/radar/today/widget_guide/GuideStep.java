/*
 * Holds one guide page's description text and image resource id. It is Parcelable so it can travel
 * in a fragment's argument Bundle.
 */
package com.weather.forecast.radar.today.widget_guide;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideStep implements Parcelable{
  public String description;
  public int iconRes;

  public GuideStep(String description, int iconRes) {
    this.description = description;
    this.iconRes = iconRes;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.description);
    dest.writeInt(this.iconRes);
  }

  /**
   * Reads the fields in the order writeToParcel writes them, string then int; changing one order
   * without the other breaks the round trip.
   */
  protected GuideStep(Parcel in) {
    this.description = in.readString();
    this.iconRes = in.readInt();
  }

  public static final Creator<GuideStep> CREATOR = new Creator<GuideStep>() {
    @Override public GuideStep createFromParcel(Parcel source) {
      return new GuideStep(source);
    }

    @Override public GuideStep[] newArray(int size) {
      return new GuideStep[size];
    }
  };
}
