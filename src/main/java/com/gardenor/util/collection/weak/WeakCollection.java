package com.gardenor.util.collection.weak;

import com.gardenor.util.collection.AbstractIterator;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Holds elements through weak references. A collected or removed element leaves a null slot that
 * poll() compacts later. Nulls are never stored, and all list access locks on mMutex, which is
 * this.
 */
public class WeakCollection<E> implements Collection<E>, Cloneable {

    protected final Object mMutex = this;
    protected List<Entry<E>> mBackingList;
    private ReferenceQueue<E> mReferenceQueue;

    /**
     * Slots nulled since the last compaction, because their referent was collected or removed.
     */
    private int mClearedValues;

    /**
     * Create a new empty WeakCollection with a given initial size.
     */
    public WeakCollection(int size) {
        mBackingList = new ArrayList<>(size);
        mReferenceQueue = new ReferenceQueue<>();
    }

    /**
     * Create a new empty WeakCollection.
     */
    public WeakCollection() {
        mBackingList = new ArrayList<>();
        mReferenceQueue = new ReferenceQueue<>();
    }

    /**
     * Create a new WeakCollection starting from a non null collection.
     *
     * @param collection non null collection.
     */
    public WeakCollection(Collection<E> collection) {
        Objects.requireNonNull(collection, "collection cannot be null");
        mBackingList = new ArrayList<>(collection.size());
        mReferenceQueue = new ReferenceQueue<>();

        addAllImpl(collection);
    }

    /**
     * Drains the reference queue and nulls the slot of each collected entry. It compacts the list
     * once the count of such slots reaches half the list size.
     */
    protected void poll() {
        synchronized (mMutex) {
            Entry<E> ref;
            while ((ref = (Entry<E>) mReferenceQueue.poll()) != null) {
                // Stale entries (after clear or compaction) may point past the end of the list
                if (ref.mIndex < mBackingList.size() && mBackingList.get(ref.mIndex) == ref) {
                    mBackingList.set(ref.mIndex, null);
                    mClearedValues++;
                }
            }

            // Slots cleared by GC or by remove() count toward this threshold, and compaction
            // drops every null slot. Example: 10 slots with 5 cleared
            // triggers it.
            if (mClearedValues >= (mBackingList.size() / 2)) {
                Iterator<Entry<E>> iter = mBackingList.iterator();
                int indexShift = 0;
                while (iter.hasNext()) {
                    Entry<E> entry = iter.next();
                    if (entry == null) {
                        indexShift++;
                        iter.remove();
                    } else {
                        if (indexShift > 0) {
                            // Keeps mIndex equal to the entry's position so the identity check
                            // above keeps matching. Example: in [a, null, null, b], b moves from
                            // index 3 to 1.
                            entry.mIndex -= indexShift;
                        }
                    }
                }

                mClearedValues = 0;
            }
        }
    }

    /**
     * Adds a given element.
     */
    @Override
    public boolean add(E element) {
        poll();

        return addImpl(element);
    }

    protected boolean addImpl(E element) {
        synchronized (mMutex) {
            // Null elements are skipped and reported as not added.
            if (element != null) {
                // Records the append position so poll() can find this slot when the referent is
                // collected.
                int index = mBackingList.size();
                mBackingList.add(new Entry<>(element, mReferenceQueue, index));

                return true;
            }
            return false;
        }
    }

    /**
     * Adds all of the elements in the specified collection.
     */
    @Override
    public boolean addAll(Collection<? extends E> collection) {
        poll();

        return addAllImpl(collection);
    }

    private boolean addAllImpl(Collection<? extends E> collection) {
        boolean modified = false;
        if (collection != null) {
            for (E element : collection) {
                modified |= addImpl(element);
            }
        }

        return modified;
    }

    /**
     * Removes all elements from this weak collection, leaving it empty.
     */
    @Override
    public void clear() {
        synchronized (mMutex) {
            // Draining the queue drops notices for the discarded entries. Any that arrive later
            // are caught by the bounds and identity check in poll().
            mBackingList.clear();
            while (mReferenceQueue.poll() != null) {
            }
        }
    }

