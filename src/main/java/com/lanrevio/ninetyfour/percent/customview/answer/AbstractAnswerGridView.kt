/*
 * Base FrameLayout for a grid of answer cells, where subclasses build and bind one view per answer
 * through setAnswers and bindAnswerView and keep them in answerViews keyed by answer id.
 * animateOnFind plays a shake or a flip on a cell; requests that arrive while one is running wait
 * in a FIFO queue. Every animation end or cancel goes through onAnimationFinished, which starts
 * the next queued id or, once the queue is empty, notifies findAnimationListener. Saved state
 * stores the answers list, and restoring it calls setAnswers again to rebuild the cells.
 */
package com.lanrevio.ninetyfour.percent.customview.answer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.manager.SoundManager
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary.CellSize
import com.lanrevio.ninetyfour.percent.utils.extension.values
import com.gardenor.kutil.memory.weakRef
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlinx.android.extensions.LayoutContainer

abstract class AbstractAnswerGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    protected val layoutLock = ReentrantLock()
    protected val inflater = LayoutInflater.from(context)
    protected var answerViews = LongSparseArray<View>()
    protected var answers = LongSparseArray<AnswerPrimary>()
    /**
     * Defaults to 3 and can only be changed by the nbLines XML attribute read in init; the sizing
     * helpers divide by it.
     */
    var nbLines = 3
        private set
    var clickListener by weakRef<OnClickListener>()
    var findAnimationListener by weakRef<OnFindAnimationListener>()
    /**
     * Set true in each animation's onAnimationStart and cleared in onAnimationFinished;
     * animateOnFind reads it to decide whether to queue.
     */
    internal val animationRunning = AtomicBoolean(false)
    /**
     * Answer ids waiting for the running animation to end, played in arrival order.
     */
    private val animQueue: Queue<Long> = ArrayDeque()

    init {
        // The typed array is recycled right after the read, as the styled-attributes API requires.
        context.obtainStyledAttributes(attrs, R.styleable.AnswerGridView, defStyleAttr, 0).let {
            nbLines = it.getInteger(R.styleable.AnswerGridView_nbLines, nbLines)
            it.recycle()
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        // The answers are saved next to the superclass state so restoration can rebuild the grid
        // without the caller supplying them again.
        return SavedState(super.onSaveInstanceState()!!, answers.values.toList())
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            // Unwraps our own state before handing the rest to the superclass, then rebuilds the
            // cells from the saved answers.
            setAnswers(state.answers)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    fun getAnswerView(answerId: Long): View? = answerViews[answerId]

    fun refreshAnswerView(answerId: Long) {
        // Posted so that height is read after layout; the answer comes from the view's tag_answer
        // tag, and the cast throws if no view exists for the id.
        post {
            val constraintHeight = height
            (answerViews[answerId] as View).let { view ->
                val answer = view.getTag(R.id.tag_answer)
                bindAnswerView(view, answer as AnswerPrimary, constraintHeight)
            }
        }
    }

    abstract fun bindAnswerView(view: View, answer: AnswerPrimary, constraintHeight: Int)
    abstract fun setAnswers(answers: List<AnswerPrimary>)

    protected fun CellSize.getCircleDiameter(constraintHeight: Int, nLines: Int): Float {
        // Diameter scales with how many lines the cell spans. With height 1000 and nLines 3, a
        // one-line cell gives 1000*1*0.58/3 ≈ 193.3, and a two-line cell gives 1000*2*0.529/3 ≈
        // 352.7.
        return constraintHeight.toFloat() * lines * (if (lines == 1) 0.58f else 0.529f) / nLines
    }

    protected fun CellSize.getCircleRadiusFactor(find: Boolean, landscape: Boolean): Float {
        // Cells not yet found use 0.5 whatever their size; found cells use a smaller factor that
        // depends on size and, except TwoByOne, on orientation.
        return if (!find) 0.5F else when (this) {
            CellSize.ThreeByTwo -> if (landscape) 0.32F else 0.37F
            CellSize.TwoByTwo -> if (landscape) 0.35F else 0.4F
            CellSize.TwoByOne -> 0.425F
            CellSize.OneByOne -> if (landscape) 0.275F else 0.375F
        }
    }

    protected fun CellSize.getCircleStrokeWidthFactor(find: Boolean, landscape: Boolean): Float {
        // Stroke factors follow the same split as the radius: a fixed value for unfound cells, and
        // for found cells a value by size and orientation, except TwoByOne, which ignores
        // orientation.
        return when (this) {
            CellSize.ThreeByTwo -> if (!find) 0.09F else if (landscape) 0.0558F else 0.0648F
            CellSize.TwoByTwo -> if (!find) 0.09F else if (landscape) 0.0612F else 0.0702F
            CellSize.TwoByOne -> if (find) 0.07505F else 0.095F
            CellSize.OneByOne -> if (!find) 0.095F else if (landscape) 0.04655F else 0.0655F
        }
    }

    interface OnClickListener {
        fun onItemClick(answer: AnswerPrimary)
    }

    /**
     * The flag is cleared before polling, so the next animateOnFind call runs at once instead of
     * being queued behind itself.
     */
    internal fun onAnimationFinished() {
        animationRunning.set(false)
        if (animQueue.isEmpty()) findAnimationListener?.onFindAnimationFinished()
        else animateOnFind(animQueue.poll())
    }

    /**
     * If an animation is running, the id is queued. If no view has this id, the call counts as an
     * animation that has already finished, so the queue keeps draining. Otherwise the cell shakes
     * if already found, or flips if not.
     */
    fun animateOnFind(answerId: Long) {
        if (animationRunning.get()) {
            animQueue.add(answerId)
        } else if (answerViews.indexOfKey(answerId) < 0) {
            onAnimationFinished()
        } else {
            answerViews[answerId]?.let { view ->
                val answer = view.getTag(R.id.tag_answer) as? AnswerPrimary ?: return
                if (answer.isDisplayFind) {
                    // Already found: shake the cell
                    ObjectAnimator.ofFloat(view, "translationX", 0f, height * 0.03f * 0.9f).apply {
                        duration = 75
                        repeatCount = 7
                        repeatMode = ObjectAnimator.REVERSE
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                animationRunning.set(true)
                                SoundManager.getInstance().playRumble()
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                onAnimationFinished()
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                onAnimationFinished()
                            }
                        })
                        start()
                    }
                } else {
                    // Not found yet: flip the cell and rebind it halfway through
                    view.pivotX = view.width / 2F
                    view.pivotY = view.height / 2F

                    // First half of the flip: after a 250 ms delay, the cell turns 250 ms to
                    // edge-on (90°) while shrinking to half size.
                    AnimatorSet().apply {
                        playTogether(
                            ObjectAnimator.ofFloat(view, "rotationY", 0f, 90f),
                            ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f),
                            ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f)
                        )
                        duration = 250
                        startDelay = 250
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                animationRunning.set(true)
                                SoundManager.getInstance().playCarteRetourne()
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Second half: the cell turns back from 90° to 0° and regrows to
                                // full size over 250 ms.
                                AnimatorSet().apply {
                                    playTogether(
                                        ObjectAnimator.ofFloat(view, "rotationY", 90f, 0f),
                                        ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f),
                                        ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f)
                                    )
                                    duration = 250
                                    addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationStart(animation: Animator) {
                                            // The rebind happens while the cell is edge-on, which
                                            // hides the content swap. Marking it found also makes
                                            // any later animateOnFind for this id shake instead of
                                            // flip.
                                            answer.isDisplayFind = true
                                            bindAnswerView(view, answer, height)
                                        }

                                        override fun onAnimationEnd(animation: Animator) {
                                            onAnimationFinished()
                                        }

                                        override fun onAnimationCancel(animation: Animator) {
                                            onAnimationFinished()
                                        }
                                    })
                                    start()
                                }
                            }
                        })
                        start()
                    }
                }
            }
        }
    }

    interface OnFindAnimationListener {
        fun onFindAnimationFinished()
    }

    class AnswerViewHolder(override val containerView: View) : LayoutContainer

    /**
     * Parcelable wrapper pairing the superclass state with the answers list.
     */
    private class SavedState(val superState: Parcelable, val answers: List<AnswerPrimary>) : Parcelable {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(superState, flags)
            // Field order here must match the read order in createFromParcel: superState first,
            // then the typed list.
            dest.writeTypedList(answers)
        }

        override fun describeContents(): Int = 0

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other is SavedState -> superState == other.superState && answers == other.answers
                else -> false
            }
        }

        /**
         * Combines both fields with multiplier 31, consistent with equals, which compares the same
         * two fields.
         */
        override fun hashCode(): Int = superState.hashCode() * 31 + answers.hashCode()

        override fun toString(): String = "SavedState(superState=$superState, answers=$answers)"

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                // The nested Parcelable is read with this class's loader, and both reads are
                // asserted non-null.
                override fun createFromParcel(source: Parcel) = SavedState(
                        source.readParcelable<Parcelable>(SavedState::class.java.classLoader)!!,
                        source.createTypedArrayList(AnswerPrimary.CREATOR)!!
                )
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }
}
