/*
 * Holds its elements weakly by storing them as keys of a WeakHashMap with Boolean.TRUE values, and
 * delegates to that map or its key set view. Every operation, including each step of the returned
 * iterator, locks on the set itself. Entries vanish once the garbage collector clears their keys,
 * so size, contents and iteration can change between calls without any removal.
 */
package com.gardenor.util.collection.weak;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<E> extends AbstractSet<E> {

    /**
     * Lock object is the set itself.
     */
    private final Object mMutex = this;
    private Map<E, Boolean> mBackingMap;
    /**
     * Key set view of mBackingMap, so reads and retainAll through it act on the same entries.
     */
    private Set<E> mBackingSet;

    public WeakSet(int size) {
        mBackingMap = new WeakHashMap<>(size);
        mBackingSet = mBackingMap.keySet();
    }

    public WeakSet() {
        mBackingMap = new WeakHashMap<>();
        mBackingSet = mBackingMap.keySet();
    }

    @Override
    public boolean equals(Object object) {
        synchronized (mMutex) {
            return mBackingSet.equals(object);
        }
    }

    @Override
    public int hashCode() {
        synchronized (mMutex) {
            return mBackingSet.hashCode();
        }
    }

    @Override
    public boolean add(E object) {
        synchronized (mMutex) {
            // put returns the previous value, which is non-null only if the element was already
            // present, so adding a duplicate returns false.
            return mBackingMap.put(object, Boolean.TRUE) == null;
        }
    }

    @Override
    public void clear() {
        synchronized (mMutex) {
            mBackingMap.clear();
        }
    }

    @Override
    public String toString() {
        synchronized (mMutex) {
            return mBackingSet.toString();
        }
    }

    @Override
    public boolean contains(Object object) {
        synchronized (mMutex) {
            return mBackingSet.contains(object);
        }
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        synchronized (mMutex) {
            return mBackingSet.containsAll(collection);
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (mMutex) {
            return mBackingMap.isEmpty();
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (mMutex) {
            // Values are always Boolean.TRUE, so a non-null previous value means the element was
            // there.
            return mBackingMap.remove(object) != null;
        }
    }

    /**
     * Removes through the key set view, so dropped keys also leave the backing map.
     */
    @Override
    public boolean retainAll(Collection<?> collection) {
        synchronized (mMutex) {
            return mBackingSet.retainAll(collection);
        }
    }

    @Override
    public Object[] toArray() {
        synchronized (mMutex) {
            return mBackingSet.toArray();
        }
    }

    @Override
    public <T> T[] toArray(T[] array) {
        synchronized (mMutex) {
            return mBackingSet.toArray(array);
        }
    }

    @Override
    public Iterator<E> iterator() {
        // The iterator is created outside the lock, and each hasNext, next and remove then locks
        // on its own, so other threads can change the map between steps.
        final Iterator<E> backingIterator = mBackingSet.iterator();

        return new Iterator<E>() {

            @Override
            public boolean hasNext() {
                synchronized (mMutex) {
                    return backingIterator.hasNext();
                }
            }

            @Override
            public E next() {
                synchronized (mMutex) {
                    return backingIterator.next();
                }
            }

            @Override
            public void remove() {
                synchronized (mMutex) {
                    backingIterator.remove();
                }
            }
        };
    }

    /**
     * Counts the map's entries, which can shrink between calls as referents are collected.
     */
    @Override
    public int size() {
        synchronized (mMutex) {
            return mBackingMap.size();
        }
    }

}