    /**
     * Returns true if this collection contains the specified element.
     */
    @Override
    public boolean contains(Object object) {
        synchronized (mMutex) {
            for (Entry<E> ref : mBackingList) {
                // Collected elements never match. Matching uses the stored element's equals.
                E element = ref != null ? ref.get() : null;
                if (element != null && element.equals(object)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns true if this collection contains all of the elements in the specified collection.
     */
    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object o : collection) {
            if (!contains(o)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if this collection contains no elements.
     */
    @Override
    public boolean isEmpty() {
        synchronized (mMutex) {
            for (Entry<E> ref : mBackingList) {
                if (ref != null && ref.get() != null) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Returns an iterator containing the elements of this collection.
     *
     * @return an iterator over the elements of this collection.
     */
    @Override
    public Iterator<E> iterator() {
        // Walks the live list, skipping null slots and collected referents. A compaction in poll()
        // during the walk changes the ArrayList structurally, so the backing iterator then throws
        // ConcurrentModificationException.
        final Iterator<Entry<E>> backingIterator = mBackingList.iterator();

        return new AbstractIterator<E>() {
            @Override
            protected E computeNext() {
                synchronized (mMutex) {
                    while (backingIterator.hasNext()) {
                        Entry<E> ref = backingIterator.next();
                        E element = ref != null ? ref.get() : null;
                        if (element != null) {
                            return element;
                        }
                    }
                    return endOfData();
                }
            }
        };
    }

    /**
     * Removes the specified object from this collection.
     */
    @Override
    public boolean remove(Object object) {
        poll();

        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> ref = mBackingList.get(i);
                E element = ref != null ? ref.get() : null;
                if (element != null && element.equals(object)) {
                    // Nulls the slot instead of deleting it so other entries keep valid indices.
                    // Only the first match is removed.
                    mBackingList.set(i, null);
                    mClearedValues++;
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes all objects contained in the specified collection from this collection.
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        poll();
        boolean modified = false;

        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> ref = mBackingList.get(i);
                if (ref != null && ref.get() != null && collection.contains(ref.get())) {
                    mBackingList.set(i, null);
                    mClearedValues++;
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Retains only the elements in this collection that are contained in the specified collection.
     * In other words, removes from this collection all of its elements that are not contained in
     * the specified collection.
     */
    @Override
    public boolean retainAll(Collection<?> collection) {
        poll();
        boolean modified = false;

        synchronized (mMutex) {
            for (int i = 0; i < mBackingList.size(); i++) {
                Entry<E> ref = mBackingList.get(i);
                if (ref != null && ref.get() != null && !collection.contains(ref.get())) {
                    mBackingList.set(i, null);
                    mClearedValues++;
                    modified = true;
                }
            }
        }

        return modified;
    }

    /**
     * Snapshot of the elements alive right now. size(), toArray() and toString() each build one,
     * so their cost is linear and results can shrink between calls as GC runs.
     */
    private List<E> toRealList() {
        synchronized (mMutex) {
            List<E> list = new ArrayList<>();

            for (Entry<E> e : mBackingList) {
                E element = e != null ? e.get() : null;
                if (element != null) {
                    list.add(element);
                }
            }

            return list;
        }
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    @Override
    public int size() {
        return toRealList().size();
    }

    /**
     * Returns all objects of this collection.
     *
     * @return all objects of this collection.
     */
    @Override
    public Object[] toArray() {
        return toRealList().toArray();
    }

    /**
     * Returns all elements of this collection.
     *
     * @param contents the array.
     * @return all elements of this collection.
     */
    @Override
    public <T> T[] toArray(T[] contents) {
        return toRealList().toArray(contents);
    }

    /**
     * Returns a string containing a concise, human-readable description of this collection.
     */
    @Override
    public String toString() {
        return toRealList().toString();
    }

    /**
     * mIndex is the entry's slot in mBackingList. Only poll() changes it, during compaction.
     */
    protected static class Entry<E> extends WeakReference<E> {

        private int mIndex;

        /**
         * Not registered with a queue, so poll() never learns when this referent is collected.
         */
        public Entry(E object) {
            super(object);
        }

        public Entry(E object, ReferenceQueue<? super E> queue, int index) {
            super(object, queue);
            mIndex = index;
        }
    }

}
