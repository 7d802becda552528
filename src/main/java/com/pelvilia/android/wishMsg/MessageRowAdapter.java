/*
 * Shows Message rows in a RecyclerView, inflating msg_row for each row and binding it with an
 * avatar, a background colour and two text lines. The constructor builds both avatar URLs once,
 * placing a user id between the image URL store's prefix and suffix. bind then picks between the
 * two URLs by the message's isMine flag. Rows are diffed with Message.DIFF_CALLBACK, so a newly
 * submitted list updates only the rows whose id or instance changed.
 */
package com.pelvilia.android.wishMsg;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.logging.AppLogger;

public class MessageRowAdapter extends ListAdapter<Message, MessageRowAdapter.MessageViewHolder> {

    /**
     * Drawable shown while an avatar loads, as its thumbnail, and again when the load fails.
     */
    private int placeholderRes = R.mipmap.ic_user_logo;

    private String urlPrefix = "";
    private String urlSuffix = "";
    private String myAvatarUrl = "";
    private String wisherAvatarUrl = "";


    private UserProfile wisher;


    /**
     * Both avatar URLs are fixed here, so a later change of id does not reach the rows. The store
     * must return at least two entries, prefix first and suffix second; prefix P, suffix S and
     * wisher id 42 give P42S.
     */
    public MessageRowAdapter(String myId, UserProfile wisher) {
        super(Message.DIFF_CALLBACK);
        this.wisher = wisher;

        String[] profilePicUrls = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        urlPrefix = profilePicUrls[0];
        urlSuffix = profilePicUrls[1];

        wisherAvatarUrl = urlPrefix + wisher.getId() + urlSuffix;
        myAvatarUrl = urlPrefix + myId + urlSuffix;
    }


    @Override
    public void onBindViewHolder(final MessageViewHolder holder, int position) {
        // Delegates to the holder, passing the Message at this position in the adapter's current
        // list.
        holder.bind(getItem(position), position);
    }


    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_row, parent, false);
        MessageViewHolder holder = new MessageViewHolder(itemView);
        return holder;
    }


    /**
     * Looks up the four row views once per inflated row, so rebinding while scrolling does not
     * repeat the findViewById calls.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView profileImage;
        TextView messageText;
        TextView dateText;


        public MessageViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.rl_msg);
            profileImage = itemView.findViewById(R.id.img_profile);
            messageText = itemView.findViewById(R.id.txt);
            dateText = itemView.findViewById(R.id.txt_date);
        }


        public void bind(final Message message, final int position) {

            final String msg = message.getUserId();

            // Own messages get the current user's avatar and the purple background; all other
            // messages get the wisher's avatar and the default message background.
            String myImage = message.isMine() ? myAvatarUrl : wisherAvatarUrl;

            container.setBackgroundColor(message.isMine() ?
                    container.getContext().getResources().getColor(R.color.purple_wish_msg) :
                    container.getContext().getResources().getColor(R.color.msg_bg));

            // Glide is given the application context, so the request follows the application's
            // lifetime rather than a screen's. The placeholder covers the gap while loading and
            // again after a failure.
            Glide.with(profileImage.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(myImage))
                    .dontAnimate()
                    .placeholder(placeholderRes)
                    .thumbnail(Glide.with(profileImage.getContext().getApplicationContext()).load(placeholderRes))
                    .error(placeholderRes)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                boolean isFirstResource) {
                            AppLogger.logDebug("MsgRowAdapter",  "" + resource);
                            // Returning false lets Glide go on and set the image on the view.
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("MsgRowAdapter", "" + e);
                            // Returning false leaves the failure to Glide, which then shows the
                            // error drawable.
                            return false;
                        }
                    })
                    .into(profileImage);

            messageText.setText(msg);
            dateText.setText(message.getDate());
        }
    }
}
