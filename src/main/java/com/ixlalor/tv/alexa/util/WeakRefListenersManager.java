package com.ixlalor.tv.alexa.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds listeners weakly so that registering one does not keep it alive. Cleared references are
 * pruned only during forEach. Duplicate registrations are not filtered.
 */
public class WeakRefListenersManager<T> {
    private List<WeakReference<T>> mWeakRefs = new LinkedList<WeakReference<T>>();

    public void registerListener(T l) {
        registerListener(new WeakReference<T>(l));
    }

    public void registerListener(WeakReference<T> l) {
        synchronized (mWeakRefs) {
            mWeakRefs.add(l);
        }
    }

    public interface Element<T> {
        void emit(T t);
    }

    /**
     * emit runs while the list lock is held. Registering on this same manager from inside emit
     * modifies the list mid-iteration and throws ConcurrentModificationException.
     */
    public void forEach(Element<T> element) {
        synchronized (mWeakRefs) {
            Iterator<WeakReference<T>> it = mWeakRefs.iterator();
            T t;
            WeakReference<T> wrt;
            while (it.hasNext()) {
                wrt = it.next();
                t = wrt.get();
                if (t != null) {
                    element.emit(t);
                } else {
                    it.remove();
                }
            }
        }
    }
}
