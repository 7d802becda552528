/*
 * Lists groups to pick from, one row per group with its name, a round avatar and a check mark. The
 * constructor reads an image URL prefix and suffix once. Each bind wraps them around the group id,
 * loads that URL through Glide using the model from ApiClient.createUrlWithHeaders, and shows the
 * check mark only for joined groups. Lists are diffed with Group.DIFF_CALLBACK.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelvilia.android.R;
import com.pelvilia.android.api.ApiClient;
import com.pelvilia.android.api.ImageUrlStore;
import com.pelvilia.android.friends.Group;
import com.pelvilia.android.logging.AppLogger;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupSelectAdapter extends ListAdapter<Group, GroupSelectAdapter.GroupViewHolder> {

	private Context context;
	/**
	 * Shown while the avatar loads, and also loaded as the request's thumbnail.
	 */
	private int placeholderIcon = R.drawable.ic_group_gray_24dp;
	String imagePrefix = "";
	String imageSuffix = "";

	public GroupSelectAdapter() {
		super(Group.DIFF_CALLBACK);
		// Element 0 goes before the group id and element 1 after it. With prefix "a/" and suffix
		// "_s", group "42" gives "a/42_s".
		String[] array = ImageUrlStore.getGroupPicUrls("key_small_suffix");
		imagePrefix = array[0];
		imageSuffix = array[1];
	}

	@Override
	public void onBindViewHolder(GroupViewHolder holder, int position) {
		holder.bind(getItem(position));
	}

	@Override
	public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_select_row_items, parent, false);
		context = parent.getContext();
		return new GroupViewHolder(view);
	}

	class GroupViewHolder extends RecyclerView.ViewHolder {

		CircleImageView avatarView;
		TextView nameText;
		ImageView checkIcon;

		public GroupViewHolder(View itemView) {
			super(itemView);

			this.avatarView = itemView.findViewById(R.id.img_profile_group);
			this.checkIcon = itemView.findViewById(R.id.img_check);
			this.nameText = itemView.findViewById(R.id.txt_name);
		}

		public void bind(Group group) {
			String name = group.getGroupName();
			nameText.setText(name);

			String url = imagePrefix + group.getGroupId() + imageSuffix;

			// The application context ties these requests to the app's lifetime rather than to the
			// screen's lifecycle.
			Glide.with(avatarView.getContext().getApplicationContext())
					.load(ApiClient.createUrlWithHeaders(url))
					.placeholder(placeholderIcon)
					.thumbnail(Glide.with(avatarView.getContext().getApplicationContext())
							.load(placeholderIcon))
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
							AppLogger.logException("GroupAdapter2", "" + e);
							return true;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							AppLogger.logDebug("GroupAdapter2", "" + resource);
							return false;
						}
					})
					.addListener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean first) {
							AppLogger.logException("GroupAdapter2", "" + e);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							AppLogger.logDebug("GroupAdapter2", "" + resource);
							return false;
						}
					})
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(avatarView);

			// Mirrors isJoined, which the activity toggles on a tap before it redraws the row.
			if (group.isJoined())
				checkIcon.setVisibility(View.VISIBLE);
			else
				checkIcon.setVisibility(View.GONE);
		}
	}
}
