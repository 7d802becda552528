/*
 * Friend is a UserProfile that adds a selection flag and a label string, and it reports the label
 * as its photo URL. Every constructor except the no-argument one, and every setPhotoUrl call,
 * copies the photo URL into the label, so getPhotoUrl returns the last value set that way. The
 * label travels in the parcel after the fields that UserProfile writes.
 */
package com.pelvilia.android.friends;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pelvilia.android.auth.UserProfile;

public class Friend extends UserProfile {
    private String label = "";
    private boolean selected = false;
    /**
     * Two friends are the same row when their ids match, and their contents match when equals,
     * which comes from UserProfile, says so.
     */
    public static final DiffUtil.ItemCallback<Friend> DIFF_CALLBACK2 = new DiffUtil.ItemCallback<Friend>() {
        @Override
        public boolean areContentsTheSame(@NonNull Friend oldItem, @NonNull Friend newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Friend oldItem, @NonNull Friend newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };


    public Friend(String id, String name, String lastName, String photoUrl){
        super(id, name, lastName, photoUrl);
        this.label = photoUrl;
    }

    public Friend(){
        super();
    }

    @Override
    public void setPhotoUrl(String photoUrl) {
        super.setPhotoUrl(photoUrl);
        this.label = photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Friend(String id, String photoUrl, String name){
        super(id, name, "", "");
        super.setPhotoUrl(photoUrl);
        this.label = photoUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getPhotoUrl() {
        return this.label;
    }

    /**
     * The label is written after the superclass fields, and the parcel constructor reads it back
     * from the same position, so these two orders must stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.label);
    }

    private Friend(Parcel in) {
        super(in);
        this.label = in.readString();
    }

    public static final Creator<Friend> CREATOR = new Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
