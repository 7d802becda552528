/*
 * Describes one wish type (id, name, description) that can be passed between Android components as
 * a Parcelable and listed by a ListAdapter. The static selectedTypeId holds the single selection
 * that adapters read to highlight a row.
 */
package com.pelvilia.android.wish.add_wish;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.DiffUtil;

public class WishType implements Parcelable {
    /**
     * Rows match by id, which must be non-null on the old item. Content equality falls back to
     * Object identity through equals. A new instance with the same values therefore still counts
     * as changed, and its row is rebound.
     */
    public static final DiffUtil.ItemCallback<WishType> DIFF_CALLBACK = new DiffUtil.ItemCallback<WishType>() {
        @Override
        public boolean areContentsTheSame(WishType oldItem, WishType newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(WishType oldItem, WishType newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
    public static final Parcelable.Creator<WishType> CREATOR = new Parcelable.Creator<WishType>() {
        @Override
        public WishType createFromParcel(Parcel in) {
            return new WishType(in);
        }

        @Override
        public WishType[] newArray(int size) {
            return new WishType[size];
        }
    };
    // Id of the currently selected wish type, shared by all instances
    private static String selectedTypeId = "";
    private String id = "";
    private String name = "";
    /**
     * The two-argument constructor leaves this empty; it is filled only when the object is read
     * from a parcel.
     */
    private String description = "";


    public WishType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The two methods must change
     * together, or values shift into the wrong fields.
     */
    public WishType(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
    }


    public static String getSelectedTypeId() {
        return selectedTypeId;
    }

    /**
     * Must stay non-null while a WishTypeAdapter is enabled, since its bind calls compareTo on
     * this value.
     */
    public static void setSelectedTypeId(String selectedTypeId) {
        WishType.selectedTypeId = selectedTypeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
    }

}
