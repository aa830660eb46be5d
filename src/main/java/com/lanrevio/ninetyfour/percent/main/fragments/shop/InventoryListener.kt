/*
 * Receives the store inventory after each successful inventory query.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.shop

import com.lanrevio.ninetyfour.percent.inapp.Inventory

interface InventoryListener {
    fun onInventoryReceived(inventory: Inventory)
}
