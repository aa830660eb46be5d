/*
 * Binds the answer cells of the tutorial grid, which holds only the first three answers keyed by
 * id. For each cell it reuses or creates a holder stored in the view's tag, then derives colors,
 * circle size, stroke width and corner radius from the answer's found state, its cell size and the
 * grid height divided by nbLines. The progress circle is drawn at its final percent with no
 * animation time. Found answers get a text label whose placement depends on whether the cell is
 * TwoByOne. Unfound answers show no text.
 */
package com.lanrevio.ninetyfour.percent.onboarding

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.ColorUtils
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.ProgressPercentView
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantMediumCondensed
import com.lanrevio.ninetyfour.percent.customview.answer.AbstractAnswerGridView
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.gardenor.kutil.compat.removeRuleCompat
import com.gardenor.kutil.view.setLeftMargin
import com.gardenor.kutil.view.setTopMargin

class TutorialAnswerGridView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : AbstractAnswerGridView(context, attrs, defStyleAttr) {

    // Only the first three answers are shown in the tutorial grid
    override fun setAnswers(answers: List<AnswerPrimary>) {
        // The answers must hold at least three items, or subList throws IndexOutOfBoundsException;
        // a duplicate id among them keeps only the later answer.
        val longSparse = LongSparseArray<AnswerPrimary>()
        answers.subList(0, 3).forEach { longSparse.put(it.id, it) }
        this.answers = longSparse
    }

    override fun bindAnswerView(cellView: View, answer: AnswerPrimary, constraintHeight: Int) {
        // Setup ViewHolder
        val viewHolder =
            cellView.getTag(R.id.grid_answer_tag) as? AnswerViewHolder ?: AnswerViewHolder(cellView)
                .also { cellView.setTag(R.id.grid_answer_tag, it) }

        // Found answers use the theme color on a white background, while unfound ones are white on
        // their cellColor.
        val textColor = if (answer.isDisplayFind) answer.themeColor else Color.WHITE
        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.setColorText(textColor)
        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.setColorProgressCircle(textColor)
        // An alpha of 64 out of 255 gives the background ring about 25% opacity of the text color.
        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.setColorAlphaCircle(
            ColorUtils.setAlphaComponent(
                textColor,
                64
            )
        )
        val circleDiameter = answer.cellSize.getCircleDiameter(constraintHeight, nbLines)
        // Radius and stroke are fractions of the diameter, chosen by found state and by whether a
        // synonym is shown; for example, a diameter of 100 and a factor of 0.4 give a radius of
        // 40.
        val radiusFactor =
            answer.cellSize.getCircleRadiusFactor(
                answer.isDisplayFind,
                answer.synonymousToDisplay != null
            )
        val circleRadiusProgress = circleDiameter * radiusFactor

        val strokeWidthFactor =
            answer.cellSize.getCircleStrokeWidthFactor(
                answer.isDisplayFind,
                answer.synonymousToDisplay != null
            )
        val strokeWidth = circleDiameter * strokeWidthFactor

        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.setCircleRadiusProgress(circleRadiusProgress)
        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.setStrokeWidth(strokeWidth)
        viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.apply {
            finalPercent = answer.percent
            // A zero duration makes startAnimation jump straight to finalPercent.
            setDuration(0)
            startAnimation()
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift with
        // joker use.
        viewHolder.containerView.findViewById<ImageView>(R.id.iv_joker_used)!!.visibility =
            if (answer.isUsedJoker) View.VISIBLE else View.INVISIBLE

        // set background
        viewHolder.containerView.background = GradientDrawable().apply {
            // The corner radius is 8.3% of one row's height; for example, a height of 1200 over 4
            // lines gives 300 per row and a radius of about 24.9 px.
            cornerRadius = constraintHeight.toFloat() / nbLines * 0.083F
            setColor(if (answer.isDisplayFind) Color.WHITE else answer.cellColor)
        }

        // A synonym goes on a second line in parentheses, so "Cat" with synonym "Kitten" becomes
        // "Cat\n(Kitten)".
        val answerText =
            answer.synonymousToDisplay?.let { "${answer.answer}\n($it)" } ?: answer.answer

        viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!.apply {
            text = answerText
        }

        viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!.apply {
            text = answerText
        }

        // display find
        if (answer.isDisplayFind) {
            // TwoByOne cells place the text beside a vertically centered circle, and other sizes
            // place it below a horizontally centered circle; the opposite rule is removed so a
            // layout left by an earlier bind of the same view does not linger.
            val (textViewToDisplay, textViewToRemove) = if (answer.cellSize == AnswerPrimary.CellSize.TwoByOne) {
                viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!.let {
                    // The gap is 10% of the circle diameter, so a diameter of 200 gives 20 px.
                    it.setLeftMargin((circleDiameter * 0.1F).toInt())
                    viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.apply {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.CENTER_VERTICAL)
                        params.removeRuleCompat(RelativeLayout.CENTER_HORIZONTAL)
                        layoutParams = params
                    }
                    it to viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!
                }
            } else {
                viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!.let {
                    it.setTopMargin((circleDiameter * 0.03F).toInt())
                    viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.apply {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                        params.removeRuleCompat(RelativeLayout.CENTER_VERTICAL)
                        layoutParams = params
                    }
                    it to viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!
                }
            }
            // GONE removes the unused label from layout entirely.
            textViewToRemove.visibility = View.GONE
            textViewToDisplay.apply {
                visibility = View.VISIBLE
                setTextColor(answer.themeColor)
                // The label is sized in pixels at 85% of the progress view's text size.
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    viewHolder.containerView.findViewById<ProgressPercentView>(R.id.progress_percent_view)!!.textSize * 0.85F
                )
            }
        } else {
            viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer)!!.visibility = View.GONE
            viewHolder.containerView.findViewById<TextViewBryantMediumCondensed>(R.id.tv_answer_horizontal)!!.visibility = View.GONE
        }
    }
}
