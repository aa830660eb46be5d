package com.lanrevio.ninetyfour.percent.customview.answer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.model.AnswerPrimary
import com.gardenor.kutil.memory.weakRef
import com.gardenor.kutil.screen.getScreenWidth
import com.gardenor.kutil.thread.postDelayed
import com.gardenor.kutil.view.setWidth
import java.util.ArrayDeque
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

class AnswerHorizontalScrollView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : HorizontalScrollView(context, attrs, defStyleAttr), AbstractAnswerGridView.OnClickListener, AbstractAnswerGridView.OnFindAnimationListener {

  interface OnScrollListener {
    fun onAnswerHorizontalScrollStarted()
    fun onAnswerHorizontalScrollChanged(scrollX: Int)
    fun onAnswerHorizontalScrollEnded()
  }

  interface OnClickListener {
    fun onHeaderClick()
    fun onHeaderLongClick()
    fun onGridClick(answer: AnswerPrimary)
  }

  // Held through weakRef delegates, so these listeners are not kept alive by this view; each may
  // read back as null, and every call on them is null-safe.
  var scrollListener by weakRef<OnScrollListener>()
  var clickListener by weakRef<OnClickListener>()
  var findAnimationListener by weakRef<AbstractAnswerGridView.OnFindAnimationListener>()

  var gridView: AbstractAnswerGridView? = null

  private var answerScrollHeader: View? = null
  private var answerScrollNativeContainer: AnswerNativeContainer? = null
  private var answerScrollFooter: View? = null
  // Answer id whose find animation waits until checkScrollStop sees the scroll settle; cleared
  // once it is played or when the target is already visible.
  private var toAnimateAfterScroll: Long? = null
  private var lastScrollX = 0
  private var scrolling = false
  // Set while one find animation runs; cleared only in onFindAnimationFinished, so any
  // animateOnFind calls made in between go to animQueue.
  private val animationRunning = AtomicBoolean(false)
  private val animQueue: Queue<Long> = ArrayDeque()

  override fun onViewAdded(child: View) {
    super.onViewAdded(child)
    // Runs for every added child, so the child views are looked up again each time and stay null
    // until their ids exist in the hierarchy.
    gridView = findViewById(R.id.answer_scroll_grid) as AbstractAnswerGridView?
    answerScrollHeader = findViewById(R.id.answer_scroll_header)
    answerScrollNativeContainer = findViewById(R.id.answer_scroll_native_container) as AnswerNativeContainer?
    answerScrollFooter = findViewById(R.id.answer_scroll_footer)
    if (child is ViewGroup && !isInEditMode) {
      answerScrollHeader?.setWidth(context.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.spacing_large))
      answerScrollHeader?.setOnClickListener { clickListener?.onHeaderClick() }
      answerScrollHeader?.setOnLongClickListener {
        clickListener?.onHeaderLongClick()
        // Returning false leaves the long press unconsumed.
        false
      }
      gridView?.clickListener = this
      gridView?.findAnimationListener = this
      // Falls back to 3 lines when no grid view was found.
      answerScrollNativeContainer?.nbAnswerLines = gridView?.nbLines ?: 3
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    if (h != oldh && h > 0) {
      // Example: h = 500 gives margin 15, so the footer becomes spacing_large minus 15 px wide and
      // the native container gets 15 px padding on every side except the right.
      val margin = (h * 0.03f).toInt()
      answerScrollFooter?.setWidth(resources.getDimensionPixelOffset(R.dimen.spacing_large) - margin)
      answerScrollNativeContainer?.setPadding(margin, margin, 0, margin)
    }
  }

  override fun onItemClick(answer: AnswerPrimary) {
    clickListener?.onGridClick(answer)
  }

  fun setAnswers(answers: List<AnswerPrimary>) = gridView?.setAnswers(answers)

  fun setNativeAd(o: Any?) = answerScrollNativeContainer?.setNativeAd(o)

  // Re-checks every 100 ms until the scroll position stops changing.
  private fun checkScrollStop(scrollX: Int) {
    // Captures the position before the delayed re-check. The first call comes from onScrollChanged
    // before lastScrollX is updated, so it always reschedules. Scrolling ends only when
    // lastScrollX is unchanged over one 100 ms interval.
    val lastScroll = lastScrollX
    if (lastScroll == scrollX) {
      scrollListener?.onAnswerHorizontalScrollEnded()
      scrolling = false
      toAnimateAfterScroll?.let { answerId ->
        gridView?.animateOnFind(answerId)
        toAnimateAfterScroll = null
      }
    } else {
      postDelayed(100L) { checkScrollStop(lastScroll) }
    }
  }

  override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
    super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
    // Started fires once per gesture, guarded by scrolling; changed fires for each new x.
    if (scrollX != lastScrollX) {
      if (!scrolling) {
        scrollListener?.onAnswerHorizontalScrollStarted()
        scrolling = true
        checkScrollStop(scrollX)
      }
      scrollListener?.onAnswerHorizontalScrollChanged(scrollX)
    }
    lastScrollX = scrollX
  }

  // Adds the left offsets of each ancestor until it reaches this scroll view, giving the x of the
  // view inside the scrolled content.
  private fun getLeftX(view: View): Int {
    val parent = view.parent
    return when {
      parent == this -> view.left
      parent is View -> getLeftX(parent) + view.left
      else -> 0
    }
  }

  private fun smoothScrollToAnswerView(answerId: Long) {
    gridView?.getAnswerView(answerId)?.let { view ->
      val x = getLeftX(view) + view.width / 2
      // Centers the answer on screen: left 1000 and width 200 on a 1080 px screen give x = 1100
      // and a scroll target of 560.
      smoothScrollTo(x - context.getScreenWidth() / 2, 0)
    }
  }

  private fun isAnswerViewVisible(answerId: Long): Boolean {
    gridView?.getAnswerView(answerId)?.let { view ->
      val pos = intArrayOf(0, 0)
      view.getLocationOnScreen(pos)
      // Both edges are tested against the screen bounds.
      return pos[0] >= 0 && pos[0] + view.width <= context.getScreenWidth()
    }
    // No answer view for the id counts as not visible.
    return false
  }

  // Handles one answer at a time. If the answer is on screen, it animates at once. Otherwise it
  // scrolls there first and checkScrollStop plays the animation after the scroll stops.
  fun animateOnFind(answerId: Long) {
    if (animationRunning.get()) {
      animQueue.add(answerId)
    } else {
      animationRunning.set(true)
      if (isAnswerViewVisible(answerId)) {
        toAnimateAfterScroll = null
        gridView?.animateOnFind(answerId)
      } else {
        toAnimateAfterScroll = answerId
        smoothScrollToAnswerView(answerId)
      }
    }
  }

  override fun onFindAnimationFinished() {
    animationRunning.set(false)
    // The outer listener hears about a finish only once the queue is drained; otherwise the next
    // queued id starts.
    if (animQueue.isEmpty()) {
      findAnimationListener?.onFindAnimationFinished()
    } else {
      animateOnFind(animQueue.poll())
    }
  }
}
