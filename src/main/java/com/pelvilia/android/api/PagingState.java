/*
 * Mutable paging fields for a list, where -1 marks no sync yet and reset clears every field except
 * limit.
 */
package com.pelvilia.android.api;

public class PagingState {
    public int limit = 10;
    public boolean hasMore = false;
    public boolean loading = false;
    public long lastSyncTime = -1;
    public int lastSyncId = -1;

    public PagingState() {

    }

    public PagingState(int lim) {
        limit = lim;
    }

    public void reset() {
        hasMore = false;
        loading = false;
        lastSyncTime = -1;
        lastSyncId = -1;
    }
}
