/*
 * Checks computeLevenshteinDistance on equal words, one substitution, one insertion, a three-edit
 * pair and an empty string.
 */
package com.lanrevio.ninetyfour.percent.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevenshteinDistanceTest {

    @Test
    public void countsTheEditsBetweenTwoWords() {
        assertEquals(0, LevenshteinDistance.computeLevenshteinDistance("banana", "banana"));
        assertEquals(1, LevenshteinDistance.computeLevenshteinDistance("banana", "banane"));
        assertEquals(1, LevenshteinDistance.computeLevenshteinDistance("banana", "bananas"));
        // k to s, e to i, then insert g: three edits.
        assertEquals(3, LevenshteinDistance.computeLevenshteinDistance("kitten", "sitting"));
        assertEquals(4, LevenshteinDistance.computeLevenshteinDistance("", "soup"));
    }
}
