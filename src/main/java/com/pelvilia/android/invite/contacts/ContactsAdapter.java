/*
 * Shows contact rows from a cursor, one contact_item view per row, with the contact's name, the
 * value of the ContactsQuery has-phone column, a photo loaded through Glide and an invite button.
 * onCreateViewHolder inflates the row and finds its views, and onBindViewHolder reads the current
 * cursor row into an InviteContact. A click on the button passes that contact and the row's cursor
 * position to the ContactSelectionListener. Ids held in invitedIds get a non-clickable "Invited"
 * button instead, so that set and the cursor together decide each row's state.
 */
package com.pelvilia.android.invite.contacts;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.pelvilia.android.R;
import com.pelvilia.android.invite.ContactSelectionListener;
import com.pelvilia.android.invite.ContactsQuery;
import com.pelvilia.android.invite.InviteContact;

public class ContactsAdapter extends CursorRecyclerAdapter<ContactsAdapter.ContactViewHolder> {

    /**
     * Column names copied from ContactsQuery in the constructor; every bind looks all four up by
     * name, so the cursor must carry each of them.
     */
    private String idColumn, nameColumn, photoColumn, phoneColumn;
    ContactSelectionListener listener;
    /**
     * Contact ids that bind as "Invited" with no clickable button.
     */
    private androidx.collection.ArraySet<String> invitedIds = new androidx.collection.ArraySet<>();


    public ContactsAdapter(ContactSelectionListener listener) {
        // Starts with no cursor, so the list stays empty until changeCursor supplies one.
        super(null);
        idColumn = ContactsQuery.idColumn;
        nameColumn = ContactsQuery.displayNameColumn;
        photoColumn = ContactsQuery.photoUriColumn;
        phoneColumn = ContactsQuery.hasPhoneColumn;
        this.listener = listener;
    }

    @Override
    public void changeCursor(Cursor newCursor) {
        super.changeCursor(newCursor);
    }


    @Override
    public void onBindViewHolder(ContactViewHolder holder, Cursor cursor) {

        // getColumnIndex returns -1 for a column the cursor lacks, so the projection must match
        // ContactsQuery.
        int colIndex = cursor.getColumnIndex(idColumn);
        String id = cursor.getString(colIndex);

        colIndex = cursor.getColumnIndex(nameColumn);
        String name = cursor.getString(colIndex);

        colIndex = cursor.getColumnIndex(phoneColumn);
        // phoneView shows whatever string this column holds for the row.
        String phone = cursor.getString(colIndex);

        colIndex = cursor.getColumnIndex(photoColumn);
        String photo = cursor.getString(colIndex);
        // Argument order is name, then id, then photo URI.
        final InviteContact contact = new InviteContact(name, id, photo);



        // Captured now because the click runs later, after the cursor has moved on to bind other
        // rows.
        final int position = cursor.getPosition();
        holder.nameView.setText(name);
        holder.phoneView.setText(phone);
        // Rows are recycled, so both branches set text, clickable and checkable each time;
        // otherwise an old row's state would stay on a reused button.
        if(invitedIds.contains(id)) {
            holder.inviteButton.setText("Invited");
            holder.inviteButton.setClickable(false);
            holder.inviteButton.setCheckable(false);
            holder.inviteButton.setRippleColorResource(R.color.white);
        } else {
            holder.inviteButton.setText("Invite");
            holder.inviteButton.setClickable(true);
            holder.inviteButton.setCheckable(true);
            // A fresh listener per bind holds this row's contact and position and replaces the one
            // left by the view's previous row.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onContactSelected(contact, position);
                    }
                }
            });
        }


        RequestBuilder<Drawable> requestBuilder ;
        RequestListener<Drawable> requestListener;

        // A non-empty photo URI is loaded with ic_user shown while loading and used if the model
        // is null.
        if(photo != null && !photo.isEmpty()) {
            requestBuilder =  Glide.with(holder.photoView.getContext().getApplicationContext())
                    .load(photo)
                    .placeholder(R.drawable.ic_user)
                    .fallback(R.drawable.ic_user);

            requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves Glide's own failure handling in place; the listener
                    // only logs.
                    Log.d("ContactsRecyclerAdapter", "" + e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d("ContactsRecyclerAdapter", "" + resource);
                    return false;
                }
            };

        } else {
            // With no photo URI the ic_user drawable itself is loaded, so recycled rows never keep
            // another contact's picture.
            requestBuilder = Glide.with(holder.photoView.getContext().getApplicationContext())
                    .load(R.drawable.ic_user).fallback(R.drawable.ic_user);
            requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Log.e("ContactsRecyclerAdapter", "" + e);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    Log.d("ContactsRecyclerAdapter", "" + resource);
                    return false;
                }
            };

        }

        // into replaces any earlier request on this ImageView, so a slow load for a previous row
        // cannot land on this one.
        requestBuilder.addListener(requestListener).into(holder.photoView);

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item,
                parent, false);
        return new ContactViewHolder(view);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView phoneView;
        ImageView photoView;
        MaterialButton inviteButton;

        ContactViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.txt_name);
            phoneView = v.findViewById(R.id.txt_phone);
            photoView = v.findViewById(R.id.img_profile);
            inviteButton = v.findViewById(R.id.btn_invite);

        }
    }

}
