/*
 * Holds attribute id arrays, one per custom view name. Each array lists its ids in ascending
 * order.
 */
package com.lanrevio.ninetyfour.percent;

public final class R$styleable {
    public static final int[] AnswerGridView = { 2130969362 };
    public static final int[] CircleImageView = { 2130968690, 2130968691 };
    public static final int[] CountDownView = { 2130968885 };
    public static final int[] ProgressPercentView = { 2130968781, 2130968782, 2130968811, 2130968828, 2130968834 };
    /**
     * StoreItem has the longest array, at nine ids. AnswerGridView and CountDownView hold one
     * each.
     */
    public static final int[] StoreItem = { 2130968710, 2130968717, 2130968722, 2130968725, 2130969056, 2130969064, 2130969431, 2130969698, 2130969700 };
}
