/*
 * Home tab fragment that lists theme levels under a header that moves as the list scrolls, with a
 * stars-earned counter. In onViewCreated it sets up the counter, the scroll listener, the layout
 * manager and the adapter, and then posts an item decoration that needs the measured header
 * height. When the base class reports that theme levels have been fetched, it refreshes the
 * adapter and the star count. The header position itself is handled by the base class's
 * onRecyclerScroll. This fragment only fades the logo and title from the header's translation.
 */
package com.lanrevio.ninetyfour.percent.main.fragments.themelevels

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantBold
import com.lanrevio.ninetyfour.percent.customview.TextViewBryantRegular
import com.lanrevio.ninetyfour.percent.main.fragments.ScrollingHeaderMainActivityFragment
import com.lanrevio.ninetyfour.percent.manager.HomeLevelManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils

class ThemeLevelsFragment : ScrollingHeaderMainActivityFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window.statusBarColor exists only from API 21, so older devices keep the default bar.
        // The color is derived from the themes bottom-bar color through ColorUtils with a 0.2
        // factor.
        if (Build.VERSION.SDK_INT >= 21) {
            activity?.let { activity ->
                val window = activity.window
                window.statusBarColor = ColorUtils.setColorMinusBrightness(
                    ContextCompat.getColor(
                        activity, R.color.bottom_bar_themes
                    ), 0.2f
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The inflate call passes no parent, so the root's XML layout params are not resolved
        // against the container.
        return View.inflate(context, R.layout.fragment_theme_levels, null)
    }

    override val headerView: View?
        get() = this.view?.findViewById(R.id.cl_header)

    override val rootView: View?
        get() = this.view?.findViewById(R.id.cl_root)

    override fun onFetchThemeLevelsFinish() {
        super.onFetchThemeLevelsFinish()
        // The adapter reads the shared delegate list directly, so notifying it is enough to show
        // the fetched levels. requireView throws if this is called while no view exists.
        this.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter?.notifyDataSetChanged()
        updateStarCount()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showMenuButton()
        updateStarCount()

        this.requireView().findViewById<BaseDoneCheckView>(R.id.dcv_finished_level_count_icon)!!.setup(
            Color.parseColor("#FFFFFF"), ContextCompat.getColor(view.context, R.color.bottom_bar_themes)
        )

        this.requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->

            recyclerView.isVerticalScrollBarEnabled = false
            recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // This runs first, so the fade below reads the header translation after any
                    // change it applies for this scroll step.
                    onRecyclerScroll(dy)
                    val translationY = headerView?.translationY ?: 0f
                    // The fade is linear in the ratio of the header's translation to
                    // minActionBarTranslation. For example, a translation at half that value gives
                    // alpha 0.5, and a translation at or past it gives 0. A ratio with the
                    // opposite sign clamps to 0 and leaves alpha at 1.
                    val alpha = 1 - MathUtils.clamp(
                        translationY / minActionBarTranslation, 0f, 1f
                    )
                    this@ThemeLevelsFragment.view?.findViewById<ImageView?>(R.id.iv_thematic_themes_logo)?.let {
                        it.alpha = alpha
                    }
                    this@ThemeLevelsFragment.view?.findViewById<TextViewBryantBold?>(R.id.tv_thematics)?.let {
                        it.alpha = alpha
                    }
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            })

            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

            // The adapter is created only while the fragment is attached to an activity, because
            // rows open an activity from it.
            activity?.let {
                recyclerView.adapter = ThemeLevelsAdapter(it)
            }

            // The call is posted so that it runs after layout, when cl_header has a real height.
            // Run immediately, the header height would still be 0.
            view.post(object : Runnable {
                override fun run() {
                    // The second value is the header height plus xlarge spacing, falling back to
                    // the spacing alone if the header is missing. The third is the bottom
                    // navigation bar height.
                    recyclerView.addItemDecoration(
                        ThemeLevelItemDecorations(
                            recyclerView.resources.getDimensionPixelSize(R.dimen.spacing_medium),
                            (this@ThemeLevelsFragment.view?.findViewById<ConstraintLayout?>(R.id.cl_header)?.let { cl ->
                                cl.height
                            }
                                ?: 0) + recyclerView.resources.getDimensionPixelSize(R.dimen.spacing_xlarge),
                            recyclerView.resources.getDimensionPixelSize(
                                R.dimen.bottom_navigation_bar_height
                            )

                        )
                    )
                }
            })
        }

    }

    @SuppressLint("SetTextI18n")
    private fun updateStarCount() {
        // The text shows earned over possible stars from the theme delegate, for example "12/30".
        this.requireView().findViewById<TextViewBryantRegular>(R.id.tv_finished_level_count)!!.text =
            HomeLevelManager.themeLevelDelegate.countStars()
                .toString() + "/" + HomeLevelManager.themeLevelDelegate.countTotalStars()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
