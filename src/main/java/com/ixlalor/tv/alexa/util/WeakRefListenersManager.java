/*
 * Holds listeners through weak references so that registering does not keep them alive. forEach
 * hands each live listener to a callback and prunes references whose targets have been collected,
 * all while locking the list.
 */
package com.ixlalor.tv.alexa.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WeakRefListenersManager<T> {
    private List<WeakReference<T>> mWeakRefs = new LinkedList<WeakReference<T>>();

    public void registerListener(T listener) {
        registerListener(new WeakReference<T>(listener));
    }

    /**
     * Duplicates are not checked, so the same listener registered twice is notified twice per
     * forEach.
     */
    public void registerListener(WeakReference<T> ref) {
        synchronized (mWeakRefs) {
            mWeakRefs.add(ref);
        }
    }

    public interface Element<T> {
        void emit(T t);
    }

    /**
     * emit runs while the lock is held, so registration from another thread waits until the pass
     * ends.
     */
    public void forEach(Element<T> element) {
        synchronized (mWeakRefs) {
            Iterator<WeakReference<T>> it = mWeakRefs.iterator();
            T listener;
            WeakReference<T> ref;
            while (it.hasNext()) {
                ref = it.next();
                listener = ref.get();
                if (listener != null) {
                    element.emit(listener);
                } else {
                    // A cleared reference is removed through the iterator, which keeps the
                    // iteration valid while the list shrinks.
                    it.remove();
                }
            }
        }
    }
}
