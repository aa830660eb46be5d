/*
 * Static helpers for arrays, iterables and lists: emptiness checks, equality search, null removal,
 * last-element lookup, typed array copying, fixed-size partitioning, and list concatenation or
 * merging without duplicates. A null container is mostly treated as empty, though toArray returns
 * null and partition wraps null in a single-element list. The shared empty collection iterates
 * through an empty iterator chosen by SDK level.
 */
package com.gardenor.util.collection;

import android.annotation.TargetApi;
import android.os.Build;

import com.gardenor.util.primitives.ObjectUtil;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

public final class IterUtil {

    /**
     * Sentinel returned by indexOf when nothing matches; contains compares against it.
     */
    public static final int OBJECT_NOT_FOUND = -1;

    /**
     * Fallback empty iterator for SDKs below KitKat; next throws NoSuchElementException and remove
     * throws IllegalStateException since no element was ever returned.
     */
    private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {

        @Override
        public Object next() {
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new IllegalStateException();
        }

        @Override
        public boolean hasNext() {
            return false;
        }

    };

    /**
     * Shared empty collection: size 0 and an empty iterator, while add comes from
     * AbstractCollection, which throws UnsupportedOperationException.
     */
    private static final Collection<?> EMPTY_COLLECTION = new AbstractCollection<Object>() {

        @Override
        public Iterator<Object> iterator() {
            return emptyIterator();
        }

        @Override
        public int size() {
            return 0;
        }

    };

    private IterUtil() {
    }

    public static boolean isEmpty(Iterable<?> iterable) {
        // Asks for an iterator and tests for a first element, so it works for any Iterable, not
        // only collections.
        return iterable == null || !iterable.iterator().hasNext();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    @SuppressWarnings("unchecked")
    private static <T> Iterator<T> emptyIterator() {
        // Collections.emptyIterator exists from API 19, so older devices use the local fallback.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? emptyIteratorKK()
                : (Iterator<T>) emptyIteratorBase();
    }

    @TargetApi(19)
    private static <T> Iterator<T> emptyIteratorKK() {
        return Collections.emptyIterator();
    }

    private static <T> Iterator<T> emptyIteratorBase() {
        return (Iterator<T>) EMPTY_ITERATOR;
    }

    @SuppressWarnings("unchecked")
    public static <T> Collection<T> emptyCollection() {
        return (Collection<T>) EMPTY_COLLECTION;
    }

    /**
     * Linear scan with ObjectUtil.equals that returns the first matching index; a null array gives
     * OBJECT_NOT_FOUND.
     */
    public static <T> int indexOf(T[] array, T object) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (ObjectUtil.equals(array[i], object)) {
                    return i;
                }
            }
        }
        return OBJECT_NOT_FOUND;
    }

    public static <T> boolean contains(T[] array, T object) {
        return indexOf(array, object) != OBJECT_NOT_FOUND;
    }

    public static <T> void removeNulls(Iterable<T> iterable) {
        if (iterable != null) {
            // Removal goes through the iterator, so the iterable must support Iterator.remove.
            final Iterator<T> iterator = iterable.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
        }
    }

    public static <T> T getLast(Iterable<T> iterable) {
        if (iterable != null) {
            // RandomAccess lists read the last index directly; other iterables are walked to the
            // end.
            if (iterable instanceof List && iterable instanceof RandomAccess) {
                final List<T> list = (List<T>) iterable;
                return list.isEmpty() ? null : list.get(list.size() - 1);
            }
            T last = null;
            final Iterator<T> it = iterable.iterator();
            while (it.hasNext()) {
                last = it.next();
                // Returns as soon as the element just read is the last one, and an empty iterable
                // falls through to null. A null result is also what a null last element gives.
                if (!it.hasNext()) {
                    return last;
                }
            }
        }
        return null;
    }

    public static <S, T extends S> S[] toArray(Collection<T> collection, Class<S> clazz) {
        if (collection == null) {
            return null;
        }
        // Copies through Object[] into a new array whose component type is clazz, so the result
        // really is an S[]; for example, a List<Integer> with Number.class yields a Number[] of
        // the same length.
        final Object[] array = collection.toArray();
        final Object[] ret = (Object[]) Array.newInstance(clazz, array.length);
        for (int i = 0; i < array.length; i++) {
            ret[i] = array[i];
        }
        return (S[]) ret;
    }

    public static <T> List<List<T>> partition(List<T> list, int threshold) {
        // A threshold of zero or less, or at least the list size, means no split: the original
        // list comes back as the only batch. Otherwise, 7 items with threshold 3 give batches of
        // 3, 3 and 1.
        if (list == null || threshold <= 0 || threshold >= list.size()) {
            return Collections.singletonList(list);
        }
        final List<List<T>> batches = new ArrayList<>();
        List<T> current = new ArrayList<>();
        for (T item : list) {
            current.add(item);
            // Each full batch is a fresh ArrayList, so batches are independent of the input list,
            // except in the early return above.
            if (current.size() == threshold) {
                batches.add(current);
                current = new ArrayList<>();
            }
        }
        if (!current.isEmpty()) {
            batches.add(current);
        }
        return batches;
    }

    @SafeVarargs
    public static <T> List<T> concat(List<? extends T> list, List<? extends T> list2, List<? extends T>... lists) {
        // Keeps order and duplicates, and skips null lists.
        final List<T> concat = new ArrayList<>();
        if (list != null) {
            concat.addAll(list);
        }
        if (list2 != null) {
            concat.addAll(list2);
        }
        if (lists != null) {
            for (List<? extends T> otherList : lists) {
                if (otherList != null) {
                    concat.addAll(otherList);
                }
            }
        }
        return concat;
    }

    @SafeVarargs
    public static <T> List<T> merge(List<? extends T> list, List<? extends T> list2, List<? extends T>... lists) {
        // HashSet drops duplicates by equals and hashCode but loses input order, so the result
        // follows the set's iteration order.
        final Set<T> set = new HashSet<>();
        if (list != null) {
            set.addAll(list);
        }
        if (list2 != null) {
            set.addAll(list2);
        }
        if (lists != null) {
            for (List<? extends T> otherList : lists) {
                if (otherList != null) {
                    set.addAll(otherList);
                }
            }
        }
        return new ArrayList<>(set);
    }

}
