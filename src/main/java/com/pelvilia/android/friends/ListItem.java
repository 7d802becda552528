/*
 * One row in the combined list, holding either a group or a friend, with a type string that
 * callers compare and a key that matches rows across updates. ListItem does not override equals,
 * so DIFF_CALLBACK counts contents as the same only for the same instance.
 */
package com.pelvilia.android.friends;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class ListItem {
    public static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            return oldItem.key.equals(newItem.key);
        }
    };
    private Friend friend;
    private Group group;
    private String type = "Friend";
    /**
     * A group's key is its id. A friend's key is the value of getPhotoUrl, which Friend returns
     * from its label.
     */
    private String key = "";

    public ListItem(Group group) {
        this.group = group;
        this.type = "Group";
        this.key = group.getGroupId();
    }

    public ListItem(Friend friend) {
        this.friend = friend;
        this.type = "Friend";
        this.key = friend.getPhotoUrl();
    }

    public Friend getFriend() {
        return this.friend;
    }

    public Group getGroup() {
        return this.group;
    }

    public String getType() {
        return this.type;
    }
}
