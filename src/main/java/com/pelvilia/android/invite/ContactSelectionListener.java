/*
 * Callback given to ContactsAdapter, receiving the chosen contact and its index.
 */
package com.pelvilia.android.invite;

public interface ContactSelectionListener {
    void onContactSelected(InviteContact contact, int index);
}
