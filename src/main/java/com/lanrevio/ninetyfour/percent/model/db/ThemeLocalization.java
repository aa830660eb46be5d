/*
 * Pairs a theme id with a localization id. The constructor stores both longs unchecked, and the
 * class exposes them only through getters, so the pair never changes after the instance is built.
 */
package com.lanrevio.ninetyfour.percent.model.db;

@SuppressWarnings("unused")
public class ThemeLocalization {

    //region Member variables

    private long mIdTheme;
    private long mIdLocalization;

    //endregion

    //region Constructor

    public ThemeLocalization (long idTheme, long idLocalization) {
        mIdTheme = idTheme;
        mIdLocalization = idLocalization;
    }

    //endregion

    //region Getter

    public long getIdTheme() {
        return mIdTheme;
    }

    public long getIdLocalization() {
        return mIdLocalization;
    }

    //endregion

}
