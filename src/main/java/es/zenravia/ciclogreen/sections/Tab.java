/*
 * Holds paging and loading state for one tab: an id, a total, an optional limit, an offset, a
 * loading flag and an OnActionListener. Only the no-argument constructor sets initialized. The id
 * constructors leave initialized false, and leave limit, offset and index at -1 unless a value is
 * given.
 */
package es.zenravia.ciclogreen.sections;

import es.zenravia.ciclogreen.dialogs.OnActionListener;

public class Tab {

    private boolean initialized = false;
    private int limit = -1;
    private int offset = -1;
    private boolean loading = false;
    private int index = -1;

    private int callback;
    private int total;
    private OnActionListener listener;

    public Tab() {
        this.initialized = true;
    }

    /**
     * Returns the stored listener; the id passed to the constructors comes back from getId
     * instead.
     */
    public OnActionListener getCallback() {
        return listener;
    }

    public int getIndex() {

        return index;
    }

    public int getTotal() {
        return total;
    }


    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getId() {
        return callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Tab(int id, int total, OnActionListener listener) {
        this.callback = id;
        this.total = total;
        this.listener = listener;
    }

    public Tab(int id, int total, int limit, OnActionListener listener) {
        this.callback = id;
        this.total = total;
        this.limit = limit;
        this.listener = listener;
    }

}
