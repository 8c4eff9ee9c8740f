/*
 * Opens the link of the clicked banner ad in an external app.
 */
package com.belvivik.android.store.devices

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.belvivik.android.store.model.bean.AdModel

internal class BannerClick(l: List<AdModel>, f: com.belvivik.android.store.devices.DeviceListFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The list is indexed directly, so an out-of-range position throws here.
        val link = list[position].link
        // For the two matched prefixes the intent is first pinned to one app package; if that app
        // is missing, startActivity throws ActivityNotFoundException and the catch opens the link
        // in any handler.
        if (link.startsWith("https://www.amazon.") || link.startsWith("https://amzn.")) {
            try {
                val amazonShopping = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                amazonShopping.setPackage("com.amazon.mShop.android.shopping")
                fragment.startActivity(amazonShopping)
            } catch (e: ActivityNotFoundException) {
                // Only the pinned attempt is guarded; this call still throws if nothing handles
                // the link.
                fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        } else
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private val list = l
    private val fragment = f
}
