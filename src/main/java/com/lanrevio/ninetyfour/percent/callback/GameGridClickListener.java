/*
 * Callback receiving a grid item's position on a tap or a long press.
 */
package com.lanrevio.ninetyfour.percent.callback;

public interface GameGridClickListener {

    void onItemClick(int position);

    void onItemLongClick(int position);
}
