/*
 * Lets an owner judge an IAB setup result; returning true lets inventory queries proceed.
 */
package com.lanrevio.ninetyfour.percent.inapp

interface IabHelperOwner {
    fun onIabStartSetupCompleted(result: IabResult): Boolean
}
