/*
 * Pairs a boolean flag with a long timestamp and carries the pair through a Parcel. writeToParcel
 * writes the timestamp first and then the flag as the text "true" or "false". The Parcel
 * constructor reads them back in that order and turns the text into a boolean.
 */
package com.pelvilia.android.wish;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedFlag  implements Parcelable {


    long timestamp=0L;
    boolean enabled=false;


    /**
     * The flag comes first and the timestamp second here, which is the reverse of the order used
     * on the Parcel.
     */
    public TimedFlag(boolean enbaled,long timestamp){
        this.timestamp=timestamp;
        this.enabled=enbaled;
    }


    public TimedFlag(Parcel in) {
        timestamp = in.readLong();
        // Boolean.parseBoolean gives true only for "true", in any case; any other text, or null,
        // reads back as false.
        enabled = Boolean.parseBoolean(in.readString());
    }


    public static final Creator<TimedFlag> CREATOR = new Creator<TimedFlag>() {
        @Override
        public TimedFlag createFromParcel(Parcel in) {
            return new TimedFlag(in);
        }

        @Override
        public TimedFlag[] newArray(int size) {
            return new TimedFlag[size];
        }
    };

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(timestamp);
        parcel.writeString(enabled+"");
    }
}
