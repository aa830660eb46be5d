/*
 * A clickable text span whose click passes its stored Uri to the given listener.
 */
package com.gardenor.cmp.popup

import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

internal class CustomTabsSpan(
        private val uri: Uri,
        private val listener: (Uri) -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener(uri)
    }
}
