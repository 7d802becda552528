/*
 * Holds one event as a Parcelable model for lists and detail screens, with string fields that
 * start empty rather than null. Identity is the event id: equals and hashCode use it, and
 * DIFF_CALLBACK builds on equals, so list diffs treat two instances with one id as the same row.
 * writeToParcel and the Parcel constructor move nine strings in one fixed order. checked, user and
 * wishes are not carried, so a copy rebuilt from a parcel has checked false, user null and an
 * empty wishes list.
 */
package com.pelvilia.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.DiffUtil;

import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.wish.Wish;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Event implements Parcelable {

    private String eventId = "";
    private String eventName = "";
    private String eventType = "";
    private String imageId = "";
    private String coverImage = "";
    private String formattedDate = "";
    /**
     * Read by EventAdapter to show or hide the check icon, and compared in the DIFF_CALLBACK
     * contents check.
     */
    private boolean checked = false;
    private String location = "";
    private String hostName = "";
    private String detail = "";
    private UserProfile user = null;
    private List<Wish> wishes = new ArrayList<>();

    public Event() {

    }

    public Event(String eventId, String eventType, String eventName, String imageId, String coverImage) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.eventType = eventType;
        this.imageId = imageId;
        this.coverImage = coverImage;
    }

    /**
     * Items match on the event id, since equals matches on id. Contents compare the shown fields.
     */
    public static final DiffUtil.ItemCallback<Event> DIFF_CALLBACK = new DiffUtil.ItemCallback<Event>() {
        @Override
        public boolean areItemsTheSame(Event oldItem, Event newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(Event oldItem, Event newItem) {
            // Only type, formatted date, image id and checked count as content; a change to the
            // name, location, host or detail alone is not reported as a content change.
            return Objects.equals(oldItem.getEventType(), newItem.getEventType())
                    && Objects.equals(oldItem.getFormattedDate(), newItem.getFormattedDate())
                    && Objects.equals(oldItem.getImageId(), newItem.getImageId())
                    && oldItem.isChecked() == newItem.isChecked();
        }
    };

    public Event(Parcel in) {
        // Reads must follow writeToParcel's order exactly: id, location, host, detail, name, type,
        // image id, cover image, date. Moving or adding a field on one side only shifts every
        // later value into the wrong field.
        eventId = in.readString();
        location = in.readString();
        hostName = in.readString();
        detail = in.readString();
        eventName = in.readString();
        eventType = in.readString();
        imageId = in.readString();
        coverImage = in.readString();
        formattedDate = in.readString();
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    public void parseAndFormatDate(String inputDate) {
        // Neither format names a locale, so the default locale applies and the weekday and month
        // names must match the device language. Input is a full weekday, a comma, the day, the
        // full month name and a four-digit year; output is a two-digit day, a short month name and
        // the year, so a day of 7 comes out as 07.
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEEE, d MMMM yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date date = inputFormat.parse(inputDate);
            formattedDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the date becomes null, not empty, so callers of getFormattedDate
            // must accept null.
            formattedDate = null;
        }
    }

    public void setLocation(String location) {
        this.location = location;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public void setWishes(List<Wish> wishes) {
        this.wishes = wishes;
    }
    public String getEventName() {
        return eventName;
    }
    public String getEventId() {
        return eventId;
    }
    public String getEventType() {
        return eventType;
    }
    public String getImageId() {
        return imageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Event) {
            Event event = (Event) obj;
            // A different Event instance with the same id counts as equal; when ids differ the
            // check falls back to Object identity.
            if (getEventId().equals(event.getEventId())) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching equals, so events equal by id also hash alike.
        return Objects.hashCode(eventId);
    }
    public String getCoverImage() {
        return coverImage;
    }
    public String getHostName() {
        return hostName;
    }
    public UserProfile getUser() {
        return user;
    }
    public String getFormattedDate() {
        return formattedDate;
    }
    public String getLocation() {
        return location;
    }
    public List<Wish> getWishes() {
        return wishes;
    }
    public boolean isChecked() {
        return checked;
    }
    public void setFormattedDate(String date) {
        this.formattedDate = date;
    }
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(location);
        dest.writeString(hostName);
        dest.writeString(detail);
        dest.writeString(eventName);
        dest.writeString(eventType);
        dest.writeString(imageId);
        dest.writeString(coverImage);
        dest.writeString(formattedDate);
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    public void setUser(UserProfile user) {
        this.user = user;
    }
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
