/*
 * Shows a raw HTML resource inside a WebView built in code rather than from a layout. Callers
 * build the launch intent with getIntent and a raw resource id, and onCreate reads that resource
 * into a string before loading it.
 */
package com.lanrevio.ninetyfour.percent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.io.IOException

class CGUWebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which is then passed straight to openRawResource.
        val resourceId = intent.getIntExtra(FILE_NAME_KEY, 0)
        val webView = WebView(this)
        webView.loadDataWithBaseURL(null, readTextFromResource(resourceId), "text/html", "utf-8", null)
        setContentView(webView)
    }

    /**
     * Copies the stream one byte at a time. On an IOException it keeps the bytes read so far, and
     * toString decodes them with the platform default charset.
     */
    private fun readTextFromResource(resourceId: Int): String {
        val inputStream = resources.openRawResource(resourceId)
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            var i = inputStream.read()
            while (i != -1) {
                byteArrayOutputStream.write(i)
                i = inputStream.read()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return byteArrayOutputStream.toString()
    }

    companion object {
        private const val FILE_NAME_KEY = "file_name"

        @JvmStatic
        fun getIntent(context: Context, rawResId: Int): Intent {
            return Intent(context, CGUWebViewActivity::class.java)
                    .putExtra(FILE_NAME_KEY, rawResId)
        }
    }
}
