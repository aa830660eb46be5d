/*
 * Drives the main screen's bottom navigation. It turns resource ids into per-tab parameter
 * objects, attaches a CustomBottomNavigationButton to each menu item view, tints the bar
 * background, and swaps each tab's fragment into fl_fragment_replacement under one fixed tag.
 * setup must run first, because the other methods read buttonsParams by index (0 shop, 1 levels, 2
 * themes, 3 polls) and expect the custom buttons to be added already. Taps arrive through
 * onNavigationItemSelected, and selectButtonWithId filters out repeat and locked choices.
 * selectButton then unselects the old button, selects the new one, recolors the bar, logs a
 * TabChange event and replaces the fragment. currentSelectedItemId is the only selection state and
 * starts on the levels tab.
 */
package com.lanrevio.ninetyfour.percent.main.bottombar

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.InsetDrawable
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lanrevio.ninetyfour.percent.R
import com.lanrevio.ninetyfour.percent.main.MainActivity
import com.lanrevio.ninetyfour.percent.main.fragments.MainActivityFragment
import com.lanrevio.ninetyfour.percent.main.fragments.levels.LevelsFragment
import com.lanrevio.ninetyfour.percent.main.fragments.polls.PollsFragment
import com.lanrevio.ninetyfour.percent.main.fragments.shop.ShopFragment
import com.lanrevio.ninetyfour.percent.main.fragments.themelevels.ThemeLevelsFragment
import com.lanrevio.ninetyfour.percent.model.ui.Event
import com.lanrevio.ninetyfour.percent.onboarding.isTutorialDoneOrNotNeeded
import com.lanrevio.ninetyfour.percent.polls.PollsManager
import com.lanrevio.ninetyfour.percent.utils.ColorUtils
import com.gardenor.analytics.TagManager
import com.gardenor.kutil.view.children
import kotlinx.android.synthetic.main.activity_main.*

