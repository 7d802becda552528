/*
 * Shows each selected group as a chip with its name and a close icon, inflated from chip_item_2.
 * Submitted lists are diffed with Group.DIFF_CALLBACK. onBindViewHolder passes the row's group and
 * an isLast flag to the holder, whose bind sets the name and the close icon's visibility.
 */
package com.pelvilia.android.wish.add_wish;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.R;
import com.pelvilia.android.friends.Group;

public class ChipAdapter extends ListAdapter<Group, ChipAdapter.ChipViewHolder> {

	public ChipAdapter() {
		super(Group.DIFF_CALLBACK);
	}


	@Override
	public void onBindViewHolder(ChipAdapter.ChipViewHolder holder, int position) {
		boolean isLast = (position == getCurrentList().size());
		holder.bind(getItem(position), isLast);
	}

	@Override
	public ChipAdapter.ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chip_item_2, parent, false);
		return new ChipAdapter.ChipViewHolder(view);
	}

	/**
	 * Finds the three views once per inflated row, so a rebind only sets the text and the icon's
	 * visibility.
	 */
	static class ChipViewHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView nameText;
		ImageView closeIcon;

		ChipViewHolder(View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.txt_name);
			rootView = itemView.findViewById(R.id.rl_root);
			closeIcon = itemView.findViewById(R.id.img_close);
		}

		void bind(Group group, boolean isLast) {
			String name = group.getGroupName();
			nameText.setText(name);

			// GONE also frees the icon's space in the chip, unlike INVISIBLE.
			closeIcon.setVisibility(isLast? View.GONE: View.VISIBLE);
		}
	}
}
