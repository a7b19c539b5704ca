// Stand-in for Google Play services (not served here), used so the app can build and run here.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A decoded barcode: the decoder's format name, the raw value and the value to show.
 */
public class Barcode implements Parcelable {

    public String format;
    public String rawValue;
    public String displayValue;

    public Barcode(String format, String rawValue, String displayValue) {
        this.format = format;
        this.rawValue = rawValue;
        this.displayValue = displayValue;
    }

    protected Barcode(Parcel in) {
        format = in.readString();
        rawValue = in.readString();
        displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(format);
        dest.writeString(rawValue);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return new Barcode(in);
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
