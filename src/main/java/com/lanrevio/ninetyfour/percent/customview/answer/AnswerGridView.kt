/*
 * Places answer cells as rectangles on a grid with nbLines rows and columns, and styles each cell.
 * setAnswers stores the answers by id. It then posts a pass that runs under layoutLock: it clears
 * the children, sorts the answers by descending cellSize, asks the packer for cell-unit
 * rectangles, inflates and binds one view per answer, and turns the rectangles into pixel sizes
 * and margins. onSizeChanged repeats the bind and sizing steps under the same lock.
 * answerPositions and answerViews are shared by id, so positions must exist before
 * setupLayoutParams reads them.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.GestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.ColorUtils
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantMediumCondensed
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.gardenor.kutil.compat.generateViewIdCompat
import com.gardenor.kutil.view.setLeftMargin
import kotlin.concurrent.withLock

class AnswerGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractAnswerGridView(context, attrs, defStyleAttr) {

    /**
     * Cell-unit rectangle for each answer id. Each packer fit replaces the whole map, and
     * setupLayoutParams expects an entry for every id in answerViews.
     */
    private var answerPositions = LongSparseArray<Rect>()
    private val packer = Packer(nbLines)
    /**
     * One tap handler serves every cell; its view is reassigned on each touch, so detector
     * callbacks refer to the cell touched last.
     */
    private val gestureSingleTap = Packer.GestureSingleTap(null)
    private val gestureDetector = GestureDetector(context, gestureSingleTap)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The grid size in pixels is taken from the height. A change to zero height is ignored,
        // which keeps a stale layout rather than building zero-sized cells.
        if (h != oldh && h > 0) {
            layoutLock.withLock {
                for (i in 0 until answerViews.size()) {
                    val answerView = answerViews.valueAt(i)
                    val answer = answerView.getTag(R.id.tag_answer) as AnswerPrimary
                    // Rebinding is needed because the circle size, stroke and corner radius all
                    // scale with gridSize.
                    bindAnswerView(answerView, answer, h)
                }
                setupLayoutParams(h)
            }
        }
    }

    override fun setAnswers(answers: List<AnswerPrimary>) {
        // The answers are keyed by id, so a later answer with the same id replaces an earlier one
        // in this map.
        val answersToDisplay = LongSparseArray<AnswerPrimary>()
        answers.forEach { answer ->
            answersToDisplay.put(answer.id, answer)
        }
        this.answers = answersToDisplay
        if (!isInEditMode) {
            // The build is deferred to a later turn of the message loop, so height is read then,
            // not at call time. In edit mode only the answers field is set and no views are built.
            post {
                layoutLock.withLock {
                    val gridSize = height
                    removeAllViews()
                    // This sorts the parameter list, not the id map, so the packer receives the
                    // largest cellSize first.
                    val sortedAnswers = answers.sortedByDescending { it.cellSize }
                    computePositions(sortedAnswers)
                    createAndBindViews(gridSize)
                    setupLayoutParams(gridSize)
                }
            }
        }
    }

    private fun createAndBindViews(gridSize: Int) {
        // LongSparseArray keeps keys sorted, so views are added in ascending answer id order, not
        // in packing order.
        answerViews.clear()
        for (i in 0 until answers.size()) {
            val answerId = answers.keyAt(i)
            val answer = answers.valueAt(i)
            val answerView = inflater.inflate(R.layout.item_answer_game, this, false)
            answerView.id = generateViewIdCompat()
            answerView.setTag(R.id.tag_answer, answer)
            answerView.setOnClickListener {
                clickListener?.onItemClick(answer)
            }
            answerViews.put(answerId, answerView)
            addView(answerView)
            bindAnswerView(answerView, answer, gridSize)
        }
    }

    private fun setupLayoutParams(gridSize: Int) {
        // Example: gridSize 1000 and nbLines 4 give margin 30 and cellSize (1000 - 5*30)/4 = 212.
        // A rect 2 cells wide starting at column 1 gives width 2*212 + 30 = 454 and leftMargin
        // 1*242 + 30 = 272.
        val margin = (0.03f * gridSize).toInt()
        val cellSize = (gridSize - (nbLines + 1) * margin) / nbLines
        for (i in 0 until answerViews.size()) {
            val answerId = answerViews.keyAt(i)
            val answerView = answerViews.valueAt(i)
            // An entry from the latest fit must exist for every id in answerViews.
            val rect = answerPositions.get(answerId)
            val viewWidth = cellSize * rect.width() + (rect.width() - 1) * margin
            val viewHeight = cellSize * rect.height() + (rect.height() - 1) * margin
            val layoutParams = FrameLayout.LayoutParams(viewWidth, viewHeight)
            layoutParams.leftMargin = rect.left * (cellSize + margin) + margin
            layoutParams.topMargin = rect.top * (cellSize + margin) + margin
            answerView.layoutParams = layoutParams
        }
    }

    private fun computePositions(answers: List<AnswerPrimary>) {
        answerPositions = packer.fit(answers)
    }

    override fun bindAnswerView(
        cellView: View,
        answer: AnswerPrimary,
        gridSize: Int
    ) {
        // The holder is cached in a view tag, so rebinding after a resize reuses it instead of
        // creating a new one.
        val holder = cellView.getTag(R.id.tag_holder) as? AnswerViewHolder ?: run {
            val newHolder = AnswerViewHolder(cellView)
            cellView.setTag(R.id.tag_holder, newHolder)
            newHolder
        }
        // A found answer draws in its theme color on a white background. An unfound one draws in
        // white on its cellColor.
        val themeColor = if (answer.isDisplayFind) answer.themeColor else Color.WHITE
        holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!
            .apply {
                setColorText(themeColor)
                setColorProgressCircle(themeColor)
                // An alpha of 64 out of 255 gives the background circle roughly quarter opacity.
                setColorAlphaCircle(ColorUtils.setAlphaComponent(themeColor, 64))
            }
        val layoutSize = answer.cellSize
        val circleDiameter = layoutSize.getCircleDiameter(gridSize, nbLines)
        val circleRadius =
            layoutSize.getCircleRadiusFactor(
                answer.isDisplayFind,
                answer.synonymousToDisplay != null
            ) * circleDiameter
        val circleStrokeWidth = layoutSize.getCircleStrokeWidthFactor(
            answer.isDisplayFind,
            answer.synonymousToDisplay != null
        ) * circleDiameter
        holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!
            .apply {
                setCircleRadiusProgress(circleRadius)
                setStrokeWidth(circleStrokeWidth)
                finalPercent = answer.percent
                setDuration(0L)
                startAnimation()
            }
        holder.containerView.findViewById<ImageView>(R.id.iv_joker_used)!!.visibility =
            if (answer.isUsedJoker) View.VISIBLE else View.INVISIBLE
        holder.containerView.background = GradientDrawable().apply {
            // The corner radius is 8.3% of one nominal cell pitch; e.g. 1000/4 * 0.083 = 20.75 px.
            cornerRadius = gridSize.toFloat() / nbLines * 0.083f
            setColor(if (answer.isDisplayFind) Color.WHITE else answer.cellColor)
        }
        // Returning false lets the event continue to the click listener set in createAndBindViews,
        // so the detector only observes touches.
        holder.containerView.setOnTouchListener { v, event ->
            gestureSingleTap.view = v
            gestureDetector.onTouchEvent(event)
            false
        }
        // A synonym, when present, goes on a second line in parentheses.
        val text =
            if (answer.synonymousToDisplay != null) "${answer.answer}\n(${answer.synonymousToDisplay})" else answer.answer
        holder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!.text =
            text
        holder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!.text =
            text
        if (answer.isDisplayFind) {
            val tvAnswerLarge: TextView
            val tvAnswerSmall: TextView
            // TwoByOne cells show the horizontal label and drop the circle's END constraint. All
            // other sizes show the stacked label and drop its BOTTOM constraint.
            if (answer.cellSize == AnswerPrimary.CellSize.TwoByOne) {
                tvAnswerLarge = holder.containerView.findViewById(R.id.tv_answer_horizontal)!!
                tvAnswerSmall = holder.containerView.findViewById(R.id.tv_answer)!!
                tvAnswerLarge.setLeftMargin((circleDiameter * 0.1f).toInt())
                // clone copies the layout's current constraints, so edits from earlier binds of
                // the same view stay in place unless this one overrides them.
                val constraintSet = ConstraintSet()
                constraintSet.clone(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
                constraintSet.clear(
                    holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.id,
                    ConstraintSet.END
                )
                constraintSet.applyTo(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
            } else {
                tvAnswerLarge = holder.containerView.findViewById(R.id.tv_answer)!!
                tvAnswerSmall = holder.containerView.findViewById(R.id.tv_answer_horizontal)!!
                val constraintSet = ConstraintSet()
                constraintSet.clone(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
                constraintSet.clear(
                    holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.id,
                    ConstraintSet.BOTTOM
                )
                constraintSet.applyTo(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
            }
            tvAnswerSmall.visibility = View.GONE
            tvAnswerLarge.visibility = View.VISIBLE
            tvAnswerLarge.setTextColor(answer.themeColor)
            // The label is sized in pixels to 85% of the progress view's text size, so it tracks
            // the circle scale.
            tvAnswerLarge.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                0.85f * holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.textSize
            )
        } else {
            // Unfound answers hide both labels and pin the circle's bottom to the parent, leaving
            // only the progress visible.
            holder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!.visibility =
                View.GONE
            holder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!.visibility =
                View.GONE
            val constraintSet = ConstraintSet()
            constraintSet.clone(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
            // The 8 margin passed to connect is in pixels, not dp.
            constraintSet.connect(
                holder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                8
            )
            constraintSet.applyTo(holder.containerView.findViewById<ConstraintLayout>(R.id.ll_answer)!!)
        }
    }
}