class BottomBarDelegate(
    private val mainActivity: MainActivity,
    private val event: Event?
) : BottomNavigationView.OnNavigationItemSelectedListener {

    // Starts on levels to match the LevelsFragment that setup shows; selectButtonWithId rejects
    // this id as a repeat tap.
    private var currentSelectedItemId = R.id.btn_levels

    // List indices must equal each entry's position argument, since unlockThemeLevels, setup and
    // getCurrentSelectedItem index into it directly.
    private var buttonsParams: ArrayList<CustomBottomNavigationButtonParams> = arrayListOf()

    fun setup(isBackFromPopup: Boolean) {
        // Reset so that a repeated setup call holds four entries again rather than appending four
        // more.
        buttonsParams = arrayListOf()
        buttonsParams
            .add(
                createCustomButtonParams(
                    R.id.btn_shop,
                    0,
                    R.string.tab_shop,
                    R.drawable.btn_bottom_bar_shop_selected,
                    R.drawable.btn_bottom_bar_shop_unselected,
                    R.color.bottom_bar_shop,
                    R.color.bottom_bar_shop_dark,
                    "shop"
                )
            )

        // Only the levels tab is flagged isLevelTab and given event colors; with a null event both
        // special colors stay null.
        buttonsParams
            .add(
                createCustomButtonParams(
                    R.id.btn_levels,
                    1,
                    R.string.tab_levels,
                    R.drawable.btn_bottom_bar_levels_selected,
                    R.drawable.btn_bottom_bar_levels_unselected,
                    R.color.bottom_bar_levels,
                    R.color.bottom_bar_levels_dark,
                    "levels",
                    isLevelTab = true,
                    specialColorForBar = event?.specialColorForMainTabIcon,
                    specialColorForContainer = event?.specialColorForMainTab
                )
            )

        // Until the tutorial check passes, the themes tab's selected icon is the alert variant,
        // and selectButtonWithId refuses the themes tab.
        val imageBottomBar = if (isTutorialDoneOrNotNeeded()) {
            R.drawable.btn_bottom_bar_theme_selected
        } else {
            R.drawable.btn_bottom_bar_theme_unselected_alert
        }
        buttonsParams
            .add(
                createCustomButtonParams(
                    R.id.btn_themes,
                    2,
                    R.string.tab_theme,
                    imageBottomBar,
                    R.drawable.btn_bottom_bar_theme_unselected,
                    R.color.bottom_bar_themes,
                    R.color.bottom_bar_themes_dark,
                    "thematics"
                )
            )
        buttonsParams
            .add(
                createCustomButtonParams(
                    R.id.btn_polls,
                    3,
                    R.string.tab_polls,
                    R.drawable.btn_bottom_bar_polls_selected,
                    R.drawable.btn_bottom_bar_polls_unselected,
                    R.color.bottom_bar_polls,
                    R.color.bottom_bar_polls_dark,
                    "polls"
                )
            )
        val bottomNavigationView = mainActivity.btv_bottom_bar
        bottomNavigationView.disableShiftMode()
        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        val items = mainActivity.btv_bottom_bar.bottomMenuView
        // Each entry's position picks the menu child that receives its custom button;
        // getBottomNavigationButton later finds that button again by child index.
        for (bottomBarButtonParams in buttonsParams) {
            setBottomBarButton(items, bottomBarButtonParams)
        }
        // The initial bar color follows the levels entry, consistent with the starting
        // currentSelectedItemId.
        setBottomBarColor(buttonsParams[1])
        mainActivity.btv_bottom_bar.visibility = View.VISIBLE

        // isBackFromPopup reaches the fragment only here; later tab switches always pass false.
        updateFragment(LevelsFragment.getInstance(event, isBackFromPopup))
    }

    fun unlockThemeLevels() {
        // Swaps the themes tab's unselected icon for the normal selected drawable. The themes and
        // levels buttons are then set up again and the bar is recolored, because the event-color
        // branch in setBottomBarColor depends on the tutorial check.
        buttonsParams[2].iconUnselected = ContextCompat.getDrawable(mainActivity, R.drawable.btn_bottom_bar_theme_selected)

        getBottomNavigationButton(mainActivity.btv_bottom_bar.bottomMenuView, 2).setup(buttonsParams[2])
        getBottomNavigationButton(mainActivity.btv_bottom_bar.bottomMenuView, 1).setup(buttonsParams[1])
        setBottomBarColor(buttonsParams[1])
    }

    private fun setBottomBarButton(
        menuView: BottomNavigationMenuView,
        bottomBarButtonParams: CustomBottomNavigationButtonParams
    ): BottomNavigationItemView {
        // Builds a custom button for the given position and adds it as an extra child of that item
        // view; setup ignores the returned view.
        val itemView = getBottomNavigationItemView(menuView, bottomBarButtonParams.position)

        val context = itemView.context
        val bottomButtonLayout = CustomBottomNavigationButton(context)
        bottomButtonLayout.setup(bottomBarButtonParams)
        itemView.addView(bottomButtonLayout)
        return itemView
    }

    private fun createCustomButtonParams(
        menuId: Int,
        position: Int,
        title: Int,
        iconSelected: Int,
        iconUnselected: Int,
        colorSelected: Int,
        colorDarkened: Int,
        tagName: String,
        isLevelTab: Boolean = false,
        specialColorForBar: Int? = null,
        specialColorForContainer: Int? = null
    ): CustomBottomNavigationButtonParams {
        // Resolves every resource id through mainActivity; the two special colors resolve only
        // when non-null, so a null id yields a null color.
        val titleString = mainActivity.getString(title)
        val iconSelectedResource = ContextCompat.getDrawable(mainActivity, iconSelected)
        val iconUnselectedResource = ContextCompat.getDrawable(mainActivity, iconUnselected)
        val colorSelectedResource = ContextCompat.getColor(mainActivity, colorSelected)
        val colorDarkenedResource = ContextCompat.getColor(mainActivity, colorDarkened)
        val specialSelectedColorResource = specialColorForBar?.let { ContextCompat.getColor(mainActivity, it) }
        val specialOpenColorResource = specialColorForContainer?.let { ContextCompat.getColor(mainActivity, it) }
        return CustomBottomNavigationButtonParams(
            menuId,
            position,
            titleString,
            iconSelectedResource,
            iconUnselectedResource,
            colorSelectedResource,
            colorDarkenedResource,
            tagName,
            isLevelTab,
            specialSelectedColorResource,
            specialOpenColorResource
        )
    }

    // The menu view is the first child of the bottom navigation view
    private val BottomNavigationView.bottomMenuView: BottomNavigationMenuView
        get() = getChildAt(0) as BottomNavigationMenuView

    private fun getBottomNavigationItemView(
        menuView: BottomNavigationMenuView,
        position: Int
    ): BottomNavigationItemView {
        // Casting null to a non-null type throws, so a position with no child fails here.
        return (menuView.getChildAt(position) as BottomNavigationItemView)
    }

    private fun getBottomNavigationButton(
        menuView: BottomNavigationMenuView,
        position: Int
    ): CustomBottomNavigationButton {
        val itemView = getBottomNavigationItemView(menuView, position)
        // Relies on the view added by setBottomBarButton sitting at child index 2, so this only
        // works after setup.
        return itemView.getChildAt(2) as CustomBottomNavigationButton
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning false leaves the bottom navigation's checked item unchanged, which also
        // happens when a tap is refused.
        return selectButtonWithId(item.itemId)
    }

    /**
     * Retourne si le fragment a bien été changé
     */
    fun selectButtonWithId(clickedItemId: Int): Boolean {
        // Two refusals: tapping the tab already shown, and tapping themes while the tutorial check
        // fails; neither changes state.
        if (clickedItemId == this.currentSelectedItemId || (!isTutorialDoneOrNotNeeded() && clickedItemId == R.id.btn_themes)) {
            return false
        }

        val buttonParams: CustomBottomNavigationButtonParams? = getButtonParamsWithId(clickedItemId)
        if (buttonParams != null) {
            // The else branch is reached only if an entry's menuId is not one of the four known
            // ids.
            when (buttonParams.menuId) {
                R.id.btn_shop -> selectButton(buttonParams, ShopFragment.getInstance("tab_bar"))
                R.id.btn_levels -> selectButton(
                    buttonParams,
                    LevelsFragment.getInstance(event, false)
                )
                R.id.btn_themes -> selectButton(
                    buttonParams,
                    ThemeLevelsFragment()
                )
                R.id.btn_polls -> selectButton(
                    buttonParams,
                    PollsFragment()
                )
                else -> return false
            }
        } else {
            return false
        }
        return true
    }

    // Order matters: both the unselect call and tagChangeTab find the old tab through
    // currentSelectedItemId, so the id is updated only after them.
    private fun selectButton(buttonParams: CustomBottomNavigationButtonParams, fragment: Fragment) {
        // Unselect previous button
        val menuView = mainActivity.btv_bottom_bar.bottomMenuView
        getBottomNavigationButton(menuView, getCurrentSelectedItem().position).unselect()

        // Select new button
        val newSelectedButton =
            getBottomNavigationButton(menuView, buttonParams.position)
        // Read before select() so that the logged badge state is the one at tap time.
        val isRedDotShowing = newSelectedButton.isRedDotShowing()
        newSelectedButton.select()
        setBottomBarColor(buttonParams)
        tagChangeTab(getCurrentSelectedItem(), buttonParams, isRedDotShowing)

        // Set new fragment
        this.currentSelectedItemId = buttonParams.menuId
        updateFragment(fragment)
    }

    private fun getButtonParamsWithId(buttonId: Int): CustomBottomNavigationButtonParams? {
        return buttonsParams
            .firstOrNull { it.menuId == buttonId }
    }

    private fun getCurrentSelectedItem(): CustomBottomNavigationButtonParams {
        // Falls back to the levels entry when the stored id matches no entry.
        return buttonsParams.firstOrNull { it.menuId == this.currentSelectedItemId }
            ?: buttonsParams[1]
    }

    @SuppressLint("RestrictedApi")
    fun BottomNavigationView.disableShiftMode() {
        val menuView = getChildAt(0) as BottomNavigationMenuView
        // Shifting is turned off on each item view, and each item is re-checked from its menu
        // data; items with no data are skipped.
        try {
            menuView.isItemHorizontalTranslationEnabled = false
            menuView.labelVisibilityMode = 0
            for (item in menuView.children) {
                val bottomNavigationItemView = item as BottomNavigationItemView
                bottomNavigationItemView.setShifting(false)
                bottomNavigationItemView.itemData?.let {
                    bottomNavigationItemView.setChecked(it.isChecked)
                }
            }
        } catch (e: NoSuchFieldException) {
            Log.e("BNVHelper", "Unable to get shift mode field", e)
        } catch (e: IllegalAccessException) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e)
        }
    }

    private fun setBottomBarColor(it: CustomBottomNavigationButtonParams) {
        // The event branch needs three things: the tutorial check passes, the tab is levels, and
        // the event's main-tab color is nonzero. That same field fed specialColorForOpenTab, so
        // the !! holds here. The branch replaces the bar color with a darkened version (SRC_IN).
        // Every other case multiplies the bar by the tab's darkColor.
        if (isTutorialDoneOrNotNeeded() && it.menuId == R.id.btn_levels && (event?.specialColorForMainTab ?: 0) != 0) {
            val selectedColor = ColorUtils.setColorBrightness(it.specialColorForOpenTab!!, 0.3f)
            (mainActivity.btv_bottom_bar.background as InsetDrawable).setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
        } else {
            (mainActivity.btv_bottom_bar.background as InsetDrawable).setColorFilter(it.darkColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun alertPolls() {
        // The polls badge shows the current number of polls held by PollsManager.
        getBottomNavigationButton(mainActivity.btv_bottom_bar.bottomMenuView, 3)
            .showRedDot(PollsManager.polls.size)
    }

    fun alertThemeLevels() {
        // The themes badge is shown without a count.
        getBottomNavigationButton(mainActivity.btv_bottom_bar.bottomMenuView, 2)
            .showRedDot()
    }

    // Looks the fragment up by the tag updateFragment uses; it is null before the first commit.
    val currentFragment: MainActivityFragment?
        get() = mainActivity.supportFragmentManager.findFragmentByTag("bottom_bar_fragment_tag") as MainActivityFragment?

    private fun updateFragment(fragment: Fragment) {
        // Replacing under one tag keeps a single tab fragment. No back-stack entry is made, so
        // Back does not step through tabs. Committing with state loss allowed lets it run after
        // state is saved, at the cost of the change possibly not surviving a restore.
        val transaction = mainActivity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_fragment_replacement, fragment, "bottom_bar_fragment_tag")
        transaction.disallowAddToBackStack()
        transaction.commitAllowingStateLoss()
    }

    // BadgeDisplayed is "yes" only when switching to polls while its dot was showing before
    // selection.
    private fun tagChangeTab(from: CustomBottomNavigationButtonParams, to: CustomBottomNavigationButtonParams, isRedDotShowing: Boolean) {
        TagManager.loca().event("TabChange")
            .attribute("From", from.tagName)
            .attribute("To", to.tagName)
            .attribute("BadgeDisplayed", if (to.menuId == R.id.btn_polls && isRedDotShowing) "yes" else "no")
            .tag()
    }

    fun forceLevelFragment() {
        // Skips the filters in selectButtonWithId, so it replaces the fragment with a new
        // LevelsFragment even when levels is already current. The !! throws if setup has not
        // filled buttonsParams.
        selectButton(getButtonParamsWithId(R.id.btn_levels)!!, LevelsFragment.getInstance(event, false))
    }
}
