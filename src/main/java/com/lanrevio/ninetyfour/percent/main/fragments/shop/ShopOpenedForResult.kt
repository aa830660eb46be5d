/*
 * Single-method interface with no parameters and no return value.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

interface ShopOpenedForResult {
    fun setShopResult()
}
