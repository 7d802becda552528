/*
 * Holds one contact of the invite list: a display name, a provider id, and email and phone lists.
 * The lists start empty and are replaced by ContactListFragment.loadContactDetails. DIFF_CALLBACK
 * lets list diffing compare entries.
 */
package com.pelvilia.android.invite;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteContact {
    /**
     * Both checks compare names only, so two different contacts with the same display name count
     * as one unchanged item; a null name throws NullPointerException.
     */
    public static final DiffUtil.ItemCallback<InviteContact> DIFF_CALLBACK = new DiffUtil.ItemCallback<InviteContact>() {

        @Override
        public boolean areContentsTheSame(InviteContact oldItem, InviteContact newItem) {
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areItemsTheSame(InviteContact oldItem, InviteContact newItem) {
            return oldItem.getName().equals(newItem.getName());
        }
    };
    private String name;
    private List<String> emails;
    private List<String> phones;
    private String identifier;
    private String label = "Invite";
    private String photoUri;

    public InviteContact(String name, String identifier) {
        this.name = name;
        this.identifier = identifier;
        this.emails = new ArrayList<>();
        this.phones = new ArrayList<>();
    }

    public InviteContact(String name, String identifier, String photoUri) {
        this.name = name;
        this.identifier = identifier;
        this.photoUri = photoUri;
        this.emails = new ArrayList<>();
        this.phones = new ArrayList<>();
    }

    public List<String> getEmails() {
        return emails;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list show through
     * getEmails.
     */
    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
