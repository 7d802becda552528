/*
 * Shows a list of Friend rows, each with a name and a round avatar. The adapter is a ListAdapter
 * keyed by Friend.DIFF_CALLBACK2, so list changes go through submitList. The constructor fetches a
 * URL prefix and suffix once. Each bind builds the avatar URL as prefix + friend id + suffix and
 * hands it to Glide, with the user icon as placeholder, thumbnail and error image.
 */
package com.pelvilia.android.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.logging.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsAdapter extends ListAdapter<Friend, FriendsAdapter.FriendViewHolder> {
    /**
     * Filled by the constructor from the first two entries of the array that ImageUrlStore
     * returns. For a friend with id "42", the avatar URL is urlPrefix + "42" + urlSuffix.
     */
    String urlPrefix = "";
    String urlSuffix = "";
    private Context context;
    private int placeholderRes = R.drawable.ic_user;

    public FriendsAdapter() {
        super(Friend.DIFF_CALLBACK2);
        String[] prefSuffix = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        this.urlPrefix = prefSuffix[0];
        this.urlSuffix = prefSuffix[1];
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {

        Friend friend = getItem(position);
        holder.bind(friend);

    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_items, parent, false);
        context = parent.getContext();

        return new FriendViewHolder(view);
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.img_profile_friend);
            nameView = itemView.findViewById(R.id.txt_name);
        }

        public void bind(Friend friend) {

            String id = friend.getId();
            String name = friend.getName();
            nameView.setText(name);

                // The URL is wrapped by ApiClient.createUrlWithHeaders before loading. Disk
                // caching is off, so an avatar is fetched again once it has left Glide's memory
                // cache. The placeholder also serves as the thumbnail, so the user icon shows
                // until the real image arrives.
                Glide.with(avatarView.getContext().getApplicationContext())
                        .load(ApiClient.createUrlWithHeaders(urlPrefix + id + urlSuffix))
                        .dontAnimate()
                        .placeholder(placeholderRes)
                        .thumbnail(Glide.with(avatarView.getContext().getApplicationContext()).load(placeholderRes))
                        .error(placeholderRes)
                        .listener(new RequestListener<Drawable>() {
                            // Returning true tells Glide that this listener has handled the
                            // failure, so Glide does not pass the failure on to the target itself.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("FriendsAdapter", e + "");

                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("FriendsAdapter", resource + "");
                                return false;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            // addListener keeps the listener set above and adds this one, so each
                            // failure and each success is logged twice.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                AppLogger.logException("FriendsAdapter", e + "");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                AppLogger.logDebug("FriendsAdapter", resource + "");
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarView);

        }
    }
}
