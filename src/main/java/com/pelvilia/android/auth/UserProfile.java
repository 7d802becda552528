/*
 * Carries one user's account details (id, names, contact data, countries, verification, referral
 * code and timestamps) between screens as a Parcelable and into list diffing. Setters normalise
 * some values: setGender keeps only "male", "female" or "", and setVerified keeps the verified
 * flag and the verifiedStatus text in step. Only some of the fields cross a parcel, and they are
 * written and read in one fixed order. DIFF_CALLBACK lets list adapters match items by id and
 * compare their contents with equals.
 */
package com.pelvilia.android.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class UserProfile implements Parcelable {
    /**
     * The string fields default to empty, so getters return "" rather than null unless a
     * constructor or setter is given null.
     */
    private String id = "";
    private String photoUrl = "";
    private String name = "";
    private String avatarSource = "";
    private String address = "";
    private String lastName = "";
    private String mobile = "";
    /**
     * Unlike the strings, both country fields start as null, and their getters return null until a
     * setter or the parcel supplies a value.
     */
    private CountryInfo mobileCountry = null;
    private String email = "";
    private String authType = "";
    private CountryInfo addressCountry = null;
    private String lastVisitNote = "";
    private String verifiedStatus = "";
    private boolean verified = false;
    private String gender = "";
    private String referralCode = "";
    private String token = "";
    /**
     * Defaults to "Add" and is carried through the parcel.
     */
    private String action = "Add";

    private long createdAt = 0;
    private long updatedAt = 0;
    private long lastSeenAt = 0;
    private long startedAt = 0;
    private long endedAt = 0;

    public UserProfile() {

    }
    public UserProfile(String id, String name) {
        this.id = id;
        this.name = name;
    }
    public UserProfile(String id, String email, String name) {
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public UserProfile(String id, String name, String mobile, String email) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
    }

    /**
     * verified is derived from the text: only "yes", in any letter case, gives true.
     * verifiedStatus must not be null, because equalsIgnoreCase is called on it.
     */
    public UserProfile(String id, String name, String mobile, String email, String authType,
                       String verifiedStatus) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.authType = authType;
        this.verifiedStatus = verifiedStatus;
        this.verified = verifiedStatus.equalsIgnoreCase("yes");
    }

    /**
     * The reverse of the previous constructor: the flag decides the text, so true stores "yes" and
     * false stores "no".
     */
    public UserProfile(String id, String email, String name, boolean verified) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.verified = verified;
        this.verifiedStatus = (verified) ? "yes" : "no";
    }

    /**
     * Must read in exactly writeToParcel's order: ten strings, then addressCountry, then
     * mobileCountry. Fields not read here (address, gender, referralCode and the timestamps) keep
     * their defaults.
     */
    public UserProfile(Parcel in) {
        id = in.readString();
        photoUrl = in.readString();
        name = in.readString();
        lastName = in.readString();
        mobile = in.readString();
        email = in.readString();
        authType = in.readString();
        verifiedStatus = in.readString();
        token = in.readString();
        action = in.readString();
        // The CountryInfo class loader is passed so the nested Parcelable can be recreated; a null
        // country written with writeParcelable reads back as null.
        addressCountry = in.readParcelable(CountryInfo.class.getClassLoader());
        mobileCountry = in.readParcelable(CountryInfo.class.getClassLoader());
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public void setAddressCountry(CountryInfo addressCountry) {
        this.addressCountry = addressCountry;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Case-insensitive: "MALE" is stored as "male". null or any other text is stored as "", so
     * setGender only ever stores one of three values.
     */
    public void setGender(String gender) {
        if( gender != null ) {
            if( gender.equalsIgnoreCase("male") ) {
                this.gender = "male";
            }
            else if( gender.equalsIgnoreCase("female") ) {
                this.gender = "female";
            }
            else {
                this.gender = "";
            }
        }
        else {
            this.gender = "";
        }
    }

    /**
     * Sets the number and its country together; submit passes an empty number with the picker's
     * country.
     */
    public void setMobileWithCountry(String mobile, CountryInfo mobileCountry) {
        this.mobile = mobile;
        this.mobileCountry = mobileCountry;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setEndedAt(long endedAt) {
        this.endedAt = endedAt;
    }

    /**
     * Keeps the two representations in step: true gives "yes" and false gives "no".
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
        this.verifiedStatus = (this.verified) ? "yes" : "no";
    }

    public void setLastSeenAt(long lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public String getAuthType() {
        return authType;
    }

    public CountryInfo getAddressCountry() {
        return addressCountry;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getAction() {
        return action;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getGender() {
        return gender;
    }

    public CountryInfo getMobileCountry() {
        return mobileCountry;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public long getLastSeenAt() {
        return lastSeenAt;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    /**
     * The order must mirror UserProfile(Parcel). A new parcelled field has to be added at the same
     * position on both sides, or every later field reads the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(photoUrl);
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(authType);
        dest.writeString(verifiedStatus);
        dest.writeString(token);
        dest.writeString(action);
        dest.writeParcelable(addressCountry, flags);
        dest.writeParcelable(mobileCountry, flags);
    }

    /**
     * areItemsTheSame matches rows by id, so two profiles with the same id count as one item.
     * areContentsTheSame then uses equals to decide whether that row needs to be redrawn.
     */
    public static final DiffUtil.ItemCallback<UserProfile> DIFF_CALLBACK = new DiffUtil.ItemCallback<UserProfile>() {
        @Override
        public boolean areContentsTheSame(@NonNull UserProfile oldItem, @NonNull UserProfile newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull UserProfile oldItem, @NonNull UserProfile newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
}
