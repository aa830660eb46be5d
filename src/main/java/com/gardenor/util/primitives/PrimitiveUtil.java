package com.gardenor.util.primitives;

public class PrimitiveUtil {

    /**
     * Negative, zero or positive as x is less than, equal to or greater than y.
     */
    public static int compare(int x, int y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
