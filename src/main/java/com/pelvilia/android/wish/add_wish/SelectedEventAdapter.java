/*
 * Lists events, each with its type as the name, a normalized date, an icon and a check mark. The
 * constructor stores the click listener and reads the event-type image URL prefix and suffix. Each
 * bind wraps them around the event's image id, loads the icon with Glide, fills both texts and
 * shows the check mark only for checked events. Lists are diffed with Event.DIFF_CALLBACK.
 */
package com.pelvilia.android.wish.add_wish;

import android.content.Context;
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
import com.pelvilia.android.events.Event;
import com.pelvilia.android.logging.AppLogger;
import com.pelvilia.android.util.CommonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectedEventAdapter extends ListAdapter<Event, SelectedEventAdapter.EventViewHolder> {

	private Context context;
	/**
	 * A color resource used both as the placeholder and as the thumbnail while the icon loads.
	 */
	private int placeholderColor = R.color.white;
	/**
	 * Static, so all adapter instances share these, and each construction overwrites them for
	 * every instance.
	 */
	private static String imagePrefix = "";
	private static String imageSuffix = "";
	private EventClickListener clickListener = null;

	public SelectedEventAdapter(EventClickListener listener) {
		super(Event.DIFF_CALLBACK);
		this.clickListener = listener;
		String[] array = ImageUrlStore.getEventTypePicUrls("key_small_suffix");
		imagePrefix = array[0];
		imageSuffix = array[1];
	}

	public interface EventClickListener {
	}

	@Override
	public void onBindViewHolder(EventViewHolder holder, int position) {
		holder.bind(getItem(position), position);
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_event_items, parent, false);
		context = parent.getContext();
		return new EventViewHolder(view);
	}

	class EventViewHolder extends RecyclerView.ViewHolder {

		ImageView iconView;
		TextView nameText;
		TextView dateText;
		CircleImageView checkIcon;

		public EventViewHolder(View itemView) {
			super(itemView);

			this.iconView = itemView.findViewById(R.id.img_icon);
			this.nameText = itemView.findViewById(R.id.txt_event_name);
			this.dateText = itemView.findViewById(R.id.txt_str_date);
			this.checkIcon = itemView.findViewById(R.id.img_check);
		}

		public void bind(Event item, int position) {
			// The bold name line shows the event type.
			String name = item.getEventType();
			String date = item.getEventName();
			// Only the formatted date reaches the view, after it passes through
			// CommonUtils.normalizeDate.
			date = item.getFormattedDate();
			date = CommonUtils.normalizeDate(date);
			String imageId = item.getImageId();

			// With prefix "i/", image id "5" and suffix "_s", the icon URL is "i/5_s".
			String url = imagePrefix + imageId + imageSuffix;

			// The application context ties the request to the app's lifetime rather than to the
			// screen's lifecycle.
			Glide.with(iconView.getContext().getApplicationContext())
					.load(ApiClient.createUrlWithHeaders(url))
					.placeholder(placeholderColor)
					.thumbnail(Glide.with(iconView.getContext().getApplicationContext())
							.load(placeholderColor))
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
							AppLogger.logException("SelectedEventAdapter", "" + e);
							return true;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							AppLogger.logDebug("SelectedEventAdapter", "" + resource);
							return false;
						}
					})
					.addListener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
							AppLogger.logException("SelectedEventAdapter", "" + e);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							AppLogger.logDebug("SelectedEventAdapter", "" + resource);
							return false;
						}
					})
					.into(iconView);

			nameText.setText(name);
			dateText.setText(date);

			// Mirrors isChecked; GONE frees the icon's space on unchecked rows.
			if (item.isChecked())
				checkIcon.setVisibility(View.VISIBLE);
			else
				checkIcon.setVisibility(View.GONE);
		}
	}
}
