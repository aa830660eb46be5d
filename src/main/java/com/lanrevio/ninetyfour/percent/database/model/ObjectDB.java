package com.lanrevio.ninetyfour.percent.database.model;

import android.content.Context;

import java.util.List;

/**
 * A table whose rows are written from a list of model objects.
 *
 * @param <T> the model class of one row
 */
public interface ObjectDB<T> {

    /**
     * Inserts one row per object through the content provider.
     *
     * @return the number of rows inserted
     */
    int insertList(Context ctx, List<T> list);
}
