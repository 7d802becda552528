/*
 * Shows a mixed list of groups and friends in one RecyclerView, with lists diffed by
 * ListItem.DIFF_CALLBACK. The constructor reads two URL prefix and suffix pairs from
 * ImageUrlStore, one for group pictures and one for profile pictures. Each bind checks the item's
 * type string case-insensitively. A group row shows the group image and group name, and a friend
 * row shows the round friend image and friend name. Each image loads through Glide from its own
 * prefix + id + suffix URL.
 */
package com.pelvilia.android.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class GroupAndFriendAdapter extends ListAdapter<ListItem, GroupAndFriendAdapter.GroupViewHolder> {

    private Context context;
    /**
     * Group picture URL parts, set once in the constructor.
     */
    String groupPrefix = "";
    String groupSuffix = "";
    /**
     * Profile picture URL parts, used for friend rows.
     */
    String friendPrefix = "";
    String friendSuffix = "";
    public GroupAndFriendAdapter(){
        super(ListItem.DIFF_CALLBACK);
        // Each lookup returns at least two entries: the text before the id, then the text after
        // it.
        String[] groupParts = ImageUrlStore.getGroupPicUrls("key_small_suffix");
        groupPrefix = groupParts[0];
        groupSuffix = groupParts[1];
        String[] friendParts = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        friendPrefix = friendParts[0];
        friendSuffix = friendParts[1];
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_friends_row_items, parent, false);
        this.context = parent.getContext();
        return new GroupViewHolder(v);
    }

    /**
     * One holder type serves both kinds of row; bind toggles which image view is visible.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        View groupLayout;
        ImageView groupImage;
        CircleImageView friendImage;
        TextView nameText;
        public GroupViewHolder(View v) {
            super(v);
            groupLayout = v.findViewById(R.id.view_group_profile);
            groupImage = v.findViewById(R.id.img_profile_group);
            friendImage = v.findViewById(R.id.img_profile_friend);
            nameText = v.findViewById(R.id.txt_name);
        }
        public void bind(ListItem listItem) {
            // Stays empty when the type is neither Group nor Friend. Such a row gets a blank name
            // and keeps whatever visibility and images the recycled view already had.
            String nameStr = "";
            // getType must be non-null; equalsIgnoreCase also accepts "group" or "GROUP".
            if(listItem.getType().equalsIgnoreCase("Group")){
                nameStr = listItem.getGroup().getGroupName();
                // Visibility is set explicitly in both branches, so a recycled friend row reused
                // for a group hides the friend image.
                friendImage.setVisibility(View.GONE);
                groupLayout.setVisibility(View.VISIBLE);
                // Example: groupPrefix "g/", group id "12" and groupSuffix "_s" load "g/12_s". The
                // group icon serves as both placeholder and thumbnail, and the disk cache is
                // bypassed.
                Glide.with(groupImage.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(groupPrefix + listItem.getGroup().getGroupId() + groupSuffix))
                        .placeholder(R.drawable.ic_group_gray_24dp)
                        .thumbnail(Glide.with(groupImage.getContext().getApplicationContext()).load(R.drawable.ic_group_gray_24dp))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("GroupAndFriendAdapter", "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("GroupAndFriendAdapter", "" + e);
                                // This listener reports a failure as handled, while the listener
                                // added next returns false; both log, so each failure is logged
                                // twice.
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("GroupAndFriendAdapter", "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("GroupAndFriendAdapter", "" + e);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(groupImage);

            }else if(listItem.getType().equalsIgnoreCase("Friend")) {
                // A Friend item must carry a non-null friend, since both the name and the image id
                // are read from it.
                nameStr = listItem.getFriend().getName();
                friendImage.setVisibility(View.VISIBLE);
                groupLayout.setVisibility(View.GONE);
                // Same load pattern as the group branch, but with the profile URL parts and the
                // user icon as placeholder and thumbnail.
                Glide.with(friendImage.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(friendPrefix + listItem.getFriend().getId() + friendSuffix))
                        .placeholder(R.drawable.ic_user)
                        .thumbnail(Glide.with(friendImage.getContext().getApplicationContext()).load(R.drawable.ic_user))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("GroupAndFriendAdapter", "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("GroupAndFriendAdapter", "" + e);
                                return true;
                            }
                        })
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                AppLogger.logDebug("GroupAndFriendAdapter", "" + resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                AppLogger.logException("GroupAndFriendAdapter", "" + e);
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(friendImage);
            }
            // Set after either branch, so the name shown always belongs to the current item.
            nameText.setText(nameStr);
        }
    }
}
