/*
 * Holds a four-string link preview (title, subtitle, image URL and link) that can travel between
 * Android components in a Parcel. CREATOR hands each Parcel to the Parcel constructor, which reads
 * the strings back in the order writeToParcel wrote them. The empty-string defaults only last
 * until a constructor runs, and the four-argument constructor stores whatever it is given,
 * including null.
 */
package com.pelvilia.android.wish;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemPreview implements Parcelable {

    private String title = "";
    private String subtitle = "";
    private String imageUrl = "";
    private String link = "";


    public ItemPreview(String title, String subtitle, String imageUrl, String link) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.link = link;
    }


    /**
     * The reads must stay in the same order as the writes in writeToParcel: title, subtitle,
     * imageUrl, link. Reordering only one side silently swaps values, because the Parcel carries
     * no field names.
     */
    public ItemPreview(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        imageUrl = in.readString();
        link = in.readString();
    }

    public static final Creator<ItemPreview> CREATOR = new Creator<ItemPreview>() {
        @Override
        public ItemPreview createFromParcel(Parcel in) {
            return new ItemPreview(in);
        }

        @Override
        public ItemPreview[] newArray(int size) {
            return new ItemPreview[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null field is written as a null string and comes back as null, not as the empty-string
        // default.
        parcel.writeString(title);
        parcel.writeString(subtitle);
        parcel.writeString(imageUrl);
        parcel.writeString(link);
    }
}
