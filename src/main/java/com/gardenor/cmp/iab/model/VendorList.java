package com.gardenor.cmp.iab.model;

import java.util.List;

/**
 * The IAB global vendor list (assets/vendorlist.json), read with Moshi.
 */
public class VendorList {
    public List<Vendor> vendors;
}
