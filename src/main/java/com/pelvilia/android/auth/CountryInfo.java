/*
 * Holds a country's dialling code as an int, plus a country code and name, and lets it pass
 * between Android components as a Parcelable. Values are set once by a constructor and read back
 * through getters. Parceling writes and reads the three fields in one fixed order.
 */
package com.pelvilia.android.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvilia.android.logging.AppLogger;

public class CountryInfo implements Parcelable {

    /**
     * Starts at 0, so a failed parse in the String constructor leaves it at 0.
     */
    private int isdCode = 0;
    private String countryCode = "", countryName = "";
    public CountryInfo() {

    }
    public CountryInfo(int isdCode, String countryCode, String countryName) {
        this.isdCode = isdCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    /**
     * Accepts text such as "+12 ": the plus is removed and the text trimmed before parsing, giving
     * 12. Text that still isn't an integer, including an empty string, is logged and leaves
     * isdCode at 0.
     */
    public CountryInfo(String isdCode, String countryCode, String countryName) {
        isdCode = isdCode.replace("+", "").trim();
        try {
            this.isdCode = Integer.parseInt(isdCode);
        }
        catch (NumberFormatException e) {
            AppLogger.logDebug("", "" + e);
        }
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    /**
     * Reads in the same order writeToParcel writes (int, then code, then name); changing one side
     * without the other misaligns the fields.
     */
    public CountryInfo(Parcel in) {
        isdCode = in.readInt();
        countryCode = in.readString();
        countryName = in.readString();
    }

    public static final Creator<CountryInfo> CREATOR = new Creator<CountryInfo>() {
        @Override
        public CountryInfo createFromParcel(Parcel in) {
            return new CountryInfo(in);
        }

        @Override
        public CountryInfo[] newArray(int size) {
            return new CountryInfo[size];
        }
    };

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getIsdCode() {
        return isdCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isdCode);
        dest.writeString(countryCode);
        dest.writeString(countryName);
    }
}
