package com.gardenor.util.collection.weak;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads go through a LinkedHashSet snapshot, so first insertion order is kept. add() skips an
 * element already held, so remove(x) clears it.
 */
public class WeakLinkedSet<E> extends WeakCollection<E> implements Set<E> {

    /**
     * Adds the element unless an equal one is already held; add and addAll both come here.
     */
    @Override
    protected boolean addImpl(E element) {
        synchronized (mMutex) {
            return !contains(element) && super.addImpl(element);
        }
    }

    private Set<E> toLinkedSet() {
        synchronized (mMutex) {
            Set<E> set = new LinkedHashSet<>();

            for (Entry<E> e : mBackingList) {
                E element = e != null ? e.get() : null;
                if (element != null) {
                    set.add(element);
                }
            }

            return set;
        }
    }

    /**
     * Returns an iterator containing the elements of this collection.
     *
     * @return an iterator over the elements of this collection.
     */
    @Override
    public Iterator<E> iterator() {
        // Iterates a copy, so the iterator's remove() does not change this set.
        return toLinkedSet().iterator();
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    @Override
    public int size() {
        return toLinkedSet().size();
    }

    /**
     * Returns all objects of this collection.
     *
     * @return all objects of this collection.
     */
    @Override
    public Object[] toArray() {
        return toLinkedSet().toArray();
    }

    /**
     * Returns all elements of this collection.
     *
     * @param contents the array.
     * @return all elements of this collection.
     */
    @Override
    public <T> T[] toArray(T[] contents) {
        return toLinkedSet().toArray(contents);
    }

    /**
     * Compares this set with the given object using the element-based Set contract.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Set)) {
            return false;
        }
        return toLinkedSet().equals(object);
    }

    /**
     * Returns the hash code of the current elements, as defined by the Set contract.
     */
    @Override
    public int hashCode() {
        return toLinkedSet().hashCode();
    }

    /**
     * Returns a string containing a concise, human-readable description of this collection.
     */
    @Override
    public String toString() {
        return toLinkedSet().toString();
    }

}
