/*
 * Adapts a list of selected Friend objects into removable chip views for a RecyclerView, diffing
 * updates with Friend.DIFF_CALLBACK2. onCreateViewHolder inflates chip_item_2 and caches its views
 * in ChipViewHolder, and onBindViewHolder passes each item, a flag and the context to bind, which
 * sets the name and the close icon.
 */
package com.pelvilia.android.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvilia.android.R;
import com.pelvilia.android.friends.Friend;

public class ChipAdapter extends ListAdapter<Friend, ChipAdapter.ChipViewHolder> {
    public ChipAdapter() {
        super(Friend.DIFF_CALLBACK2);
    }

    @Override
    public void onBindViewHolder(@NonNull ChipViewHolder holder, int position) {
        // The flag is true only when position equals the current list size; bind hides the close
        // icon when it is true and shows it otherwise.
        holder.bind(getItem(position),position==getCurrentList().size(), holder.rootView.getContext());
    }

    @NonNull
    @Override
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chip_item_2, parent, false);

        return new ChipViewHolder(itemView);
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView closeIcon;
        View rootView;

        ChipViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.txt_name);
            rootView = v.findViewById(R.id.rl_root);
            closeIcon = v.findViewById(R.id.img_close);
        }

        void bind(Friend friend, boolean removeCrossButton,Context context) {
            String nameToShow = friend.getName();
            nameText.setText(nameToShow);

            closeIcon.setVisibility(removeCrossButton?View.GONE:View.VISIBLE);
        }
    }
}
