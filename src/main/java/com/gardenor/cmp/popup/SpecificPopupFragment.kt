package com.gardenor.cmp.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.gardenor.cmp.R

class SpecificPopupFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_specific_popup, container, false).apply {
        val activity = activity ?: return@apply
        // Activity-scoped view model whose close and link events are handled by PopupActivity.
        val viewModel = ViewModelProviders.of(activity).get(SpecificPopupViewModel::class.java) ?: return@apply

        // Observers use the fragment as their lifecycle owner.
        viewModel.canPersonalizeAds.observeChecked(this@SpecificPopupFragment, this, R.id.switch_ads)
        findViewById<TextView>(R.id.ad_vendors).text = viewModel.adVendorNames

        viewModel.canRecordMeasurement.observeChecked(this@SpecificPopupFragment, this, R.id.switch_measurement)
        findViewById<TextView>(R.id.measurement_vendors).text = viewModel.measurementVendorNames

        // Link taps go through the view model, so the activity decides how to open them.
        findViewById<TextView>(R.id.policy_urls).setLinkHandling(viewModel.policyUrls) { viewModel.openLink(it) }
        findViewById<View>(R.id.ok_button).setOnClickListener { viewModel.save() }

        // Called last, once every observer and listener is in place.
        viewModel.start()
    }
}
