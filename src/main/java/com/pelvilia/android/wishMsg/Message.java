/*
 * Holds one chat row's fields, set once by the constructor and read through getters. It also
 * supplies the DiffUtil callback that list adapters use to match rows across list updates.
 */
package com.pelvilia.android.wishMsg;

import androidx.recyclerview.widget.DiffUtil;

public class Message {
    private String id = "";
    private String userId = "";
    private long timestamp = 0;
    private boolean isMine = false;
    private boolean flagged = false;

    private String date = "";



    /**
     * Rows match when their ids are equal. Contents compare with equals, which Message does not
     * override, so a row counts as unchanged only when it is the same instance.
     */
    public static final DiffUtil.ItemCallback<Message> DIFF_CALLBACK = new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean areContentsTheSame(Message oldItem, Message newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(Message oldItem, Message newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };


    public Message(String id, String userId, long timestamp, boolean isMine, boolean flagged, String date) {
        this.id = id;
        this.userId = userId;
        this.timestamp = timestamp;
        this.isMine = isMine;
        this.flagged = flagged;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }


    public String getDate() {
        return date;
    }

    public boolean isMine() {
        return isMine;
    }
}
