/*
 * Builds the first consent screen: it fills the intro and closing paragraphs from string arrays
 * and three bullet lines from single strings, and wires the two buttons to the activity-scoped
 * GlobalPopupViewModel. The view model is taken from the host activity, so this fragment and the
 * activity that observes its events share one instance. The accept-all button is enabled only
 * while the age switch is checked after a toggle; its state before any toggle comes from the
 * layout. setParagraphs and setBulletText are internal top-level helpers that write straight into
 * the given TextView.
 */
package com.gardenor.cmp.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.gardenor.cmp.R
import com.gardenor.cmp.util.sparseArrayOf
import com.gardenor.kutil.collection.to
import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.BulletSpan
import androidx.annotation.ArrayRes
import androidx.core.content.res.getResourceIdOrThrow
import com.gardenor.kutil.compat.appendCompat

class GlobalPopupFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_global_popup, container, false).apply {
        // If the fragment is not attached to an activity, the inflated view is returned with no
        // text or listeners set.
        val activity = activity ?: return@apply
        val viewModel = ViewModelProviders.of(activity).get(GlobalPopupViewModel::class.java) ?: return@apply

        setParagraphs(findViewById<TextView>(R.id.text_start)!!, R.array.global_text_start)

        // Each key of BULLET_TEXTS is a TextView id and each value is the string shown in that
        // view behind a bullet.
        BULLET_TEXTS.forEach { viewId, textId ->
            setBulletText(findViewById<TextView>(viewId)!!, textId, R.dimen.bullet_padding)
        }

        setParagraphs(findViewById<TextView>(R.id.text_end)!!, R.array.global_text_end, true)

        // "Accept all" is only available once the age certification is checked
        findViewById<SwitchCompat>(R.id.switch_age_certification)!!.setOnCheckedChangeListener { buttonView, isChecked -> findViewById<View>(R.id.button_accept_all)!!.isEnabled = isChecked }
        findViewById<View>(R.id.button_accept_all)!!.setOnClickListener { viewModel.acceptAll() }
        findViewById<View>(R.id.button_personalize)!!.setOnClickListener { viewModel.personalize() }
    }

    companion object {

        /**
         * Keys are view ids, so each view appears at most once in this SparseArray.
         */
        private val BULLET_TEXTS = sparseArrayOf(
                R.id.text_game_data to R.string.game_data_analysis,
                R.id.text_advertising to R.string.targeted_advertising,
                R.id.text_bug_fix to R.string.bugs_fixing)
    }
}

@SuppressLint("Recycle")
internal fun setParagraphs(view: TextView, @ArrayRes arrayResId: Int, includeAppName: Boolean = false) {
    view.text = if (includeAppName) {
        // Each paragraph is a format string taking the app name as argument
        val paragraphs = view.context.resources.obtainTypedArray(arrayResId).run {
            // Each entry of the typed array is read as a string resource id and formatted with the
            // app name; an array of three ids yields three strings, which are then joined with a
            // blank line between each.
            val paragraphs = Array(length()) { index ->
                view.context.getString(getResourceIdOrThrow(index), view.context.getString(R.string.cmp_app_name))
            }
            // The TypedArray is recycled only after every id has been read, since it must not be
            // used after recycle.
            recycle()
            paragraphs
        }
        // The lint warning is suppressed because the recycle call sits inside run rather than
        // after obtainTypedArray.
        paragraphs.joinToString("\n\n")
    } else view.context.resources.getStringArray(arrayResId).joinToString("\n\n")
}

internal fun setBulletText(view: TextView, textResId: Int, paddingResId: Int) {
    // The bullet span covers the whole string, and the gap between bullet and text is the
    // dimension resource converted to whole pixels.
    view.setText(SpannableStringBuilder()
            .appendCompat(view.resources.getString(textResId), BulletSpan(view.resources.getDimensionPixelOffset(paddingResId)), SPAN_INCLUSIVE_EXCLUSIVE),
            TextView.BufferType.SPANNABLE)
}
