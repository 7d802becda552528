/*
 * Shows selected groups as removable rows. Each Group in the submitted list is bound to a row with
 * its name and a picture fetched from a URL built from the group id. Tapping the row's delete icon
 * hands the group and its current position to the OnDeleteListener given at construction.
 * ListAdapter diffs each submitted list with Group.DIFF_CALLBACK and calls onBindViewHolder for
 * rows that changed. The URL prefix and suffix are read once in the constructor, so every row of
 * one adapter uses the same pair.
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
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.AppLogger;

public class EventSelectionAdapter extends ListAdapter<Group, EventSelectionAdapter.EventViewHolder> {

    /**
     * Drawable resource shown while a picture loads; it is also loaded as the request's thumbnail.
     */
    private int placeholderRes = R.drawable.ic_person_gray_24dp;
    /**
     * May be null, in which case delete taps do nothing.
     */
    private OnDeleteListener listener = null;
    String prefix = "", suffix = "";

    public interface OnDeleteListener {
        void onDelete(Group groupDto, int position);
    }

    /**
     * The listener may be null. getGroupPicUrls must return at least two entries: the prefix at
     * index 0 and the suffix at index 1.
     */
    public EventSelectionAdapter(OnDeleteListener listener) {
        super(Group.DIFF_CALLBACK);
        this.listener = listener;

        // Image URLs are built as prefix + id + suffix
        String[] ar = ImageUrlStore.getGroupPicUrls("key_small_suffix");
        prefix = ar[0];
        suffix = ar[1];
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        // getItem reads from the list last submitted to the ListAdapter.
        holder.bind(getItem(position), position);
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selected_friends_item, parent, false);
        return new EventViewHolder(view);
    }

    class EventViewHolder extends RecyclerView.ViewHolder {

        ImageView profileImage, deleteButton;
        TextView titleText;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.img_profile);
            deleteButton = itemView.findViewById(R.id.img_delete);
            titleText = itemView.findViewById(R.id.txt_event_title);

        }

        public void bind(Group groupDto, int position) {

            String name = groupDto.getGroupName();
            String url = prefix + groupDto.getGroupId() + suffix;
            // The picture is loaded through the application context, so the request follows the
            // application's lifecycle rather than the row's screen. The placeholder shows until
            // the picture arrives. addListener adds to the listener set by listener() rather than
            // replacing it, so both listeners run and each outcome is logged twice.
            Glide
                    .with(profileImage.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(url))
                    .placeholder(placeholderRes)
                    .thumbnail(Glide
                            .with(profileImage.getContext().getApplicationContext())
                            .load(placeholderRes))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("EventAdapter", "" + resource);
                            // Returning false lets Glide put the drawable into the view as usual.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable>
                                target, boolean isFirstResource) {
                            AppLogger.logException("EventAdapter", "" + e);
                            // Returning true tells Glide the failure is handled, so the target is
                            // not given an error drawable and the row keeps what it already shows.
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
                    // Glide counts a failure as handled if any listener returns true, so this
                    // false does not undo the first listener's true.
                    return false;
                }
            }).into(profileImage);

            titleText.setText(name);

            // A fresh click listener is set on each bind. A recycled row therefore drops the
            // previous group's listener and reports only the group bound now.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The adapter position is read when delete is tapped.
                        int current = getAdapterPosition();
                        // NO_POSITION means the row has no place in the current data, for instance
                        // while it is being removed. In that case the tap is dropped instead of
                        // sending -1.
                        if (current != RecyclerView.NO_POSITION) {
                            listener.onDelete(groupDto, current);
                        }
                    }
                }
            });
        }
    }
}
