/*
 * Lays out answer cells on a grid with a fixed number of lines, using binary-tree bin packing, and
 * returns each answer's rectangle keyed by answer id. For each answer, fit searches the tree for a
 * free node; split claims that node, and growNode widens the tree to the right when nothing fits.
 * GestureSingleTap turns single taps into view clicks.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

import android.graphics.Rect
import android.util.LongSparseArray
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary

internal class Packer(private val lines:Int) {

    private lateinit var root : Node

    fun fit(answers: List<AnswerPrimary>):LongSparseArray<Rect> {

        if(answers.isEmpty()) {
            root = Node(0, 0, 0, lines)
            return LongSparseArray<Rect>()
        }

        // The tree starts as wide as the first answer's column count and spans every line.
        root = Node(0, 0, answers[0].getCellSize().columns, lines)

        // Find node for each answer and put result in array
        return LongSparseArray<Rect>(answers.size).apply {
            // Answers are placed in descending cell-size order.
            answers.sortedByDescending { it.getCellSize() }.forEach { answer ->
                val items = answer.getCellSize()
                val w = items.component1()
                val h = items.component2()
                var node = findNode(root, w, h)
                node = if(node != null) split(node, w, h) else growNode(w, h)

                // A null node means the block could not be placed, for example a height of 3 with
                // lines = 2, so that answer is left out of the result.
                node?.let {
                    put(answer.id, Rect(it.x, it.y, it.x + w, it.y + h))
                }
            }
        }
    }

    private fun findNode(root: Node, w: Int, h: Int): Node? =
            if (root.used)
                /**
                 * Used nodes are searched in their right region first, then in their down region.
                 */
                root.right?.let { findNode(it, w, h) } ?: root.down?.let { findNode(it, w, h) }
            else if (w <= root.w && h <= root.h)
                root
            else
                null

    private fun split(node: Node, w: Int, h: Int): Node {
        node.used = true
        // The space below spans the node's full width and the space to the right keeps the block's
        // height, so the two never overlap.
        node.down = Node(node.x, node.y + h, node.w, node.h - h)
        node.right = Node(node.x + w, node.y, node.w - w, h)
        return node
    }

    // Widens the root to the right so the block fits
    private fun growNode(w:Int, h: Int): Node? {
        var node : Node? = null
        root.run {
            // The new root is marked used, with the old tree as its down region and a new free
            // column of width w as its right region. With a root width of 3 and a 2×1 block, the
            // new root is 5 wide and the block lands at x = 3.
            val newRoot = Node(0, 0, w + root.w, root.h, true, root, Node(root.w, 0, w, root.h))
            node = findNode(newRoot, w, h)?.let {
                split(it, w, h)
            }
            this@Packer.root = newRoot
        }
        return node
    }

    class GestureSingleTap(var view:View?) : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Forwards the tap as a click; returning true consumes the event.
            view?.performClick()
            return true
        }
    }
}
