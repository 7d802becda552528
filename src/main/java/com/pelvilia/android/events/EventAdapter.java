/*
 * Binds Event objects into rows that show an icon, the event type as the title, the formatted date
 * and a check mark. Row lists go through ListAdapter with Event.DIFF_CALLBACK, and refreshItem
 * rebinds one row found by event id. Each icon URL is built from a prefix and suffix read at
 * construction around the event's image id, then loaded with Glide. When built with showCheckmark
 * true, every bind also plays a fall-down animation.
 */
package com.pelvilia.android.events;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.AnimationHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventAdapter extends ListAdapter<Event, EventAdapter.EventViewHolder> {

    /**
     * Static, so all adapter instances share one prefix and suffix, and each new adapter
     * overwrites them for every instance.
     */
    private static String imageUrlPrefix = "", imageUrlSuffix = "";
    private boolean showCheckmark = false;
    private int placeholderColor = R.color.light_gray;
    private Context context;

    public EventAdapter(final boolean showCheckmark) {
        super(Event.DIFF_CALLBACK);
        this.showCheckmark = showCheckmark;
        // The returned array must hold at least two entries: index 0 is the prefix and index 1 the
        // suffix. For prefix P, image id 42 and suffix S, bind loads P42S.
        String[] imageIdArray = ImageUrlStore.getEventTypePicUrls("key_small_suffix");
        imageUrlPrefix = imageIdArray[0];
        imageUrlSuffix = imageIdArray[1];
    }

    @Override
    public void submitList(@Nullable List<Event> list) {
        super.submitList(list);
    }

    public void refreshItem(Event event) {
        List<Event> list = getCurrentList();
        if (event != null && list != null) {
            // indexOf goes through Event.equals, so any instance with the same event id finds the
            // row; a result of -1 skips the notify.
            int positionIndex = list.indexOf(event);
            if (positionIndex >= 0) {
                notifyItemChanged(positionIndex);
            }
        }
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        holder.bind(getItem(position));
        // showCheckmark only decides whether the animation runs; the check icon itself follows
        // Event.isChecked in bind.
        if (showCheckmark) {
            AnimationHelper.startFallDownAnimation(holder.itemView, position);
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_event_items, parent, false);
        context = parent.getContext();
        return new EventViewHolder(itemView);
    }

    class EventViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView, dateView;
        CircleImageView checkView;

        public EventViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.txt_event_name);
            dateView = itemView.findViewById(R.id.txt_str_date);
            checkView = itemView.findViewById(R.id.img_check);
        }

        public void bind(Event event) {
            String eventType = event.getEventType();
            event.getEventName();
            String date = event.getFormattedDate();
            String imageId = event.getImageId();
            // Placeholder and thumbnail both use the light gray color resource, so the row shows
            // gray until the icon arrives.
            Glide.with(iconView.getContext().getApplicationContext())
                    .load(ApiClient.createUrlWithHeaders(imageUrlPrefix + imageId + imageUrlSuffix))
                    .placeholder(placeholderColor)
                    .thumbnail(Glide.with(iconView.getContext().getApplicationContext()).load(placeholderColor))
                    .listener(new RequestListener<Drawable>() {
                        // listener() sets this first listener and addListener adds a second, so
                        // both log each outcome. Because this one returns true from onLoadFailed,
                        // Glide treats the failure as handled and does not pass it on to the
                        // target, so the gray placeholder stays.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("EventAdapter", "" + e);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("EventAdapter", "" + resource);
                            return false;
                        }
                    })
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logException("EventAdapter", "" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            AppLogger.logDebug("EventAdapter", "" + resource);
                            return false;
                        }
                    })
                    .into(iconView);
            // The title line shows the event type, not the event name.
            nameView.setText(eventType);
            dateView.setText(date);
            // Both branches are needed because holders are reused: without the GONE branch a
            // recycled row would keep the previous event's check mark.
            if (event.isChecked()) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
        }

    }
}
