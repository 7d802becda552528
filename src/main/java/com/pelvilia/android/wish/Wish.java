/*
 * Models one wish: its id, text, owner and creator details, status, lists of events, groups and
 * friends, display flags, tags, a TimedFlag and an optional ItemPreview. It is passed between
 * Android components as a Parcel and compared in RecyclerView adapters through DIFF_CALLBACK.
 * writeToParcel and the Parcel constructor must walk the same sequence of fields, because a Parcel
 * holds only values in order. setStatus is the only setter that changes its input; every other
 * setter stores the reference it receives, so a list passed in stays shared with the caller.
 */
package com.pelvilia.android.wish;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.events.Event;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.wish.add_wish.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wish model. Not every field is parceled: anonymous, reported, shared, reserved,
 * message, supporters, viewers and attachments are not written, so a copy read from a Parcel carries their
 * defaults.
 */
public class Wish implements Parcelable {

    /**
     * Rows are matched by id, and their contents by equals. Wish declares no equals, so contents
     * count as the same only when both references are the same object, and a fresh instance with
     * the same id is treated as changed and rebound.
     */
    public static final DiffUtil.ItemCallback<Wish> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<Wish>() {
                @Override
                public boolean areItemsTheSame(@NonNull Wish oldWish, @NonNull Wish newWish) {
                    // This assumes the old wish has a non-null id; setId(null), or a Parcel
                    // holding a null id, makes this call throw NullPointerException.
                    return oldWish.getId().equals(newWish.getId());
                }

                @Override
                public boolean areContentsTheSame(@NonNull Wish oldWish, @NonNull Wish newWish) {
                    return oldWish.equals(newWish);
                }
            };
    /**
     * Strings default to empty and lists to empty ArrayLists, so a Wish built with the no-argument
     * constructor returns null only from getCreator and getPreview.
     */
    private String id = "";
    private String title = "";
    private String description = "";
    private String ownerId = "";
    private String creatorName = "";
    private String creatorImage = "";
    private boolean anonymous = false;
    private boolean reported = false;
    private boolean shared = false;
    private String status = "";
    /**
     * These lists must be non-null before the Parcel constructor runs, because readTypedList and
     * readStringList fill the list passed to them. Field initialisers run before the constructor
     * body, so that holds.
     */
    private List<Event> events = new ArrayList<>();
    private List<Group> pledges = new ArrayList<Group>();
    private List<Friend> gifts = new ArrayList<Friend>();
    private List<UserProfile> supporters = new ArrayList<>();
    private List<UserProfile> viewers = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();
    private boolean expired=false;
    private boolean pinned=false;
    private boolean thanked=false;

    private String message="";
    private UserProfile creator=null;
    private String category = "";
    private List<String> tags = new ArrayList<>();

    private String note="";
    private boolean reserved=false;

    /**
     * The default is a disabled flag at timestamp 0. getTimedFlag returns null only after
     * setTimedFlag(null) or after reading a Parcel that held null.
     */
    private TimedFlag timedFlag =new TimedFlag(false,0L);
    private ItemPreview preview=null;
    private long createdAt=0L;

    /**
     * Fields are read in exactly the order writeToParcel writes them, with gifts, pledges and
     * events as typed lists in that order. Any change to one side has to be made on the other side
     * as well.
     */
    public Wish(Parcel in) {
        id = in.readString();
        ownerId = in.readString();
        title = in.readString();
        description = in.readString();
        creatorName = in.readString();
        creatorImage = in.readString();
        status = in.readString();
        in.readTypedList(gifts, Friend.CREATOR);
        in.readTypedList(pledges, Group.CREATOR);
        in.readTypedList(events, Event.CREATOR);

        // The three booleans travel as text. Each one reads back as true only if the text was
        // "true", in any case.
        thanked = Boolean.parseBoolean(in.readString());
        pinned = Boolean.parseBoolean(in.readString());
        expired= Boolean.parseBoolean(in.readString());
        category=in.readString();
        // readParcelable returns null when writeParcelable was given null, so creator, timedFlag
        // and preview can be null after this constructor runs.
        creator= in.readParcelable(UserProfile.class.getClassLoader());
        in.readStringList(tags);
        note=in.readString();
        timedFlag = in.readParcelable(TimedFlag.class.getClassLoader());
        preview = in.readParcelable(ItemPreview.class.getClassLoader());
        createdAt=in.readLong();

    }

    public static final Creator<Wish> CREATOR = new Creator<Wish>() {
        @Override
        public Wish createFromParcel(Parcel in) {
            return new Wish(in);
        }

        @Override
        public Wish[] newArray(int size) {
            return new Wish[size];
        }
    };

