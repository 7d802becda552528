package com.pelvilia.android.wishMsg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Lists the users who messaged about a wish (WishMsgActivity). Each row shows the user's name and
 * an avatar built from the user id between the small-size prefix and suffix of ImageUrlStore.
 */
public class UserAdapter extends ListAdapter<UserProfile, UserAdapter.UserViewHolder> {
    private int placeholderRes = R.mipmap.ic_user_logo;
    String urlPrefix = "";
    String urlSuffix = "";

    public UserAdapter() {
        super(UserProfile.DIFF_CALLBACK);
        String[] urls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        urlPrefix = urls[0];
        urlSuffix = urls[1];
    }

    /**
     * Drops the list, so the next submitList starts from an empty adapter.
     */
    public void clear() {
        submitList(null);
    }

    public List<UserProfile> getItems() {
        return getCurrentList();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_items, parent, false);
        return new UserViewHolder(itemView);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;

        public UserViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.img_profile_friend);
            nameView = v.findViewById(R.id.txt_name);
        }

        public void bind(UserProfile user) {
            nameView.setText(user.getName());
            Glide.with(avatarView.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(urlPrefix + user.getId() + urlSuffix))
                    .dontAnimate()
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(avatarView);
        }
    }
}
