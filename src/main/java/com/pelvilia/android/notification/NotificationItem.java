/*
 * Holds one notification: its id, action string, related wish id, read flag, date and the sender's
 * profile, plus a DiffUtil callback the list adapter uses to match items by id.
 */
package com.pelvilia.android.notification;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.CommonUtils;

import java.util.Date;

public class NotificationItem {

    /**
     * areContentsTheSame uses equals, which this class does not override, so it matches only the same instance. areItemsTheSame
     * matches items by notification id.
     */
    public static final DiffUtil.ItemCallback<NotificationItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<NotificationItem>() {
        @Override
        public boolean areContentsTheSame(@NonNull NotificationItem oldItem, @NonNull NotificationItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull NotificationItem oldItem, @NonNull NotificationItem newItem) {
            return oldItem.getNotificationId().equals(newItem.getNotificationId());
        }
    };


    /**
     * Compared by areItemsTheSame and by refreshItem to match a server reply to the tapped item.
     * It defaults to an empty string.
     */
    private String notificationId = "";
    private String title = "";
    private String displayDate = "";
    private String summary = "";
    private String action = "";

    /**
     * Set through setDate, which also fills displayDate2.
     */
    private Date date = null;
    private String displayDate2 = "";
    private String wishId = "";
    private String detail = "";
    private boolean read = false;
    private boolean archived = false;
    private boolean selected = false;
    /**
     * Null until setUser is called. The activity reads the sender's id, name and photo URL from it
     * without a null check, so a displayed item must carry a user.
     */
    private UserProfile user = null;


    public NotificationItem() {
    }

    public String getTitle() { return title; }
    public String getNotificationId() { return notificationId; }
    /**
     * Returns displayDate2, the date formatted by setDate, not the displayDate field. It stays
     * empty until setDate receives a non-null date.
     */
    public String getDisplayDate() { return displayDate2; }
    public String getAction() { return action; }
    public UserProfile getUser() { return user; }
    public String getWishId() { return wishId; }

    public boolean isSelected() { return selected; }
    public boolean isRead() { return read; }

    public void setSelected(boolean status) { this.selected = status; }
    /**
     * A null date is stored, but the previously formatted text is kept.
     */
    public void setDate(Date date) {
        this.date = date;

        if (this.date != null)
            this.displayDate2 = CommonUtils.formatDate(this.date);
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
    public void setRead(boolean isRead) {
        this.read = isRead;
    }
    public void setAction(String action) { this.action = action; }
    public void setUser(UserProfile user) { this.user = user; }
    public void setWishId(String id) { this.wishId = id; }
    public void setDetail(String detail) { this.detail = detail; }
}
