/*
 * Grid entry that only marks the header, by setting TYPE_ITEM_HEADER.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

public class GridGameHeaderItem extends GridGameItem {

    public GridGameHeaderItem() {
        this.mType = TYPE_ITEM_HEADER;
    }
}
