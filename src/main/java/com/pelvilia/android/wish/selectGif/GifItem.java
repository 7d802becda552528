/*
 * Holds one GIF's url and makes it Parcelable so it can travel in an Intent extra. writeToParcel
 * writes only the url, and the Parcel constructor reads it back through CREATOR, so both must keep
 * the same single field in the same order.
 */
package com.pelvilia.android.wish.selectGif;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.DiffUtil;

public class GifItem implements Parcelable {
    public static final DiffUtil.ItemCallback<GifItem> diffCallback = new DiffUtil.ItemCallback<GifItem>() {
        @Override
        public boolean areContentsTheSame(GifItem oldItem, GifItem newItem) {
            // equals falls back to Object identity, so contents count as the same only for the
            // very same instance; a copy with an equal url is treated as changed and rebound.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(GifItem oldItem, GifItem newItem) {
            // areItemsTheSame matches items by url alone; a null url throws here.
            return oldItem.getUrl().equals(newItem.getUrl());
        }
    };

    public static final Creator<GifItem> CREATOR = new Creator<GifItem>() {
        @Override
        public GifItem createFromParcel(Parcel parcel) {
            return new GifItem(parcel);
        }

        @Override
        public GifItem[] newArray(int i) {
            return new GifItem[i];
        }
    };

    private String url = "";

    public GifItem(Parcel in) {
        url = in.readString();
    }

    public GifItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
    }
}