    /**
     * Leaves every field at its default, including an empty status rather than "open".
     */
    public Wish() {

    }


    /**
     * ownerId, status and all other fields keep their empty defaults.
     */
    public Wish(String id,
                String title,
                String description) {
        this.id = id;
        this.title = title;
        this.description=description;
    }


    /**
     * ownerId comes before wishId. The status is stored as given, not passed through setStatus,
     * and WishAdapter's status switch matches only the exact values "open", "claimed", "fulfilled"
     * and "".
     */
    public Wish(String ownerId,
                String wishId,
                String title,
                String wishDesc,
                String wishStatus) {
        this.ownerId = ownerId;
        this.id = wishId;
        this.title = title;
        this.description=wishDesc;
        this.status=wishStatus;
    }



    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorImage() {
        return creatorImage;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isReserved() {
        return reserved;
    }
    public boolean isThanked() {
        return thanked;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up through
     * getSupporters. The other list setters below work the same way.
     */
    public void setSupporters(List<UserProfile> supporters) {
        this.supporters = supporters;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * The parameter gifters is stored as gifts, which writeToParcel writes first among the typed
     * lists.
     */
    public void setGifts(List<Friend> gifters) {
        this.gifts = gifters;
    }

    public void setViewers(List<UserProfile> viewers) {
        this.viewers = viewers;
    }

    public void setPledges(List<Group> pledges) {
        this.pledges = pledges;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setTimedFlag(TimedFlag expiringEvent) {
        this.timedFlag = expiringEvent;
    }
    /**
     * Builds a new TimedFlag instead of changing the current one. A TimedFlag fetched earlier with
     * getTimedFlag keeps its old values.
     */
    public void updateTimedFlag(boolean enbaled,long timestamp) {
        this.timedFlag = new TimedFlag(enbaled,timestamp);
    }

    public void setCreator(UserProfile creator) {
        this.creator = creator;
    }

    public void setThanked(boolean thanked) {
        this.thanked = thanked;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public List<UserProfile> getSupporters() {
        return supporters;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getCategory() {
        return category;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setPreview(ItemPreview preview) {
        this.preview = preview;
    }

    public List<Friend> getGifts() {
        return gifts;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<UserProfile> getViewers() {
        return viewers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Group> getPledges() {
        return pledges;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Normalises to one of three lowercase values, ignoring case: "Claimed" becomes "claimed",
     * "FULFILLED" becomes "fulfilled", and null, empty or any other text such as "pending" becomes
     * "open". The Parcel constructor and the other constructors bypass this, leaving status as
     * read, given or empty.
     */
    public void setStatus(String status) {
        // The null test comes first, so equalsIgnoreCase is never called on a null status.
        if (status==null || status.equalsIgnoreCase("") || status.equalsIgnoreCase("open")){
            this.status="open";
        }else if (status.equalsIgnoreCase("claimed")){
            this.status="claimed";
        }else if( status.equalsIgnoreCase("fulfilled")){
            this.status="fulfilled";
        }else{
            this.status="open";
        }
    }

    /**
     * Sets only the name and image strings; the creator UserProfile is left unchanged.
     */
    public void setCreatorInfo(String ownerName,String imageUrl){
        this.creatorName=ownerName;
        this.creatorImage=imageUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public TimedFlag getTimedFlag() {
        return timedFlag;
    }

    public UserProfile getCreator() {
        return creator;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public ItemPreview getPreview() {
        return preview;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getNote() {
        return note;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(id);
        parcel.writeString(ownerId);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(creatorName);
        parcel.writeString(creatorImage);
        parcel.writeString(status);
        // The typed lists are written in the order gifts, pledges, events, matching the order
        // readTypedList reads them. A null list is written as null and comes back as an empty
        // list, because the Parcel constructor reads into the default list.
        parcel.writeTypedList(this.getGifts());
        parcel.writeTypedList(this.getPledges());
        parcel.writeTypedList(this.getEvents());
        // Booleans are written as text by string concatenation, for example true becomes "true",
        // which parseBoolean then reads back.
        parcel.writeString(thanked+"");
        parcel.writeString(pinned+"");
        parcel.writeString(expired+"");
        parcel.writeString(category);
        // The flags argument i is passed on to each nested Parcelable: creator, timedFlag and
        // preview.
        parcel.writeParcelable(creator,i);
        parcel.writeStringList(this.getTags());
        parcel.writeString(note);
        parcel.writeParcelable(timedFlag,i);
        parcel.writeParcelable(preview,i);
        // createdAt is written last, matching the final readLong in the Parcel constructor.
        parcel.writeLong(createdAt);
    }
}
