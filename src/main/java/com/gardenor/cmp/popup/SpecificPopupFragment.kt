/*
 * Builds the detailed consent screen. Two switches are bound both ways to the activity-scoped
 * SpecificPopupViewModel's LiveData, vendor names and policy links are shown as text, and the OK
 * button submits the choice. The link text is run through Linkify, and each URL span found is
 * swapped for a CustomTabsSpan, so clicks go to the view model and on to the activity's link
 * handling. start is called only after all bindings are in place.
 */
package com.gardenor.cmp.popup

import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.gardenor.cmp.R

class SpecificPopupFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_specific_popup, container, false).apply {
        val activity = activity ?: return@apply
        val viewModel = ViewModelProviders.of(activity).get(SpecificPopupViewModel::class.java) ?: return@apply

        viewModel.canPersonalizeAds.observeChecked(this@SpecificPopupFragment, this, R.id.switch_ads)
        findViewById<TextView>(R.id.ad_vendors)!!.text = viewModel.adVendorNames

        viewModel.canRecordMeasurement.observeChecked(this@SpecificPopupFragment, this, R.id.switch_measurement)
        findViewById<TextView>(R.id.measurement_vendors)!!.text = viewModel.measurementVendorNames

        setLinkHandling(findViewById<TextView>(R.id.policy_urls)!!, viewModel.policyUrls) { viewModel.openLink(it) }
        findViewById<View>(R.id.ok_button)!!.setOnClickListener { viewModel.acceptPersonalization() }

        viewModel.start()
    }
}

/**
 * Keeps a switch and a Boolean LiveData in step both ways: a null value shows as unchecked, and
 * each toggle writes the new state back.
 */
internal inline fun MutableLiveData<Boolean>.observeChecked(
    owner: LifecycleOwner,
    view: View,
    @IdRes id: Int,
) {
    val switch = view.findViewById<SwitchCompat>(id)!!

    this.observe(
        owner,
        Observer { isChecked ->
            switch.isChecked = isChecked == true
        }
    )

    // A toggle sets the value, and the observer then sets isChecked to the state it already has,
    // which fires no further change, so the loop stops.
    switch.setOnCheckedChangeListener { _, isChecked ->
        value = isChecked
    }
}

internal inline fun setLinkHandling(view: TextView, text: String, noinline onLinkFound: (Uri) -> Unit) {
    // The autolink mask must be set before the text so that setting the text creates URLSpans for
    // web addresses.
    view.autoLinkMask = Linkify.WEB_URLS

    view.linksClickable = true
    view.text = text

    // A spannable copy of the linkified text lets its spans be edited and then set back in one go.
    val spannableText = SpannableString(view.text)

    // Replace each detected URL span with one that routes clicks to onLinkFound
    spannableText.getSpans(0, view.length(), URLSpan::class.java).forEach { urlSpan ->
        val url = urlSpan.url?.toUri()

        // Spans whose url is null keep their plain URLSpan.
        if (url != null) {
            val spanStart = spannableText.getSpanStart(urlSpan)
            val spanEnd = spannableText.getSpanEnd(urlSpan)
            // Start, end and flags are read before removal, since the span's position is lost once
            // it is removed.
            val spanFlags = spannableText.getSpanFlags(urlSpan)
            spannableText.removeSpan(urlSpan)
            spannableText.setSpan(
                CustomTabsSpan(url, onLinkFound),
                spanStart,
                spanEnd,
                spanFlags
            )
        }
    }

    view.setText(spannableText, TextView.BufferType.SPANNABLE)
}
