// Stand-in for Google Play services' com.google.android.gms.common.data.AbstractDataBuffer.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

/** The entries of an answer; once released, the buffer holds none. */
public abstract class AbstractDataBuffer<T> {
    private final List<T> entries;

    protected AbstractDataBuffer(List<T> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public T get(int position) {
        return entries.get(position);
    }

    public int getCount() {
        return entries.size();
    }

    public void release() {
        entries.clear();
    }
}
