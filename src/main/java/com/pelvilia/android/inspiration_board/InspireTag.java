/*
 * Holds one tag explanation row (id, rank, title, description) for the tag dialog. Its DiffUtil
 * callback lets ListAdapter match rows by id and redraw a row when any of the four fields differs.
 */
package com.pelvilia.android.inspiration_board;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

public class InspireTag {

    private String id = "";
    private int rank = 0;
    private String title = "";
    private String description = "";

    /**
     * Each argument overwrites its field's default, so a null passed in is stored as null.
     */
    public InspireTag(String id, int rank, String title, String description) {
        this.id = id;
        this.rank = rank;
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * areItemsTheSame matches on id alone, so two tags with the same id count as one row whose
     * content changed. areContentsTheSame compares all four fields, using Objects.equals so null
     * fields compare equal.
     */
    public static final DiffUtil.ItemCallback<InspireTag> DIFF_CALLBACK = new DiffUtil.ItemCallback<InspireTag>() {
        @Override
        public boolean areContentsTheSame(@NonNull InspireTag oldItem, @NonNull InspireTag newItem) {
            return Objects.equals(oldItem.id, newItem.id)
                    && oldItem.rank == newItem.rank
                    && Objects.equals(oldItem.title, newItem.title)
                    && Objects.equals(oldItem.description, newItem.description);
        }

        @Override
        public boolean areItemsTheSame(@NonNull InspireTag oldItem, @NonNull InspireTag newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };
}
