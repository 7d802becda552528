/*
 * Shows selectable friend rows with a name, a round profile picture loaded by Glide and a check
 * mark for the selected state. The constructor fetches a URL prefix and suffix once from
 * ImageUrlStore, and each bind builds the picture URL from them and the friend's id, so every row
 * follows the same URL pattern. Items are diffed with Friend.DIFF_CALLBACK2. The check mark
 * follows Friend.isSelected, so a caller must change that flag and notify the adapter for a row to
 * update.
 */
package com.pelvilia.android.group;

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
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.logging.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

//region Friends Adapter
public class FriendAdapter extends ListAdapter<Friend, FriendAdapter.FriendViewHolder> {

    private String logTag = "FriendsAdapter2";
    /**
     * Both start empty and are replaced in the constructor by the two parts stored under the
     * small-picture key: element 0 goes before the friend id and element 1 after it.
     */
    private String urlPrefix = "";
    private String urlSuffix = "";
    private Context context;

    public FriendAdapter() {
        super(Friend.DIFF_CALLBACK2);
        String[] strings = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        urlPrefix = strings[0];
        urlSuffix = strings[1];
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_select_row_items, parent, false);
        context = parent.getContext();
        return new FriendViewHolder(itemView);
    }

    class FriendViewHolder extends RecyclerView.ViewHolder {

        CircleImageView profileImage;
        TextView nameText;
        ImageView checkIcon;

        public FriendViewHolder(View v) {
            super(v);
            profileImage = v.findViewById(R.id.img_profile_friend);
            checkIcon = v.findViewById(R.id.img_check);
            nameText = v.findViewById(R.id.txt_name);
        }

        public void bind(Friend friend) {
            String picToLoad = friend.getId();
            String nameToShow = friend.getName();

            nameText.setText(nameToShow);

            // Uses the application context, so the request is not tied to the row's activity. The
            // placeholder and the thumbnail request both show the ic_user_logo mipmap until the
            // real picture arrives. For example, prefix P, id 42 and suffix S give the URL P42S,
            // which is passed through ApiClient.createUrlWithHeaders. DiskCacheStrategy.NONE
            // writes nothing to the disk cache, so a rebind that misses the memory cache fetches
            // the picture again.
            Glide.with(profileImage.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(
                            urlPrefix + picToLoad + urlSuffix))
                    .placeholder(R.mipmap.ic_user_logo).thumbnail(Glide.with(profileImage.getContext().getApplicationContext())
                    .load(R.mipmap.ic_user_logo)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model,
                                 Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logDebug(logTag, resource + "");
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                                 Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.logException(logTag, e + "");
                    // Returning true marks the failure as handled, so Glide does not apply an
                    // error drawable to the view itself; the listener added below still runs and
                    // logs the failure as well.
                    return true;
                }
            }).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppLogger.logDebug(logTag, resource + "");
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.logException(logTag, e + "");
                    return false;
                }
            }).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(profileImage);

            // Set on every bind because rows are recycled; without it a reused row could keep the
            // check mark of the friend it showed before.
            checkIcon.setVisibility(friend.isSelected() ? View.VISIBLE : View.GONE);
        }
    }
}
//endregion Friends Adapter
