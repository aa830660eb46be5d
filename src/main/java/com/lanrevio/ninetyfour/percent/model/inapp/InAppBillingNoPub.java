/*
 * Describes a purchasable item whose product id goes to the superclass, keeping a coin amount and
 * a drawable resource id. It answers the base type's title, drawable and promote-text queries.
 */
package com.lanrevio.ninetyfour.percent.model.inapp;

import android.content.Context;

public class InAppBillingNoPub extends InAppBillingItem {

    //region Member variables

    private int mPromoteStrRes;
    private int mCoinsAmount;
    private int mDrawable;

    //endregion

    //region Constructor

    public InAppBillingNoPub(String productId, int coinsAmount, int drawable) {
        super(productId);
        mCoinsAmount = coinsAmount;
        mDrawable = drawable;
        // Zero stands for "no promote text resource".
        mPromoteStrRes = 0;
    }

    //endregion

    //region Getter

    @Override
    public String getTitle(Context context) {
        // The title is a fixed literal, so the Context argument is not read.
        return "Stop pub";
    }

    @Override
    public int getDrawable() {
        return mDrawable;
    }

    @Override
    public String getPromoteStr(Context context) {
        // The zero check avoids resolving an invalid resource id, giving an empty string instead.
        if (mPromoteStrRes == 0) {
            return "";
        } else {
            return context.getString(mPromoteStrRes);
        }
    }

    //endregion
}
