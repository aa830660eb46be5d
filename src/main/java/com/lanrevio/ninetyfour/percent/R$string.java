/*
 * Holds no members, and its private constructor blocks instances.
 */
package com.lanrevio.ninetyfour.percent;

public final class R$string {
    private R$string() {}
}
