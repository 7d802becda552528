/*
 * Shows a list of UserProfile rows with a name and a circular avatar loaded through Glide.
 * ListAdapter, using UserProfile.DIFF_CALLBACK, holds the submitted list, and each bind passes
 * getItem to the holder. The avatar URL is built from a prefix and suffix read once in the
 * constructor with the user's id between them. The placeholder resource stands in while loading,
 * as a thumbnail and on error.
 */
package com.pelvilia.android.like;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsAdapter extends ListAdapter<UserProfile, FriendsAdapter.FriendViewHolder> {

    private Context context;
    /**
     * Used as placeholder, thumbnail source and error image for every avatar.
     */
    private int placeholderRes = R.mipmap.ic_user_logo;
    String urlPrefix = "";
    String urlSuffix = "";
    public FriendsAdapter() {
        super(UserProfile.DIFF_CALLBACK);
        // Read once per adapter; index 0 becomes the prefix and index 1 the suffix. With prefix
        // "p/" and suffix "/s", user id "42" gives "p/42/s".
        String[] urls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        urlPrefix = urls[0];
        urlSuffix = urls[1];

    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.friends_row_items, parent, false);
        // Overwritten with the parent's context each time a row is created.
        context = parent.getContext();
        return new FriendViewHolder(itemView);
    }


    class FriendViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        TextView nameView;

        public FriendViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.img_profile_friend);
            nameView = v.findViewById(R.id.txt_name);
        }


        public void bind(UserProfile user) {

            String userId = user.getId();
            String name = user.getName();

            nameView.setText(name);
            // dontAnimate shows the result without a cross-fade from the placeholder.
            RequestBuilder<Drawable> requestntBuilder = Glide.with(avatarView.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(urlPrefix + userId + urlSuffix))
                    .dontAnimate();

            requestntBuilder = requestntBuilder.placeholder(placeholderRes);

            // The thumbnail is the same placeholder resource, so it shows while the network avatar
            // loads.
            RequestBuilder<Drawable> thumbnailBuilder = Glide.with(avatarView.getContext().getApplicationContext())
                    .load(placeholderRes);

            // listener sets the first listener and addListener appends a second, so each outcome
            // is logged twice.
            requestntBuilder = requestntBuilder
                    .thumbnail(thumbnailBuilder)
                    .error(placeholderRes)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("FriendsAdapter", "" + e);
                            // A true return tells Glide this listener handled the failure.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("FriendsAdapter", "" + resource);
                            return false;
                        }
                    }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("FriendsAdapter", "" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("FriendsAdapter", "" + resource);
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            requestntBuilder.into(avatarView);
        }


    }
}
