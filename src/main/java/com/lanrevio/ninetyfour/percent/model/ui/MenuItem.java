/*
 * Describes one menu row: its kind, its title, a drawable resource id and an optional string
 * value. The title, drawable and value can be changed after creation, but the kind is fixed by the
 * constructor.
 */
package com.lanrevio.ninetyfour.percent.model.ui;

public class MenuItem {

    public enum TypeMenuItem {
        TYPE_POLLS,
        TYPE_STORE,
        TYPE_LOCALIZATION,
        TYPE_FACEBOOK_LOGIN,
        TYPE_FACEBOOK_LOGOUT,
        TYPE_GPGS_LOGIN,
        TYPE_GPGS_LOGOUT,
        TYPE_GPGS_ACHIEVEMENT,
        TYPE_ACHIEVEMENTS,
        TYPE_SOUND_EFFECTS,
        TYPE_SOUND_MUSIC,
        TYPE_RATE_APP,
        TYPE_SHARE_APP,
        TYPE_CONTACT,
        TYPE_RESTORE_IN_APP_PURCHASE,
        TYPE_BECOME_PREMIUM,
        TYPE_NOTIFICATION
    }

    private String mTitle;
    private int mDrawableResource;
    private String mValue;
    private TypeMenuItem mType;

    public MenuItem(TypeMenuItem type, String title, int drawableResource) {
        mType = type;
        mTitle = title;
        mDrawableResource = drawableResource;
        // The three-argument form leaves the value null, so getValue returns null until setValue
        // is called.
        mValue = null;
    }

    /**
     * The parameter is named like the field, so the this qualifier is needed to assign the field
     * rather than the parameter itself.
     */
    public MenuItem(TypeMenuItem mType, String title, int drawableResource, String value) {
        this.mType = mType;
        mTitle = title;
        mDrawableResource = drawableResource;
        mValue = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDrawableResource() {
        return mDrawableResource;
    }

    public String getValue() {
        return mValue;
    }

    public TypeMenuItem getType() {
        return mType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDrawableResource(int drawableResource) {
        mDrawableResource = drawableResource;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
