/*
 * Shows searched users in a RecyclerView list, with rows diffed through UserProfile.DIFF_CALLBACK
 * whenever a new list is submitted. Each row loads a profile picture with Glide and shows the
 * user's name. It also sets an action button whose text, clickability and visibility come from the
 * user's action string. Tapping an enabled Add button hands the user and the bound position to the
 * UserActionListener given at construction.
 */
package com.pelvilia.android.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.button.MaterialButton;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.CommonUtils;

/**
 * adapter listing the searched users with an `Add` action
 */
public class SearchAdapter extends ListAdapter<UserProfile, SearchAdapter.UserViewHolder> {
    private Context context;
    String prefix = "";
    String suffix = "";
    private UserActionListener listener;

    public SearchAdapter(UserActionListener listener) {
        super(UserProfile.DIFF_CALLBACK);
        this.listener = listener;
        // Index 0 of the returned array is used as the URL prefix and index 1 as the suffix, so
        // the array must hold at least two entries or construction throws.
        String[] urls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        prefix = urls[0];
        suffix = urls[1];
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // The position passed on is the one at bind time; if the list changes later, the Add
        // callback still carries this older position.
        UserProfile user = getItem(position);
        holder.bind(user, position);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_row_items, parent, false);
        context = parent.getContext();
        return new UserViewHolder(view);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        TextView nameText;
        MaterialButton addButton;
        public UserViewHolder(@NonNull View view) {
            super(view);
            profileImage = view.findViewById(R.id.img_profile);
            nameText = view.findViewById(R.id.txt_name);
            addButton = view.findViewById(R.id.btn_add);
        }

        public void bind(final UserProfile user, final int position) {
            /**
             * hide the add button by default and display it only when it is required
             */
            addButton.setVisibility(View.GONE);
            String name = user.getName();
            String action = user.getAction();
            // The user id serves as the picture name, so a user with id 42 loads from prefix +
            // "42" + suffix.
            String profilePic = user.getId();
            com.bumptech.glide.RequestBuilder profileOptionBuilder;
            // DiskCacheStrategy.NONE keeps remote pictures out of Glide's disk cache, so they are
            // not served from disk on a later load.
            if(!CommonUtils.isNullOrEmpty(profilePic)) {
                /**
                 * if the profile pic exists then load it, with the default image
                 * as placeholder, thumbnail and error image
                 */
                profileOptionBuilder = com.bumptech.glide.Glide.with(profileImage.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(prefix + profilePic + suffix)).placeholder(R.drawable.ic_user)
                        .dontAnimate().thumbnail(com.bumptech.glide.Glide.with(profileImage.getContext().getApplicationContext()).load(R.drawable.ic_user))
                        .error(R.drawable.ic_user)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
            } else {
                /**
                 * if the profile pic doesn't exist then display defaults
                 */
                profileOptionBuilder = com.bumptech.glide.Glide.with(profileImage.getContext().getApplicationContext()).load(R.drawable.ic_user).placeholder(R.drawable.ic_user)
                        .dontAnimate().thumbnail(com.bumptech.glide.Glide.with(profileImage.getContext().getApplicationContext()).load(R.drawable.ic_user))
                        .error(R.drawable.ic_user);
            }
            profileOptionBuilder.into(profileImage);
            nameText.setText(name);
            // Action matching ignores case, and getAction must return non-null here or the call
            // throws.
            if(action.equalsIgnoreCase("Friend")) {
                // Friend rows return before the final visibility line, so the button stays hidden
                // even though its text is set.
                addButton.setVisibility(View.GONE);
                addButton.setText("Friend");
                addButton.setClickable(false);
                addButton.setCheckable(false);
                addButton.setRippleColorResource(R.color.white);
                return;
            } else if(action.equalsIgnoreCase("Adding")) {
                // Adding keeps the button visible but not clickable while a request is in flight.
                addButton.setText("Adding");
                addButton.setClickable(false);
                addButton.setCheckable(false);
                addButton.setRippleColorResource(R.color.white);
            } else if(action.equalsIgnoreCase("Add")) {
                addButton.setText("Add");
                addButton.setClickable(true);
                addButton.setCheckable(true);
                // A new listener is attached on every bind because views are recycled, and this
                // listener stays on the view after rebinding to another action.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text check makes a listener left over from an earlier Add bind
                        // ignore taps once the row shows Adding or Friend.
                        if(addButton.getText().toString().equalsIgnoreCase("Add")) {
                            listener.onAddRequested(user, position);
                        }
                    }
                });
            } else {
                // Any unrecognised action leaves the button hidden, from the reset at the top of
                // bind.
                return;
            }
            // Only the Adding and Add branches reach this line and make the button visible.
            addButton.setVisibility(View.VISIBLE);
        }
    }
}
