/*
 * Lists the device's contacts in a searchable RecyclerView and, when one is tapped, reads that
 * contact's email addresses and phone numbers and hands them to CommonUtils.shareViaEmail.
 * onCreateView binds the views and calls updatePermissionViews, which either shows the search
 * layout and loads every contact or shows a prompt that onStart wires to a Dexter READ_CONTACTS
 * request. Search text flows from queryListener into filterContacts, which runs a ContentResolver
 * query on the calling thread and gives the resulting cursor to one shared ContactsAdapter. The
 * unfiltered query is kept in cachedCursor and reused for every blank search. The host activity
 * must implement both ContactListListener and ScreenHost.
 */
package com.pelvilia.android.invite;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.pelvilia.android.R;
import com.pelvilia.android.ScreenHost;
import com.pelvilia.android.invite.contacts.ContactsAdapter;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;
import com.pelvilia.android.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends Fragment {
    /**
     * Host callback told when the search text is cleared; set in onAttach and set to null in
     * onDetach, so queryListener checks it before use.
     */
    private ContactListListener listener;
    /**
     * Host whose Context is passed to shareViaEmail; set in onAttach and never cleared.
     */
    private ScreenHost hostCallbacks;
    private ImageView contactsImage;
    private View contactsTab;
    private View notGrantedLayout;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private TextView noResultText;
    private ProgressBar progressBar;
    private View searchLayout;
    private String param1;
    private String param2;
    /**
     * Result of the unfiltered query, created by the first blank search in filterContacts and
     * reused after that; filterContacts never closes it, even when it has no rows.
     */
    Cursor cachedCursor;
    /**
     * Created on the first non-empty result and afterwards only given new cursors, so the
     * RecyclerView keeps the same adapter instance.
     */
    private ContactsAdapter adapter;
    private String countryCode = "";
    /**
     * Installed on the SearchView in onStart. Both callbacks return true, so the SearchView
     * performs no default action of its own.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchText) {
            // Submitting filters on any non-null text, with no minimum length.
            if (searchText != null) {
                filterContacts(searchText);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String searchText) {
            if (searchText != null) {
                // Texts shorter than three characters are not searched. For example, 'ab' returns
                // here without filtering. An empty or whitespace-only text instead tells the host
                // the search was cleared and falls through to filterContacts, which shows the full
                // cached list for blank text.
                if (searchText.length() < 3) {
                    if (!searchText.trim().isEmpty()) {
                        return true;
                    } else if (listener != null) {
                        listener.onSearchCleared();
                    }
                }
                filterContacts(searchText);
            }
            return true;
        }
    };

    /**
     * Reads the current READ_CONTACTS grant on each call, so it can be run again after every
     * Dexter result to match the layouts to the new state. When the permission is granted it also
     * reloads the full list.
     */
    private void updatePermissionViews() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadAllContacts();
            searchLayout.setVisibility(View.VISIBLE);
            notGrantedLayout.setVisibility(View.GONE);
        } else {
            notGrantedLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Blank text makes filterContacts use cachedCursor, so only the first call actually queries
     * the provider.
     */
    private void loadAllContacts() {
        filterContacts("");
    }

    /**
     * Builds an InviteContact holding every email address and phone number stored for contactId,
     * using two separate queries on the Email and Phone data tables. Each list is set only when
     * its query returns rows; otherwise the empty lists made by the constructor remain.
     */
    private InviteContact loadContactDetails(String contactName, String contactId) {
        InviteContact contact = new InviteContact(contactName, contactId);
        Cursor cursor;
        int emailIndex = 0, emailTypeIndex = 0, emailIDIndex = 0;
        int phoneIndex = 0, phoneTypeIndex = 0, phoneIDIndex = 0;
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID};

        // LIKE with no wildcard in the argument matches the id text as a whole. For example, '42'
        // matches '42' but not '142'.
        String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " LIKE ?";
        String[] selectionArgs = new String[]{contactId};
        ContentResolver contentResolver = getContext().getContentResolver();
        cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        List<String> emails = new ArrayList<String>();
        // moveToFirst returns false for an empty result, which skips reading the column indexes
        // and leaves the contact's email list empty.
        if (cursor.moveToFirst()) {
            emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            emailTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            emailIDIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            while (!cursor.isAfterLast()) {
                String eMail = cursor.getString(emailIndex);
                String uName = cursor.getString(emailIDIndex);
                int uNumber = cursor.getInt(emailTypeIndex);
                emails.add(eMail);
                cursor.moveToNext();
            }
            contact.setEmails(emails);
        }
        cursor.close();

        // The third projection column uses the Email constant; in ContactsContract both data kinds
        // name this column contact_id, so the query reads the same column.
        Cursor pCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + " LIKE ?",
                new String[]{contactId}, null);
        List<String> phones = new ArrayList<>();
        if (pCursor.moveToFirst()) {
            phoneIndex = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneTypeIndex = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            phoneIDIndex = pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID);
            while (!pCursor.isAfterLast()) {
                String phoneNumber = pCursor.getString(phoneIndex);
                String uName = pCursor.getString(phoneIDIndex);
                int uNumber = pCursor.getInt(phoneTypeIndex);
                phones.add(phoneNumber);
                pCursor.moveToNext();
            }
            contact.setPhones(phones);
        }
        pCursor.close();

        return contact;
    }

    /**
     * Runs on the calling thread and returns the provider cursor, which the caller owns and must
     * close or hand to the adapter. The argument is wrapped in % wildcards, so 'ann' matches
     * 'Joanna' as well as 'Ann Lee'. An empty string becomes '%%', which matches every row. Rows
     * are sorted by display name.
     */
    private Cursor queryContacts(String searchText) {
        // Gets the ContentResolver to perform the query.
        ContentResolver cr = getContext().getContentResolver();

        // Bundles the query send to the provider together.
        return cr.query(
                // Queries this URI (the list of contacts)
                ContactsQuery.contentUri,
                // Return these columns
                new String[]{
                        ContactsQuery.idColumn,
                        ContactsQuery.displayNameColumn,
                        ContactsQuery.photoUriColumn,
                        ContactsQuery.hasPhoneColumn
                },
                // Selects only rows in which the display name column contains the search text
                ContactsQuery.displayNameColumn + " LIKE ?",
                new String[]{"%" + searchText + "%"},
                // Sorts the list based on display name.
                ContactsQuery.displayNameColumn + " ASC"
        );
    }

    /**
     * Hides the progress UI for a lengthy operation.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Stores both strings in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static ContactListFragment newInstance(String param1, String param2) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the progress bar and picks a cursor: a new query for non-blank text, or the shared
     * cachedCursor otherwise. It logs the query time, then either gives the cursor to the adapter
     * or shows the no-result text.
     */
    private void filterContacts(final String searchText) {
        showProgress();
        // Handler() binds to the calling thread's looper. When called from the UI thread, the hide
        // runs at least 20 ms later and never before this method returns, so the bar stays up for
        // the whole query.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 20);
        long startTime = System.currentTimeMillis();
        Cursor cursor;
        // Null or whitespace-only text counts as blank and uses the cache, so '   ' shows all
        // contacts instead of searching for spaces.
        if (searchText != null && !searchText.trim().isEmpty()) {
            cursor = queryContacts(searchText);
        } else {
            if (cachedCursor == null) {
                cachedCursor = queryContacts("");
            }
            cursor = cachedCursor;
        }
        long cursorLoad = System.currentTimeMillis();
        // The measured time covers only the provider query, not the adapter update that follows.
        AppLogger.logDebug("ContactListFragment", "Cursor load time :- " + (cursorLoad - startTime) + " ms\n curror count = "
                + cursor.getCount());
        if (cursor.getCount() > 0) {
            if (adapter == null) {
                // On each tap the callback queries the contact's full details again from its
                // identifier. It then passes every email as an array to shareViaEmail, together
                // with the first phone number, or an empty string when the contact has none.
                adapter = new ContactsAdapter(new ContactSelectionListener() {
                    @Override
                    public void onContactSelected(InviteContact contact, int index) {
                        InviteContact loadedContact = loadContactDetails(contact.getName(), contact.getIdentifier());
                        if (loadedContact.getPhones().size() > 0) {
                            CommonUtils.shareViaEmail(hostCallbacks.getContext(), loadedContact.getEmails().toArray(new String[0]), loadedContact.getPhones().get(0));
                        } else {
                            CommonUtils.shareViaEmail(hostCallbacks.getContext(), loadedContact.getEmails().toArray(new String[0]), "");
                        }
                    }
                });
                adapter.changeCursor(cursor);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.changeCursor(cursor);
            }
            noResultText.setVisibility(View.GONE);
        } else {
            noResultText.setVisibility(View.VISIBLE);
            // A new empty result is closed here because no adapter takes it. The cached cursor
            // stays open for later blank searches, and the adapter keeps showing whatever cursor
            // it had before.
            if (cursor != cachedCursor) {
                cursor.close();
            }
        }
    }

    /**
     * Shows the progress UI for a lengthy operation.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the contacts icon through Glide, then wires the permission prompt and the search
     * listener. Each start replaces the earlier listeners instead of adding more.
     */
    @Override
    public void onStart() {
        super.onStart();
        Glide.with(getContext().getApplicationContext())
                .load(R.drawable.ic_contacts_black_24dp)
                .addListener(new RequestListener<Drawable>() {
                    // Both callbacks only log and return false, so Glide still applies its default
                    // handling to the target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        AppLogger.logError("ContactListFragment", "" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        AppLogger.logDebug("ContactListFragment", "" + resource);
                        return false;
                    }
                })
                .into(contactsImage);
        notGrantedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the prompt asks for READ_CONTACTS through Dexter. The granted and denied
                // outcomes both end in updatePermissionViews, so the visible layout matches the
                // new grant state.
                Dexter.withActivity(getActivity())
                        .withPermission(Manifest.permission.READ_CONTACTS)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                AppLogger.logDebug("ContactListFragment", "Read Contacts permission Granted................");
                                notGrantedLayout.setVisibility(View.GONE);
                                updatePermissionViews();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // After a permanent denial the system dialog no longer appears, so
                                // the user is sent to the app settings dialog instead; the views
                                // are still refreshed below.
                                if (response.isPermanentlyDenied()) {
                                    AppLogger.logDebug("ContactListFragment", "Read Contacts permission denied permanently................");
                                    CommonUtils.showAppSettingsDialog(getActivity(), "Contacts Permission are required.\n" +
                                            "Kindly Grant this permission to continue..");
                                }
                                AppLogger.logDebug("ContactListFragment", "Read Contacts permission denied................");
                                updatePermissionViews();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                AppLogger.logDebug("ContactListFragment", "Read Contacts permission Rationale................");
                                // The request continues at once without showing any rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        searchView.setOnQueryTextListener(queryListener);
        searchView.clearFocus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactListListener) {
            listener = (ContactListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof ScreenHost) {
            hostCallbacks = (ScreenHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement wishXActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    /**
     * Binds every view before calling updatePermissionViews, because that call may run
     * filterContacts at once, and filterContacts uses recyclerView, progressBar and noResultText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mFragmentView = inflater.inflate(R.layout.fragment_contact_list, container, false);
        contactsTab = mFragmentView.findViewById(R.id.rl_contacts_tab);
        contactsImage = mFragmentView.findViewById(R.id.img_contacts);
        notGrantedLayout = mFragmentView.findViewById(R.id.ll_contacts_not_granted);
        searchLayout = mFragmentView.findViewById(R.id.ll_search);
        noResultText = mFragmentView.findViewById(R.id.txt_no_search_result);
        searchView = mFragmentView.findViewById(R.id.search_view);
        progressBar = mFragmentView.findViewById(R.id.progress_circular);
        recyclerView = mFragmentView.findViewById(R.id.rv_contacts);
        recyclerView.setItemViewCacheSize(4000);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Starts hidden; filterContacts shows it only while a query is pending.
        progressBar.setVisibility(View.GONE);

        countryCode = UserPrefs.getAppUserId(getContext());
        updatePermissionViews();
        return mFragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only listener is cleared; queryListener checks it for null, while hostCallbacks keeps
        // its reference.
        listener = null;
    }

    /**
     * Implemented by the host activity to react when the search text becomes blank.
     */
    public interface ContactListListener {
        void onSearchCleared();
    }
}
