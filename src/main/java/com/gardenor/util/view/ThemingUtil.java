/*
 * Recolors Android views from a theme whose colors may be unset, falling back to caller-supplied
 * defaults for every missing value. The static color* methods each theme one kind of widget, and
 * each resolves its colors through the private getX helpers. Builder gathers widgets, default
 * colors and per-view-id themes, then apply() calls those static methods in a fixed order. Views
 * outside the built-in widget types go to ThemingHandler instances kept in a process-wide
 * registry. ThemingInfo holds the four optional colors, can check and repair their contrast
 * against the background, and can be passed through a Parcel.
 */
package com.gardenor.util.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.colors.ColorUtil;
import com.gardenor.util.primitives.PrimitiveUtil;
import com.gardenor.util.primitives.ReflectionUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ThemingUtil {

	private static final String TAG = "ThemingUtil";

	/**
	 * Contrast ratios in the 1 to 21 range returned by ColorUtils.calculateContrast; the on and
	 * foreground colors must reach 3.0, while the off color only needs 2.0.
	 */
	private static final float MIN_CONTRAST_DEFAULT = 3.0f;
	private static final float MIN_CONTRAST_OFF = 2.0f;

	/**
	 * Passed to ColorUtil.multiplyColor together with the background color to get the status bar
	 * color; the drawer layout's status bar background uses the same factor.
	 */
	private static final double MATERIAL_DARKER_FACTOR = 0.81d;

	private ThemingUtil() {
	}

	/**
	 * The four getX helpers share one rule: use the theme's value if both the theme and that field
	 * are non-null, otherwise use the default. A theme with only a background set therefore still
	 * takes the default on, off and foreground colors.
	 */
	private static int getColorOff(final ThemingInfo theme, final int defColorOff) {
		return theme != null && theme.getColorOff() != null ? theme.getColorOff() : defColorOff;
	}

	private static int getColorOn(final ThemingInfo theme, final int defColorOn) {
		return theme != null && theme.getColorOn() != null ? theme.getColorOn() : defColorOn;
	}

	private static int getForegroundColor(final ThemingInfo theme, final int defForegroundColor) {
		return theme != null && theme.getForegroundColor() != null ? theme.getForegroundColor() : defForegroundColor;
	}

	private static int getBackgroundColor(final ThemingInfo theme, final int defBackgroundColor) {
		return theme != null && theme.getBackgroundColor() != null ? theme.getBackgroundColor() : defBackgroundColor;
	}

	/**
	 * Works only on the ImageView and SearchAutoComplete descendants that ViewUtil.findViews
	 * returns. A null searchView is ignored.
	 */
	public static void colorSearchWidget(final SearchView searchView, final ThemingInfo theme,
			final int defForegroundColor) {
		if (searchView != null) {
			final int color = getForegroundColor(theme, defForegroundColor);
			final List<ImageView> iconViews = ViewUtil.findViews(searchView, ImageView.class);
			for (final ImageView searchIcon : iconViews) {
				searchIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			final List<SearchView.SearchAutoComplete> editTextViews =
					ViewUtil.findViews(searchView, SearchView.SearchAutoComplete.class);
			for (final SearchView.SearchAutoComplete editText : editTextViews) {
				editText.setTextColor(color);
				// The highlight gets 0.1 alpha and the hint 0.66 alpha of the foreground, both via
				// ColorUtil.adjustAlpha, so selection and hint text stay fainter than typed text.
				editText.setHighlightColor(ColorUtil.adjustAlpha(color, 0.1f));
				editText.setLinkTextColor(color);
				// The edit text's parent background is tinted with the full foreground color. The
				// cast assumes the parent is a View.
				final View parent = (View) editText.getParent();
				if (parent != null && parent.getBackground() != null) {
					parent.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
				}
				editText.setHintTextColor(ColorUtil.adjustAlpha(color, 0.66f));
				resetCursorColor(editText);
			}
		}
	}

	/**
	 * Relies on the private TextView field mCursorDrawableRes being reachable through
	 * ReflectionUtil. When the lookup yields null nothing changes, and an access failure is only
	 * logged.
	 */
	public static void resetCursorColor(final TextView textView) {
		if (textView != null) {
			try {
				final Field cursorDrawableRes =
						ReflectionUtil.getField(TextView.class, "mCursorDrawableRes");
				if (cursorDrawableRes != null) {
					// no cursor drawable: the cursor follows the text color
					cursorDrawableRes.set(textView, 0);
				}
			} catch (final IllegalAccessException e) {
				Log.w(TAG, "Unable to reset cursor color", e);
			}
		}
	}

	/**
	 * Each non-null view gets the background color, and every TextView found under it gets the
	 * foreground color and a reset cursor. A null array or null entries are skipped.
	 */
	public static void colorViews(final ThemingInfo theme, final int defBackgroundColor, final int defForegroundColor,
			final View... views) {
		final int backgroundColor = getBackgroundColor(theme, defBackgroundColor);
		final int foregroundColor = getForegroundColor(theme, defForegroundColor);
		if (views != null) {
			for (final View view : views) {
				if (view != null) {
					view.setBackgroundColor(backgroundColor);
					final List<TextView> foregroundViews = ViewUtil.findViews(view, TextView.class);
					for (final TextView foregroundView : foregroundViews) {
						foregroundView.setTextColor(foregroundColor);
						resetCursorColor(foregroundView);
					}
				}
			}
		}
	}

	/**
	 * Does nothing below API 21. setStatusBarColor needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so the
	 * flag is added first.
	 */
	public static void colorStatusBar(final Window window, final ThemingInfo theme, final int defBackgroundColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final int backgroundColor = getBackgroundColor(theme, defBackgroundColor);
			final int darkerColor = ColorUtil.multiplyColor(backgroundColor, MATERIAL_DARKER_FACTOR);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(darkerColor);
		}
	}

	public static void colorDrawerLayout(final DrawerLayout drawerLayout, final ThemingInfo theme,
			final int defBackgroundColor) {
		final int backgroundColor = getBackgroundColor(theme, defBackgroundColor);
		final int darkerColor = ColorUtil.multiplyColor(backgroundColor, MATERIAL_DARKER_FACTOR);
		drawerLayout.setStatusBarBackgroundColor(darkerColor);
	}

	public static void colorNavigationIcon(final Toolbar toolbar, final ThemingInfo theme,
			final int defForegroundColor) {
		final int foregroundColor = getForegroundColor(theme, defForegroundColor);
		final Drawable navIcon = toolbar.getNavigationIcon();
		if (navIcon != null) {
			navIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Title, subtitle, background and navigation icon are set at once. Menu icons and inner
	 * TextViews are colored in a Runnable posted to the toolbar, which runs later on the main
	 * thread's queue, after work queued before it. Views added after that run are not colored.
	 */
	public static void colorToolbar(final Toolbar toolbar, final ThemingInfo theme, final int defBackgroundColor,
			final int defForegroundColor, final int... intactMenuItemIds) {
		final int foregroundColor = getForegroundColor(theme, defForegroundColor);
		final int backgroundColor = getBackgroundColor(theme, defBackgroundColor);
		toolbar.setTitleTextColor(foregroundColor);
		toolbar.setSubtitleTextColor(foregroundColor);
		toolbar.setBackgroundColor(backgroundColor);
		colorNavigationIcon(toolbar, theme, defForegroundColor);
		toolbar.post(new Runnable() {
			@Override
			public void run() {
				final List<TextView> titleTextViews = ViewUtil.findViews(toolbar, TextView.class);
				for (final TextView titleTextView : titleTextViews) {
					titleTextView.setTextColor(foregroundColor);
				}
				final List<ActionMenuView> actionMenuViews = ViewUtil.findViews(toolbar, ActionMenuView.class);
				for (final ActionMenuView actionMenuView : actionMenuViews) {
					final List<ActionMenuItemView> menuItemViews =
							ViewUtil.findViews(actionMenuView, ActionMenuItemView.class);
					for (final ActionMenuItemView menuItemView : menuItemViews) {
						final MenuItem item = menuItemView.getItemData();
						if (item != null && item.getIcon() != null) {
							// A null id array means every menu icon is tinted. For example, with
							// ids {5}, the item with id 5 keeps its icon and the item with id 7 is
							// tinted.
							if (intactMenuItemIds == null || !PrimitiveUtil.contains(intactMenuItemIds, item.getItemId())) {
								// mutate() gives this icon its own drawable state, so the color
								// filter does not spread to other drawables loaded from the same
								// resource.
								final Drawable icon = item.getIcon().mutate();
								icon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
								menuItemView.setIcon(icon);
							}
						}
					}
					// Every ImageView inside the action menu is tinted as well, regardless of the
					// intact ids.
					final List<ImageView> imageViews = ViewUtil.findViews(actionMenuView, ImageView.class);
					for (final ImageView iv : imageViews) {
						iv.setColorFilter(new PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN));
					}
				}
			}
		});
	}

	/**
	 * Reads the private field mSlider reflectively and recolors the DrawerArrowDrawable it holds.
	 * A missing field does nothing, and a field of another type or an access failure is only
	 * logged.
	 */
	public static void colorDrawerToggle(final ActionBarDrawerToggle actionBarDrawerToggle, final ThemingInfo theme,
			final int defForegroundColor) {
		final int foregroundColor = getForegroundColor(theme, defForegroundColor);
		try {
			final Field mSlider = ReflectionUtil.getField(ActionBarDrawerToggle.class, "mSlider");
			if (mSlider != null) {
				final DrawerArrowDrawable drawerArrowDrawable = (DrawerArrowDrawable) mSlider.get(actionBarDrawerToggle);
				drawerArrowDrawable.setColor(foregroundColor);
			}
		} catch (IllegalAccessException | ClassCastException e) {
			Log.w(TAG, "Unable to color toggle", e);
		}
	}

	/**
	 * Loads each resource through the context and sets the color filter on the loaded drawable
	 * without mutate(). The drawable is not returned, so the result is visible only through state
	 * it shares with other loads of the same resource.
	 */
	public static void colorDrawables(final Context context, final ThemingInfo theme, final int defForegroundColor,
			final int... drawableResIds) {
		if (drawableResIds != null) {
			final int foregroundColor = getForegroundColor(theme, defForegroundColor);
			for (final int drawableResId : drawableResIds) {
				final Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
				drawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	public static void colorTabLayout(final TabLayout tabLayout, final ThemingInfo theme, final int defColorOff,
			final int defColorOn, final int defBackgroundColor) {
		final int backgroundColor = getBackgroundColor(theme, defBackgroundColor);
		final int colorOff = getColorOff(theme, defColorOff);
		final int colorOn = getColorOn(theme, defColorOn);

		tabLayout.setBackgroundColor(backgroundColor);
		// Off is the unselected tab text color and on is the selected one. The on color is also
		// used for the indicator.
		tabLayout.setTabTextColors(colorOff, colorOn);
		tabLayout.setSelectedTabIndicatorColor(colorOn);
	}

	/**
	 * Setters only record targets and settings; nothing is colored until apply(). Default colors
	 * stay 0 unless a defaultColors overload is called before apply(). The first Activity passed
	 * to any method is the one kept, weakly held, so apply() skips drawables and custom views once
	 * it has been collected.
	 */
	public static class Builder {

		protected int[] mIntactMenuIds;

		protected int mDefaultColorOff;
		protected int mDefaultColorOn;
		protected int mDefaultForegroundColor;
		protected int mDefaultBackgroundColor;

		protected boolean mColorStatusBar;
		protected Window mWindow;
		protected DrawerLayout mDrawerLayout;
		protected Toolbar mToolbar;
		protected ActionBarDrawerToggle mDrawerToggle;
		protected TabLayout mTabLayout;
		protected SearchView mSearchView;
		protected Set<Integer> mDrawableIds;
		protected List<View> mCustomViews;
		protected WeakReference<Activity> mActivityRef;

		protected ThemingInfo mThemingInfo;
		/**
		 * Maps a view id to a theme that replaces mThemingInfo for that view. getThemingInfo
		 * consults it for the drawer layout, toolbar, tab layout, search view and custom views.
		 * The status bar, drawer toggle and drawables always use mThemingInfo.
		 */
		protected SparseArray<ThemingInfo> mSpecificThemingInfos;

		public Builder(final ThemingInfo themingInfo) {
			mThemingInfo = themingInfo;
		}

		/**
		 * The foreground default is taken from the on color. For example, defaultColors(gray,
		 * white, blue) stores off = gray, on = white, foreground = white and background = blue.
		 */
		public Builder defaultColors(final int defColorOff, final int defColorOn, final int defBackgroundColor) {
			return defaultColors(defColorOff, defColorOn, defColorOn, defBackgroundColor);
		}

		public Builder defaultColors(final int defColorOff, final int defColorOn, final int defForegroundColor,
				final int defBackgroundColor) {
			mDefaultColorOff = defColorOff;
			mDefaultColorOn = defColorOn;
			mDefaultForegroundColor = defForegroundColor;
			mDefaultBackgroundColor = defBackgroundColor;
			return this;
		}

		public Builder defaultColors(final Activity activity, final int defColorOffColorRes,
				final int defColorOnColorRes, final int defBackgroundColorRes) {
			return defaultColors(activity, defColorOffColorRes, defColorOnColorRes, defColorOnColorRes,
					defBackgroundColorRes);
		}

		/**
		 * Converts each color resource with ContextCompat.getColor and then stores the four colors
		 * as plain values.
		 */
		public Builder defaultColors(final Activity activity, final int defColorOffColorRes,
				final int defColorOnColorRes, final int defForegroundColorRes, final int defBackgroundColorRes) {
			if (mActivityRef == null) {
				mActivityRef = new WeakReference<>(activity);
			}
			return defaultColors(ContextCompat.getColor(activity, defColorOffColorRes),
					ContextCompat.getColor(activity, defColorOnColorRes),
					ContextCompat.getColor(activity, defForegroundColorRes),
					ContextCompat.getColor(activity, defBackgroundColorRes));
		}

		public Builder colorStatusBar(final Activity activity) {
			if (mActivityRef == null) {
				mActivityRef = new WeakReference<>(activity);
			}
			mWindow = activity.getWindow();
			mColorStatusBar = true;
			return this;
		}

		public Builder colorDrawerLayout(final DrawerLayout drawerLayout) {
			mDrawerLayout = drawerLayout;
			return this;
		}

		/**
		 * Keeps the array reference and replaces any earlier toolbar and id list. With no ids
		 * given, every menu icon gets tinted.
		 */
		public Builder colorToolbar(final Toolbar toolbar, final int... intactMenuItemIds) {
			mToolbar = toolbar;
			mIntactMenuIds = intactMenuItemIds;
			return this;
		}

		public Builder colorToggle(final ActionBarDrawerToggle toggle) {
			mDrawerToggle = toggle;
			return this;
		}

		public Builder colorTabLayout(final TabLayout tabLayout) {
			mTabLayout = tabLayout;
			return this;
		}

		public Builder colorSearchView(final SearchView searchView) {
			mSearchView = searchView;
			return this;
		}

		/**
		 * Ids accumulate across calls in a HashSet, so duplicates collapse and their order is
		 * lost.
		 */
		public Builder colorDrawables(final Activity activity, final int... drawableResIds) {
			if (mActivityRef == null) {
				mActivityRef = new WeakReference<>(activity);
			}
			if (drawableResIds != null) {
				if (mDrawableIds == null) {
					mDrawableIds = new HashSet<>();
				}
				mDrawableIds.addAll(PrimitiveUtil.asList(drawableResIds));
			}
			return this;
		}

		/**
		 * A null theme is ignored. A second call with the same id replaces the first theme.
		 */
		public Builder addSpecificThemingInfo(final int resId, final ThemingInfo theme) {
			if (theme != null) {
				if (mSpecificThemingInfos == null) {
					mSpecificThemingInfos = new SparseArray<>();
				}
				mSpecificThemingInfos.put(resId, theme);
			}
			return this;
		}

		public Builder colorCustomView(final Activity activity, final View originalView) {
			if (mActivityRef == null) {
				mActivityRef = new WeakReference<>(activity);
			}
			if (mCustomViews == null) {
				mCustomViews = new ArrayList<>();
			}
			mCustomViews.add(originalView);
			return this;
		}

		/**
		 * Looks up by view.getId(), so every view sharing an id, including views with no id, gets
		 * the same specific theme.
		 */
		private ThemingInfo getThemingInfo(final View view) {
			return mSpecificThemingInfos != null && mSpecificThemingInfos.get(view.getId()) != null ? mSpecificThemingInfos
					.get(view.getId()) : mThemingInfo;
		}

		/**
		 * Each target is themed only if it was set. Custom views need both the list and a live
		 * Activity.
		 */
		public void apply() {
			if (mColorStatusBar) {
				ThemingUtil.colorStatusBar(mWindow, mThemingInfo, mDefaultBackgroundColor);
			}
			if (mDrawerLayout != null) {
				ThemingUtil.colorDrawerLayout(mDrawerLayout, getThemingInfo(mDrawerLayout), mDefaultBackgroundColor);
			}
			if (mToolbar != null) {
				ThemingUtil.colorToolbar(mToolbar, getThemingInfo(mToolbar), mDefaultBackgroundColor,
						mDefaultForegroundColor, mIntactMenuIds);
			}
			if (mDrawerToggle != null) {
				ThemingUtil.colorDrawerToggle(mDrawerToggle, mThemingInfo, mDefaultForegroundColor);
			}
			if (mTabLayout != null) {
				ThemingUtil.colorTabLayout(mTabLayout, getThemingInfo(mTabLayout), mDefaultColorOff, mDefaultColorOn,
						mDefaultBackgroundColor);
			}
			if (mSearchView != null) {
				ThemingUtil.colorSearchWidget(mSearchView, getThemingInfo(mSearchView), mDefaultForegroundColor);
			}
			if (!IterUtil.isEmpty(mDrawableIds) && mActivityRef.get() != null) {
				ThemingUtil.colorDrawables(mActivityRef.get(), mThemingInfo, mDefaultForegroundColor,
						PrimitiveUtil.toIntArray(mDrawableIds));
			}
			if (!IterUtil.isEmpty(mCustomViews) && mActivityRef.get() != null) {
				for (final View view : mCustomViews) {
					// Handlers are tried in registration order and only the first one that accepts
					// a view themes it. A view that no handler accepts is left unchanged.
					for (final ThemingHandler handler : THEMING_HANDLERS) {
						if (handler.handlesView(view)) {
							handler.applyTheming(mActivityRef.get(), view, getThemingInfo(view), mDefaultColorOff,
									mDefaultColorOn, mDefaultForegroundColor, mDefaultBackgroundColor);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * A null field means "use the default" in every ThemingUtil method that reads it.
	 */
	public static class ThemingInfo implements Parcelable {

		private Integer mColorOn;
		private Integer mColorOff;
		private Integer mForegroundColor;
		private Integer mBackgroundColor;

		public ThemingInfo() {
		}

		/**
		 * Each resource id is unboxed for ContextCompat.getColor, so none of the four may be null.
		 */
		public ThemingInfo(final Context context, final Integer colorOffColorRes, final Integer colorOnColorRes,
				final Integer foregroundColor, final Integer backgroundColorRes) {
			this(ContextCompat.getColor(context, colorOffColorRes), ContextCompat.getColor(context, colorOnColorRes),
					ContextCompat.getColor(context, foregroundColor), ContextCompat.getColor(context,
							backgroundColorRes));
		}

		public ThemingInfo(final Context context, final Integer colorOffColorRes, final Integer colorOnColorRes,
				final Integer backgroundColorRes) {
			this(context, colorOffColorRes, colorOnColorRes, colorOnColorRes, backgroundColorRes);
		}

		/**
		 * As with the Builder, the foreground color here is set to the on color.
		 */
		public ThemingInfo(final Integer colorOff, final Integer colorOn, final Integer backgroundColor) {
			this(colorOff, colorOn, colorOn, backgroundColor);
		}

		public ThemingInfo(final Integer colorOff, final Integer colorOn, final Integer foregroundColor,
				final Integer backgroundColor) {
			mColorOn = colorOn;
			mColorOff = colorOff;
			mForegroundColor = foregroundColor;
			mBackgroundColor = backgroundColor;
		}

		public Integer getColorOn() {
			return mColorOn;
		}

		public void setColorOn(final Integer colorOn) {
			mColorOn = colorOn;
		}

		public Integer getColorOff() {
			return mColorOff;
		}

		public void setColorOff(final Integer colorOff) {
			mColorOff = colorOff;
		}

		public Integer getForegroundColor() {
			return mForegroundColor;
		}

		public void setForegroundColor(final Integer foregroundColor) {
			mForegroundColor = foregroundColor;
		}

		public Integer getBackgroundColor() {
			return mBackgroundColor;
		}

		public void setBackgroundColor(final Integer backgroundColor) {
			mBackgroundColor = backgroundColor;
		}

		public static ThemingInfo parse(final String colorOffStr, final String colorOnStr, final String backgroundStr) {
			return parse(colorOffStr, colorOnStr, colorOnStr, backgroundStr);
		}

		/**
		 * Each string is parsed on its own. A string for which ColorUtil.parseColor throws
		 * IllegalArgumentException leaves only that field null, so bad input falls back to
		 * defaults instead of failing.
		 */
		public static ThemingInfo parse(final String colorOffStr, final String colorOnStr,
				final String foregroundColorStr, final String backgroundStr) {
			Integer colorOnColor = null;
			try {
				colorOnColor = ColorUtil.parseColor(colorOnStr);
			} catch (final IllegalArgumentException ignored) {
			}
			Integer colorOffColor = null;
			try {
				colorOffColor = ColorUtil.parseColor(colorOffStr);
			} catch (final IllegalArgumentException ignored) {
			}
			Integer foregroundColor = null;
			try {
				foregroundColor = ColorUtil.parseColor(foregroundColorStr);
			} catch (final IllegalArgumentException ignored) {
			}
			Integer bgColor = null;
			try {
				bgColor = ColorUtil.parseColor(backgroundStr);
			} catch (final IllegalArgumentException ignored) {
			}
			return new ThemingInfo(colorOffColor, colorOnColor, foregroundColor, bgColor);
		}

		/**
		 * Checks are chained, so an earlier failure forces later colors to be repaired as well. If
		 * the foreground fails, colorOn is recomputed even when it passes alone, and if any check
		 * fails, colorOff is recomputed too. The return value reflects the colors as they were
		 * before repair. Null colors or a null background always pass.
		 */
		public boolean checkContrast(final boolean fix) {
			final boolean foregroundColorContrasted = checkColorContrast(mForegroundColor, MIN_CONTRAST_DEFAULT);
			if (!foregroundColorContrasted && fix) {
				mForegroundColor = fixColorContrast(mForegroundColor, MIN_CONTRAST_DEFAULT);
			}
			final boolean colorOnContrasted = checkColorContrast(mColorOn, MIN_CONTRAST_DEFAULT)
					&& foregroundColorContrasted;
			if (!colorOnContrasted && fix && mColorOn != null) {
				mColorOn = fixColorContrast(mColorOn, MIN_CONTRAST_DEFAULT);
			}

			final boolean ret = checkColorContrast(mColorOff, MIN_CONTRAST_OFF) && colorOnContrasted;
			if (!ret && fix && mColorOff != null) {
				mColorOff = fixColorContrast(mColorOff, MIN_CONTRAST_OFF);
			}
			return ret;
		}

		/**
		 * ColorUtils.calculateContrast throws IllegalArgumentException when the background is
		 * translucent, so a non-null background must be opaque.
		 */
		private boolean checkColorContrast(final Integer color, final float minContrast) {
			return color == null || mBackgroundColor == null
					|| ColorUtils.calculateContrast(color, mBackgroundColor) >= minContrast;
		}

		/**
		 * Tries the closest web-safe color first, then white, then black, each at the lowest alpha
		 * that reaches the ratio. If all three fail, the color is returned unchanged. For example,
		 * black over a black background reaches only a ratio of 1.0 even when opaque, so it falls
		 * through to white.
		 */
		private int fixColorContrast(final int color, final float minContrast) {
			Integer fixedContrastColor = toContrastedColor(ColorUtil.getClosestWebsafeColor(color), minContrast);
			if (fixedContrastColor == null) {
				fixedContrastColor = toContrastedColor(Color.WHITE, minContrast);
			}
			if (fixedContrastColor == null) {
				fixedContrastColor = toContrastedColor(Color.BLACK, minContrast);
			}

			return fixedContrastColor != null ? fixedContrastColor : color;
		}

		/**
		 * ColorUtils.calculateMinimumAlpha returns -1 when even a fully opaque color cannot reach
		 * the ratio. That case becomes null here so the caller can try the next candidate.
		 */
		private Integer toContrastedColor(final int color, final float minContrast) {
			final int minAlpha = ColorUtils.calculateMinimumAlpha(color, mBackgroundColor, minContrast);
			return minAlpha == -1 ? null : ColorUtils.setAlphaComponent(color, minAlpha);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// The write order must match the read order in the Parcel constructor: on, off,
			// foreground, background. writeValue keeps null fields null.
			dest.writeValue(mColorOn);
			dest.writeValue(mColorOff);
			dest.writeValue(mForegroundColor);
			dest.writeValue(mBackgroundColor);
		}

		protected ThemingInfo(final Parcel source) {
			mColorOn = (Integer) source.readValue(Integer.class.getClassLoader());
			mColorOff = (Integer) source.readValue(Integer.class.getClassLoader());
			mForegroundColor = (Integer) source.readValue(Integer.class.getClassLoader());
			mBackgroundColor = (Integer) source.readValue(Integer.class.getClassLoader());
		}

		public static final Parcelable.Creator<ThemingInfo> CREATOR = new Parcelable.Creator<ThemingInfo>() {
			@Override
			public ThemingInfo createFromParcel(final Parcel source) {
				return new ThemingInfo(source);
			}

			@Override
			public ThemingInfo[] newArray(final int size) {
				return new ThemingInfo[size];
			}
		};
	}

	/**
	 * Shared by all Builders in the process and never cleared. The linked set keeps registration
	 * order and drops a handler equal to one already registered.
	 */
	private static final Set<ThemingHandler> THEMING_HANDLERS = new LinkedHashSet<>();

	public static void registerThemingHandler(final ThemingHandler handler) {
		THEMING_HANDLERS.add(handler);
	}

	public interface ThemingHandler {

		boolean handlesView(View view);

		void applyTheming(Activity activity, View view, ThemingInfo info, int defColorOff, int defColorOn,
				int defForegroundColor, int defBackgroundColor);
	}

	public static abstract class AbstractThemingHandler implements ThemingHandler {

		private Class<? extends View> mHandledClass;

		public AbstractThemingHandler(final Class<? extends View> handledClass) {
			mHandledClass = handledClass;
		}

		@Override
		public boolean handlesView(final View view) {
			// isInstance also accepts subclasses of the handled class. A null class accepts no
			// view.
			return mHandledClass != null && mHandledClass.isInstance(view);
		}
	}
}
