package com.gardenor.analytics.ga;

/**
 * An event or timing category, for the tag builders that take one.
 */
public class Category {

    public final String categoryName;

    public Category(String categoryName) {
        this.categoryName = categoryName;
    }
}
