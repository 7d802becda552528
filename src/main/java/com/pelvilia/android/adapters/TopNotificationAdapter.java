/*
 * Renders notifications in a RecyclerView as an avatar, an action-type icon and a user name, with
 * lists diffed by NotificationItem.DIFF_CALLBACK. Each bind picks one of three avatar loads: a
 * question-mark icon for selected claim or unclaim items, the user's profile picture built from
 * the ImageUrlStore prefix and suffix, or a default logo when there is no user. It then maps the
 * action string to a type icon and shows unread items with a bold name. trackImpressions only
 * decides whether rows animate on bind.
 */
package com.pelvilia.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.notification.NotificationItem;
import com.pelvilia.android.util.AnimationHelper;
import com.pelvilia.android.util.DisplayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class TopNotificationAdapter extends ListAdapter<NotificationItem, TopNotificationAdapter.TopNotificationViewHolder> {

    private Context context;
    private String prefix = "", suffix = "";
    private int placeholderRes = R.drawable.ic_person_gray_24dp;
    private boolean trackImpressions;

    public TopNotificationAdapter(boolean trackImpressions){
        super(NotificationItem.DIFF_CALLBACK);
        this.trackImpressions = trackImpressions;
        // Index 0 goes before the user id and index 1 after it in each avatar URL.
        String[] imgSuffix = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        prefix = imgSuffix[0];
        suffix = imgSuffix[1];
    }


    @Override
    public void onBindViewHolder(@NonNull TopNotificationViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.bind(getItem(position), position);
        if(trackImpressions) {
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
        }
    }

    @NonNull
    @Override
    public TopNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_notification_items, parent, false);
        this.context = parent.getContext();
        return new TopNotificationViewHolder(v);
    }

    class TopNotificationViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarImage;
        ImageView  typeIcon;
        TextView   nameText;
        public TopNotificationViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.img_pic);
            typeIcon = itemView.findViewById(R.id.img_type);
            nameText = itemView.findViewById(R.id.txt_name);
        }

        public void bind(NotificationItem item, int pos) {
            String type = item.getAction();
            boolean isOpen = item.isRead();
            UserProfile user = item.getUser();

            // Both stay empty when the notification has no user, which sends the avatar to the
            // default logo branch and leaves the name blank.
            String user_pic = "";
            String name = "";

            if(user != null){
                // Example: prefix "u/", id "5" and suffix "_s" give "u/5_s". Any non-null user
                // yields a non-empty string, so the profile branch runs unless the first condition
                // matches.
                user_pic = (prefix + user.getId() + suffix);
                name = user.getName();
            }
            // Checked first, so a selected claim or unclaim notification shows the question-mark
            // icon even when the user has a picture. type must be non-null because equals is
            // called on it.
            if(item.isSelected() && (type.equals("wishClaimed")
                    || type.equals("wishUnclaimed"))){
                Glide.with(avatarImage.getContext().getApplicationContext())
                        .load(R.drawable.ic_user_question)
                        .placeholder(R.drawable.ic_user_question)
                        .thumbnail(Glide.with(avatarImage.getContext().getApplicationContext()).load(R.drawable.ic_user_question))
                        .error(R.drawable.ic_user_question)
                        .into(avatarImage);
                // Each branch sets the border width, so a recycled view does not keep the 1dp
                // border from a profile-picture row.
                avatarImage.setBorderWidth(0);
            } else if(null != user_pic && !user_pic.isEmpty()) {
                // The profile picture is circle-cropped, bypasses the disk cache and falls back to
                // the app logo on error.
                Glide.with(avatarImage.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(user_pic))
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(avatarImage.getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                        .error(R.mipmap.ic_user_logo)
                        .apply(RequestOptions.circleCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(avatarImage);
                avatarImage.setBorderWidth(DisplayUtils.dpToPx(avatarImage.getContext(), 1.0F));
            }else {
                Glide.with(avatarImage.getContext().getApplicationContext())
                        .load(R.mipmap.ic_user_logo)
                        .placeholder(R.mipmap.ic_user_logo)
                        .thumbnail(Glide.with(avatarImage.getContext().getApplicationContext()).load(R.mipmap.ic_user_logo))
                        .error(R.mipmap.ic_user_logo)
                        .into(avatarImage);
                avatarImage.setBorderWidth(0);
            }

            // An action not listed below keeps the pink color resource, which Glide then loads as
            // the icon. The String switch also needs type to be non-null.
            int iconResId = R.color.pink;
            switch (type) {
                case "suggest":
                    iconResId = R.drawable.ic_suggest_notification;
                    break;
                case "wishShared":
                    iconResId = R.drawable.ic_wish_shared_3;
                    break;
                case "wishClaimed":
                    iconResId = R.drawable.ic_wish_claim;
                    break;
                case "wishMessage":
                    iconResId = R.drawable.ic_chat_notification;
                    break;
                case "addedFriend":
                    iconResId = R.drawable.ic_person_add_black_24dp;
                    break;
                case "sayThanks":
                    iconResId = R.drawable.ic_thumb_up_black_24dp;
                    break;
                case "wishUnclaimed":
                    iconResId = R.drawable.ic_giftbox;
                    break;
                case "wishFulfilled":
                    iconResId = R.drawable.ic_wish_fulfill_2;
                    break;
            }

            // Pink serves as both the thumbnail and the error drawable, so a failed load shows
            // pink rather than the previous row's icon.
            Glide.with(typeIcon.getContext().getApplicationContext()).load(iconResId)
                    .placeholder(iconResId)
                    .thumbnail(Glide.with(typeIcon.getContext().getApplicationContext()).load(R.color.pink))
                    .error(R.color.pink)
                    .into(typeIcon);

            // Typeface is set in both branches because views are recycled: read items show a
            // normal name, unread items a bold one.
            if(isOpen){
                nameText.setTypeface(null, Typeface.NORMAL);
            }else {
                nameText.setTypeface(null, Typeface.BOLD);
            }
            nameText.setText(name);
        }
    }
}
