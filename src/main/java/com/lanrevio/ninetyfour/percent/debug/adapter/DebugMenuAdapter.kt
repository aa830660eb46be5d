/*
 * Declares an empty class whose only member is a nested OnClickListener interface that declares no
 * methods.
 */
package com.lanrevio.ninetyfour.percent.debug.adapter

class DebugMenuAdapter {
    interface OnClickListener {

    }
}
