/*
 * Supplies the levels RecyclerView with level tiles that alternate between left and right layouts,
 * preceded by at most one full-width header row. The header is the tutorial level when one is set,
 * otherwise the premium offer while premium can be bought and is not owned. A header shifts both
 * the left/right parity and the position-to-item index, so getItemViewType, getItemCount and
 * onBindViewHolder all depend on hasHeader. Each public mutator changes one piece of state and
 * then calls notifyDataSetChanged.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.levels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.model.Level
import com.lanrevio.ninetyfour.percent.model.tutorial.TutorialLevel
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.premium.PremiumManager

class LevelsAdapter(private val fragment: LevelsFragment, private var items: List<Level>, private val event: Event?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isLevelsDisabled = false

    private var tutorialLevel: TutorialLevel? = null
    /**
     * Both premium flags are read once at construction and afterwards change only through
     * onPremiumUnavailable and onPremiumBought.
     */
    private var canBuyPremium = isTutorialDoneOrNotNeeded()
    private var hasPremium = PremiumManager.isPremium()

    /**
     * There is at most one header row, since getItemCount adds a single slot whether the tutorial,
     * the premium offer or both apply.
     */
    val hasHeader: Boolean
        get() = tutorialLevel != null || canShowPremium

    private val canShowPremium: Boolean
        get() = canBuyPremium && !hasPremium

    /**
     * Returns ViewType codes. With a header, position 0 is the header and position 1 (odd) is the
     * first level, shown left. Without one, position 0 is the first level, also left, so items[0]
     * is always a left tile.
     */
    override fun getItemViewType(position: Int): Int {
        if (!hasHeader) {
            return if (position % 2 == 0) 1 else 2
        }

        // The tutorial is checked first, so it takes the header slot when premium could also be
        // shown.
        if (position == 0 && tutorialLevel != null) return 3
        if (position == 0 && canShowPremium) return 4

        // the header shifts the left/right alternation by one
        return if (position % 2 != 0) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = fragment.context

        return when (viewType) {
            ViewType.TUTORIAL_LEVEL -> {
                val view = inflateViewWithLayoutId(context, R.layout.item_home_tutorial_level_anim_1, parent)
                TutorialLevelViewHolder(view)
            }
            ViewType.PREMIUM_HOME -> {
                PremiumHomeViewHolder(parent.context)
            }
            ViewType.LEVEL_LEFT -> {
                val view = inflateViewWithLayoutId(context, R.layout.item_level_home_left, parent)
                LevelViewHolder(view, fragment, event)
            }
            else -> {
                val view = inflateViewWithLayoutId(context, R.layout.item_level_home_right, parent)
                LevelViewHolder(view, fragment, event)
            }
        }
    }

    private fun inflateViewWithLayoutId(context: Context?, layoutId: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(layoutId, parent, false)
    }

    override fun getItemCount() = if (hasHeader) items.size + 1 else items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TutorialLevelViewHolder -> tutorialLevel?.let { holder.bind(fragment.activity as AppCompatActivity, it) }
            is LevelViewHolder -> {
                // Undoes the header shift: with a header, position 1 reads items[0].
                val actualPosition = if (hasHeader) position - 1 else position
                val level = items[actualPosition]

                holder.bind(level, isLevelsDisabled)
            }
            is PremiumHomeViewHolder -> holder.bind(fragment)
        }
    }

    fun updateList(levelList: List<Level>) {
        items = levelList

        notifyDataSetChanged()
    }

    fun setTutorialLevel(level: TutorialLevel?) {
        // A tutorial level with no themes counts as none, so no tutorial header appears.
        tutorialLevel = if (level == null || level.themes.isEmpty()) null else level
        notifyDataSetChanged()
    }

    fun updateTutorialLevel(level: TutorialLevel?) {
        tutorialLevel = if (level == null || level.themes.isEmpty()) null else level
        notifyDataSetChanged()
    }

    fun removeTutorialLevel() {
        tutorialLevel = null
        // Removing the tutorial also re-enables levels switched off by disableLevels.
        isLevelsDisabled = false
        notifyDataSetChanged()
    }

    fun onPremiumUnavailable() {
        canBuyPremium = false
        notifyDataSetChanged()
    }

    fun onPremiumBought() {
        hasPremium = true
        notifyDataSetChanged()
    }

    fun disableLevels() {
        isLevelsDisabled = true
        notifyDataSetChanged()
    }

    /**
     * Level tiles take 1 span and headers take 2, so in a two-span grid each header fills a row
     * while levels sit in pairs.
     */
    fun getSpanSize(position: Int): Int {
        val viewType = getItemViewType(position)

        return when (viewType) {
            ViewType.LEVEL_LEFT, ViewType.LEVEL_RIGHT -> 1
            else -> 2
        }
    }

    object ViewType {
        const val LEVEL_LEFT = 1
        const val LEVEL_RIGHT = 2
        const val TUTORIAL_LEVEL = 3
        const val PREMIUM_HOME = 4
    }
}
