// Stand-in for the store's in-app billing service interface (IInAppBillingService, version 3),
// which only a device with the store app has; its binder is handed over within the process.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int

    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle

    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            @JvmStatic
            fun asInterface(binder: IBinder?) = binder?.queryLocalInterface(DESCRIPTOR) as IInAppBillingService?
        }
    }
}
