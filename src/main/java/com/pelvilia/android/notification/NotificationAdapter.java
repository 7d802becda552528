/*
 * Shows a list of notifications, one row per item, with avatar, action icon, name, message and
 * date. Rows come from the list handed to ListAdapter, diffed by NotificationItem.DIFF_CALLBACK.
 * onCreateViewHolder inflates a row and caches its views in a NotificationViewHolder.
 * onBindViewHolder has the holder fill those views from the item and then starts a fall-down
 * animation on the row. bind reads the prefix and suffix that the constructor loads once, and uses
 * them to build each avatar URL from the user id.
 */
package com.pelvilia.android.notification;

import android.content.Context;
import android.graphics.Typeface;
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.util.AnimationHelper;
import com.pelvilia.android.util.DisplayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationAdapter extends ListAdapter<NotificationItem, NotificationAdapter.NotificationViewHolder> {

    private Context context = null;
    /**
     * Text placed before and after a user id to form the avatar URL, for example "p/" + "42" +
     * "_s" gives "p/42_s". Both start empty and are replaced in the constructor.
     */
    private String prefix = "";
    private String suffix = "";

    public NotificationAdapter() {
        super(NotificationItem.DIFF_CALLBACK);
        // The returned array must hold at least two entries: index 0 is used as the prefix and
        // index 1 as the suffix.
        String[] strings = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        prefix = strings[0];
        suffix = strings[1];
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationAdapter.NotificationViewHolder holder, int position) {
        holder.bind(getItem(position), position);
        // Runs on every bind, so rows that scroll back into view animate again as well.
        AnimationHelper.startFallDownAnimation(holder.itemView, position);
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_row_item, parent, false);
        context = parent.getContext();
        return new NotificationAdapter.NotificationViewHolder(itemView);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarView;
        ImageView typeIcon;
        TextView messageView;
        TextView nameView;
        TextView dateView;

        /**
         * Drawable ids used for loading, thumbnail and error states, so a failed request still
         * shows an avatar.
         */
        int avatarPlaceholder = R.mipmap.ic_user_logo;
        int questionPlaceholder = R.drawable.ic_user_question;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.img_pic);
            typeIcon = itemView.findViewById(R.id.img_type);
            messageView = itemView.findViewById(R.id.txt_msg);
            nameView = itemView.findViewById(R.id.txt_name);
            dateView = itemView.findViewById(R.id.txt_date);
        }

        /**
         * Every branch sets the avatar image, border, icon, typeface and texts, so a recycled
         * holder keeps nothing from the row it showed before.
         */
        public void bind(final NotificationItem item, int position) {
            final String body = item.getTitle();
            final String type = item.getAction();
            final String time = item.getDisplayDate();
            final boolean read = item.isRead();

            final UserProfile userProfile = item.getUser();
            String name = "";
            String pic = "";
            // With no user, name and pic stay empty, so the avatar falls to the default branch and
            // the name view is blank unless the action adds text.
            if (userProfile != null) {
                pic = userProfile.getId();
                pic = prefix + pic + suffix;
                name = userProfile.getName();
            }

            RequestBuilder<Drawable> req;
            int imageRes = R.color.pink;
            // anonymous claims show a question-mark avatar
            if (item.isSelected() && (type.equals("wishClaimed") || type.equals("wishUnclaimed"))) {
                // The question-mark drawable is used for the image, the placeholder and the error,
                // and no URL is loaded, so the claimer's photo is never fetched for these rows.
                req  = Glide.with(avatarView.getContext().getApplicationContext()).load(questionPlaceholder).
                        placeholder(questionPlaceholder).
                        thumbnail(Glide.with(avatarView.getContext().getApplicationContext()).load(questionPlaceholder)).
                        error(questionPlaceholder);
                req.into(avatarView);
                avatarView.setBorderWidth(0);
            }
            else if (pic != null && !pic.isEmpty()) {
                // Only this branch loads a remote photo, through a URL carrying request headers,
                // with a circle crop and no disk cache. It also gets a 1dp border, which the other
                // branches reset to 0.
                req = Glide.with(avatarView.getContext().getApplicationContext()).load(ApiClient.createUrlWithHeaders(pic)).
                        placeholder(avatarPlaceholder).
                        thumbnail(Glide.with(avatarView.getContext().getApplicationContext()).load(avatarPlaceholder)).
                        error(avatarPlaceholder).
                        apply(RequestOptions.circleCropTransform()).
                        diskCacheStrategy(DiskCacheStrategy.NONE);
                req.into(avatarView);
                avatarView.setBorderWidth(DisplayUtils.dpToPx(avatarView.getContext(), 1f));
            }else {
                // Reached when pic is null or empty, for example when the item has no user; the
                // default logo is shown without a border.
                req = Glide.with(avatarView.getContext().getApplicationContext()).load(avatarPlaceholder).
                        placeholder(avatarPlaceholder).
                        thumbnail(Glide.with(avatarView.getContext().getApplicationContext()).load(avatarPlaceholder)).
                        error(avatarPlaceholder);
                req.into(avatarView);
                avatarView.setBorderWidth(0);
            }

            // An action that matches no case leaves imageRes as the pink colour, so the icon shows
            // a plain colour.
            switch (type) {
                case "sayThanks":
                    imageRes = R.drawable.ic_thumb_up_black_24dp;
                    break;

                case "wishMessage":
                    imageRes = R.drawable.ic_chat_notification;
                    // Appended to whatever name was found, so a row with no user reads " has sent
                    // messages." with a leading space.
                    name += " has sent messages.";
                    break;

                case "suggest":
                    imageRes = R.drawable.ic_suggest_notification;
                    break;

                case "wishShared":
                    imageRes = R.drawable.ic_wish_shared_3;
                    break;

                case "wishClaimed":
                    imageRes = R.drawable.ic_wish_claim;
                    break;

                case "wishUnclaimed":
                    imageRes = R.drawable.ic_giftbox;
                    break;

                case "wishFulfilled":
                    imageRes = R.drawable.ic_wish_fulfill_2;
                    break;

                case "addedFriend":
                    imageRes = R.drawable.ic_person_add_black_24dp;
                    break;
            }
            // The pink colour serves as thumbnail and error image, so the icon slot is never left
            // empty while loading or after a failure.
            req = Glide.with(typeIcon.getContext().getApplicationContext()).load(imageRes).placeholder(imageRes).
                    thumbnail(Glide.with(typeIcon.getContext().getApplicationContext()).load(R.color.pink)).
                    error(R.color.pink);
            req.into(typeIcon);

            // Unread items are shown in bold in all three text views. Read items are reset to
            // normal, which matters because a recycled row may still be bold.
            if (read) {
                nameView.setTypeface(null, Typeface.NORMAL);
                messageView.setTypeface(null, Typeface.NORMAL);
                dateView.setTypeface(null, Typeface.NORMAL);
            }
            else {
                nameView.setTypeface(null, Typeface.BOLD);
                messageView.setTypeface(null, Typeface.BOLD);
                dateView.setTypeface(null, Typeface.BOLD);
            }

            nameView.setText(name);
            messageView.setText(body);
            dateView.setText(time);

        }
    }
}
