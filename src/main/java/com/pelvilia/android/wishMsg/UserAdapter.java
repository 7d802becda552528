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
     * Drops the list, so the next submitList starts from an empty adapter.
     */
    public void clear() {
        submitList(null);
    }

    public List<UserProfile> getItems() {
        return getCurrentList();
    }
}
