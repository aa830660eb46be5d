/*
 * Holds one debug menu entry, pairing a type from the enum below with a display title; the
 * constructor sets both and they are only read afterwards.
 */
package com.lanrevio.ninetyfour.percent.debug.model;

/**
 * With no equals override, two entries are equal only when they are the same instance.
 */
public class DebugMenuItem {

    public enum TypeDebutMenuItem {
        TYPE_EXPORT_DATABASE, TYPE_CHECK_DATA, TYPE_MANAGE_COINS, TYPE_MANAGE_LEVELS
    }

    /**
     * Type du menu item
     */
    private TypeDebutMenuItem mType;

    /**
     * Titre du menu item
     */
    private String mTitle;

    public DebugMenuItem(TypeDebutMenuItem type, String title) {
        mType = type;
        mTitle = title;
    }

    public TypeDebutMenuItem getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }
}
