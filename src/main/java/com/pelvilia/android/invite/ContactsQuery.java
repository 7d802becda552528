/*
 * Holds the contacts URI and the four column names that ContactListFragment.queryContacts uses for
 * its projection, name filter and sort order.
 */
package com.pelvilia.android.invite;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsQuery {
    public static Uri contentUri = ContactsContract.Contacts.CONTENT_URI;

    // The list or required columns.
    public static String idColumn = ContactsContract.Contacts._ID;
    public static String displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
    public static String photoUriColumn = ContactsContract.Contacts.PHOTO_URI;
    /**
     * Read through the Phone data kind, but it names the same has_phone_number column found on
     * Contacts.
     */
    public static String hasPhoneColumn = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER;
}
