package com.pelvilia.android.wishMsg;

import com.pelvilia.android.auth.UserProfile;
import com.pelvilia.android.like.FriendsAdapter;

import java.util.List;

/**
 * Lists the users who messaged about a wish (WishMsgActivity), in the same rows as the likers'
 * list: name and small avatar.
 */
public class UserAdapter extends FriendsAdapter {

    /**
     * Drops the list, so the next submitList starts from an empty adapter. The callers empty the
     * submitted list first, so the rows the view still holds are dropped as a whole change.
     */
    public void clear() {
        submitList(null);
        notifyDataSetChanged();
    }

    public List<UserProfile> getItems() {
        return getCurrentList();
    }
}
