package com.pelvilia.android.search;

import com.pelvilia.android.auth.UserProfile;

/**
 * listener for when user click on `Add` button on {@link SearchFragment} from {@link SearchAdapter}
 */
public interface UserActionListener {
    /**
     * position is the row index captured when the row was bound, passed back unchanged.
     */
    void onAddRequested(UserProfile user, int position);
}
