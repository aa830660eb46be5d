package com.gardenor.cmp.iab.model;

import java.util.List;

/**
 * A vendor of the IAB global vendor list (assets/vendorlist.json), read with Moshi.
 */
public class Vendor {
    public int id;
    public String name;
    public List<Integer> purposeIds;
    public String policyUrl;
}
