/*
 * Grid entry that only marks the footer, by setting TYPE_ITEM_FOOTER.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

public class GridGameFooterItem extends GridGameItem {

    public GridGameFooterItem() {
        this.mType = TYPE_ITEM_FOOTER;
    }
}
