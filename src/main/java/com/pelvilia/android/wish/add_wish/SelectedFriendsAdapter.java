/*
 * Shows the selected friends as removable rows, using the same row layout as the group list. Each
 * Friend is bound with its name and a profile picture fetched from a URL built from the friend id.
 * The delete icon reports the friend and a position to the OnDeleteListener. ListAdapter diffs
 * submitted lists with Friend.DIFF_CALLBACK2. Unlike the group list, the position sent on delete
 * is the one captured at bind time, and removeItem is what keeps those captured positions in step
 * after a deletion.
 */
package com.pelvilia.android.wish.add_wish;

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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.friends.Friend;
import com.pelvilia.android.logging.AppLogger;

public class SelectedFriendsAdapter extends ListAdapter<Friend, SelectedFriendsAdapter.SelectedFriendViewHolder> {

    /**
     * Drawable resource used as placeholder, thumbnail and error drawable for every profile
     * picture.
     */
    private int placeholderRes = R.drawable.ic_person_gray_24dp;
    /**
     * May be null, in which case delete taps do nothing.
     */
    private OnDeleteListener listener = null;
    String prefix = "", suffix = "";

    public interface OnDeleteListener {
        void onDelete(Friend friendDto, int position);
    }

    /**
     * getProfilePicUrls must return at least two entries: the prefix at index 0 and the suffix at
     * index 1.
     */
    public SelectedFriendsAdapter(OnDeleteListener listener) {
        super(Friend.DIFF_CALLBACK2);
        this.listener = listener;

        // Image URLs are built as prefix + id + suffix
        String[] ar = ImageUrlStore.getProfilePicUrls("key_small_suffix");
        prefix = ar[0];
        suffix = ar[1];

    }

    /**
     * Drops the row at position. The caller has already removed the friend from the list it
     * submitted (this adapter holds that same list), so only the rows are updated here; the rows
     * after it are rebound so their delete buttons carry their new positions.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        // Suppose there were five friends and the caller removed index 1. getItemCount now returns
        // 4, so rows 1 to 3 (a count of 3) are rebound. Removing the last row gives a count of
        // zero, so nothing is rebound.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedFriendViewHolder holder, int position) {
        // The position passed here is stored in the row's delete listener during bind.
        holder.bind(getItem(position), position);
    }

    @NonNull
    @Override
    public SelectedFriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_friends_item, parent, false);
        return new SelectedFriendViewHolder(view);
    }

    class SelectedFriendViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage, deleteButton;
        TextView titleText;

        public SelectedFriendViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.img_profile);
            deleteButton = itemView.findViewById(R.id.img_delete);
            titleText = itemView.findViewById(R.id.txt_event_title);

        }

        public void bind(Friend friendDto, int position) {

            String name = friendDto.getName();
            String url = prefix + friendDto.getId() + suffix;
            // This is the same load as for group rows, through the application context, with two
            // additions. dontAnimate shows the picture without a transition, and error names the
            // placeholder as the error drawable. addListener adds a second listener alongside the
            // first, so both run.
            Glide
                            .with(profileImage.getContext().getApplicationContext())
                            .load(ApiClient.createUrlWithHeaders(url))
                            .dontAnimate()
                            .placeholder(placeholderRes)
                            .thumbnail(Glide
                                    .with(profileImage.getContext().getApplicationContext())
                                    .load(placeholderRes))
                            .error(placeholderRes)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    AppLogger.logDebug("EventAdapter", "" + resource);
                                    // Returning false lets Glide put the drawable into the view as
                                    // usual.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable>
                                        target, boolean isFirstResource) {
                                    AppLogger.logException("EventAdapter", "" + e);
                                    // Returning true marks the failure as handled for Glide, so
                                    // the target is not told of it. The second listener still runs
                                    // and logs the same exception.
                                    return true;
                                }
                            }).addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("EventAdapter", "" + resource);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable>
                                target, boolean isFirstResource) {
                            AppLogger.logException("EventAdapter", "" + e);
                            // Glide counts a failure as handled if any listener returns true, so
                            // this false does not undo the first listener's true.
                            return false;
                        }
                    }).into(profileImage);

            titleText.setText(name);

            // The listener captures the bind-time position. After a removal, only a rebind, as
            // triggered by removeItem, updates what the later rows report.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null listener makes the tap a no-op.
                    if (listener != null) {
                        listener.onDelete(friendDto, position);
                    }
                }
            });

        }

    }
}
