/*
 * Wraps one connection to the billing service and at most one purchase flow at a time. startSetup
 * must have reached onServiceConnected before launchPurchaseFlow is called, because that method
 * dereferences service with !!. The fields purchaseListener and requestCode hold a flow open from
 * launchPurchaseFlow until the matching handleActivityResult. handleActivityResult clears the flow
 * and reports one outcome to the listener. A purchase is accepted only when the activity result,
 * the response code and an RSA signature over the raw purchase JSON all check out.
 */
package dranevik.language.germany.utils.purchase

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Talks to the in-app billing service (version 3, type "inapp") and accepts a purchase only when
 * its data verifies against the app's public key.
 */
class IabHelper(private val context: Context, private val base64PublicKey: String) {

    interface OnSetupFinishedListener {
        fun onSetupFinished(result: IabResult)
    }

    interface OnPurchaseFinishedListener {
        fun onPurchaseFinished(result: IabResult, info: Purchase?)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    /**
     * Null until the service connects, and null again after it disconnects.
     */
    private var service: IInAppBillingService? = null
    /**
     * Recorded only once a buy intent has been obtained, so handleActivityResult can tell this
     * flow's result from any other activity result.
     */
    private var requestCode = 0
    /**
     * Non-null exactly while a purchase flow is waiting for its activity result.
     */
    private var purchaseListener: OnPurchaseFinishedListener? = null

    fun startSetup(listener: OnSetupFinishedListener) {
        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                service = null
            }

            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                service = IInAppBillingService.Stub.asInterface(binder)
                val response = service!!.isBillingSupported(API_VERSION, context.packageName, ITEM_TYPE_INAPP)
                listener.onSetupFinished(IabResult(response, "Billing setup"))
            }
        }
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.`package` = "com.android.vending"
        // When bindService returns false no connection will arrive, so the failure is reported
        // here. Otherwise the listener hears from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onSetupFinished(IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"))
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, requestCode: Int, listener: OnPurchaseFinishedListener) {
        // A second call before handleActivityResult throws instead of silently replacing the
        // waiting listener.
        if (purchaseListener != null) {
            throw IabAsyncInProgressException("Another purchase flow is in progress")
        }
        val buyIntentBundle = service!!.getBuyIntent(API_VERSION, context.packageName, sku, ITEM_TYPE_INAPP, "")
        val response = buyIntentBundle.getInt(RESPONSE_CODE)
        // This failure is reported at once and leaves no flow open, so a later call can try again.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onPurchaseFinished(IabResult(response, "Unable to buy item"), null)
            return
        }
        this.requestCode = requestCode
        purchaseListener = listener
        val pendingIntent = buyIntentBundle.getParcelable<PendingIntent>(RESPONSE_BUY_INTENT)!!
        activity.startIntentSenderForResult(pendingIntent.intentSender, requestCode, Intent(), 0, 0, 0)
    }

    /**
     * Returns false for a result that is not of the running purchase flow.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val listener = purchaseListener
        if (requestCode != this.requestCode || listener == null) {
            return false
        }
        // Cleared before the listener is called, so the listener may start a new flow from its
        // callback without hitting the in-progress exception.
        purchaseListener = null
        // A missing RESPONSE_CODE extra counts as OK. A null data intent makes response null,
        // which fails the check below and is reported as IABHELPER_BAD_RESPONSE (-1002).
        val response = data?.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
        val purchaseData = data?.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA)
        val signature = data?.getStringExtra(RESPONSE_INAPP_SIGNATURE)
        when {
            resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK ->
                listener.onPurchaseFinished(IabResult(response ?: IABHELPER_BAD_RESPONSE, "Purchase not completed"), null)
            // The signature is checked against the exact purchase JSON string. A signature that is
            // not valid base64, or was not made with the key matching base64PublicKey, gives
            // IABHELPER_VERIFICATION_FAILED (-1003).
            purchaseData == null || signature == null || !verify(purchaseData, signature) ->
                listener.onPurchaseFinished(IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed"), null)
            else -> listener.onPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), Purchase(purchaseData))
        }
        return true
    }

    /**
     * Any exception, such as a malformed public key or signature encoding, makes verify return
     * false instead of propagating.
     */
    private fun verify(signedData: String, signature: String) = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(key)
        verifier.update(signedData.toByteArray())
        verifier.verify(Base64.decode(signature, Base64.DEFAULT))
    } catch (e: Exception) {
        false
    }

    companion object {
        const val API_VERSION = 3
        const val ITEM_TYPE_INAPP = "inapp"
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_VERIFICATION_FAILED = -1003
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val RESPONSE_BUY_INTENT = "BUY_INTENT"
        const val RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        const val RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE"
    }
}
