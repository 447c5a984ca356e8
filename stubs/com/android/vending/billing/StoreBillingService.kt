// Stand-in for the store's billing service on a device: billing is supported, nothing is owned and
// every purchase is answered as cancelled, so none completes.
package com.android.vending.billing

import android.os.Bundle

open class StoreBillingService : IInAppBillingService.Stub() {
    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) = RESULT_OK

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?) =
            Bundle().apply { putInt("RESPONSE_CODE", RESULT_USER_CANCELED) }

    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) =
            Bundle().apply {
                putInt("RESPONSE_CODE", RESULT_OK)
                putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf())
            }

    companion object {
        const val RESULT_OK = 0
        const val RESULT_USER_CANCELED = 1
    }
}
