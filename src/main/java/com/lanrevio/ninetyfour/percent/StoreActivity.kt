package com.lanrevio.ninetyfour.percent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrevio.ninetyfour.percent.main.fragments.shop.ShopFragment
import com.lanrevio.ninetyfour.percent.main.fragments.shop.ShopOpenedForResult

/**
 * The store on a screen of its own, opened for result (request code 4) from the game screens: the
 * Shop for the intent extras "source", "num_level", "theme_id" and "restore_purchase". It answers
 * RESULT_OK with "have_bought" once the shop has credited coins, premium or no-ads.
 */
class StoreActivity : BaseActivity(), ShopOpenedForResult {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_store_container, ShopFragment.getInstance(
                    intent.getStringExtra(EXTRA_SOURCE) ?: "",
                    intent.getIntExtra(EXTRA_NUM_LEVEL, 0),
                    intent.getLongExtra(EXTRA_THEME_ID, 0L),
                    intent.getBooleanExtra(EXTRA_RESTORE_PURCHASE, false)))
                .commit()
        }
    }

    override fun setShopResult() {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_HAVE_BOUGHT, true))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The purchase screen is started by this activity for the shop's billing flow, so its
        // result is handed to the shop.
        if (requestCode == REQUEST_CODE_PURCHASE) {
            (supportFragmentManager.findFragmentById(R.id.fl_store_container) as? ShopFragment)
                ?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_NUM_LEVEL = "num_level"
        private const val EXTRA_THEME_ID = "theme_id"
        private const val EXTRA_RESTORE_PURCHASE = "restore_purchase"
        private const val EXTRA_HAVE_BOUGHT = "have_bought"
        private const val REQUEST_CODE_PURCHASE = 10001
    }
}
