/*
 * A packing-tree rectangle that, once used, splits into free regions below it and to its right.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

internal data class Node(val x: Int, val y: Int, val w: Int, val h: Int, var used:Boolean = false, var down: Node? = null, var right: Node? = null)
