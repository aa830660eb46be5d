/*
 * Holds a link between a theme level id and a localization id. The constructor stores both values
 * as given, without checks, and the getters only read them back, so an instance keeps its pair for
 * life.
 */
package com.lanrevio.ninetyfour.percent.model.db;

@SuppressWarnings("unused")
public class ThemeLevelLocalization {

    //region Member variables

    private long mIdThemeLevel;
    private long mIdLocalization;

    //endregion

    //region Constructor

    public ThemeLevelLocalization(long idThemeLevel, long idLocalization) {
        mIdThemeLevel = idThemeLevel;
        mIdLocalization = idLocalization;
    }

    //endregion

    //region Getter

    public long getIdThemeLevel() {
        return mIdThemeLevel;
    }

    public long getIdLocalization() {
        return mIdLocalization;
    }

    //endregion

}
