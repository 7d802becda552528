/*
 * Group holds a group's id, name, category, description, photo, member friends and a names list,
 * and it can be parcelled. getNames prefers the members' photo URLs and falls back to the stored
 * names only when there are no members. The parcel writes every field except joined, in a fixed
 * order that the parcel constructor reads back.
 */
package com.pelvilia.android.friends;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public class Group implements Parcelable {
    /**
     * Two groups are the same row when their group ids match. Group does not override equals, so
     * their contents count as the same only when both are the same instance.
     */
    public static final DiffUtil.ItemCallback<Group> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<Group>() {
        @Override
        public boolean areContentsTheSame(@NonNull Group oldItem, @NonNull Group newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull Group oldItem, @NonNull Group newItem) {
            return oldItem.getGroupId().equals(newItem.getGroupId());
        }
    };
    private String groupId = "";
    private String groupName = "";
    private String category = "";
    private String description = "";
    private String photo = "";
    /**
     * Starts as an empty list, and the first constructor keeps that list when it is passed null.
     */
    private List<Friend> members = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    private boolean joined = false;

    public Group(String groupId, String groupName, String category, List<Friend> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.category = category;
        if (members != null) {
            this.members = members;
        }
    }

    public Group(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public Group(){}
    /**
     * Collects each member's getPhotoUrl, which for a Friend is its label. Example: three members
     * give their three values, while no members return the names field as it was set.
     */
    public List<String> getNames() {
        List<String> strings = new ArrayList<>();
        for(int cnt = 0; cnt < this.members.size(); cnt++){
            strings.add(members.get(cnt).getPhotoUrl());
        }
        return strings.isEmpty()?this.names:strings;
    }

    public List<Friend> getMembers() {
        return members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public void setMembers(List<Friend> members) {
        this.members = members;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    /**
     * The order is five strings, then the member list, then the names list. joined is not written,
     * so a group read from a parcel has joined false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.category);
        dest.writeString(this.description);
        dest.writeString(this.photo);
        dest.writeTypedList(this.members);
        dest.writeStringList(this.names);
    }

    private Group(Parcel in) {
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.category = in.readString();
        this.description = in.readString();
        this.photo = in.readString();
        // Both lists already exist here because field initializers run before the constructor
        // body, so readTypedList and readStringList fill them in place.
        in.readTypedList(this.members, Friend.CREATOR);
        in.readStringList(this.names);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
