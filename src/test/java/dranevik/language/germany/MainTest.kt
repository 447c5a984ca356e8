/*
 * Checks the main screen from launch(): the search view that swaps the lesson list for a filtered
 * dictionary, and the drawer's rate, share, policy and more-apps entries with the offline toast.
 * It also checks the back-press order that ends in the rating dialog, the remove-ads paths against
 * billing services bound before launch, and the fallback of ads to Google banners. The helpers are
 * extensions on MainActivity that act through menus and views, then idle or settle before
 * asserting. The tall screen qualifier lets lists lay out all their rows, so childCount can stand
 * for the item count.
 */
package dranevik.language.germany

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import com.android.vending.billing.StoreBillingService
import com.google.android.gms.ads.AdView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import dranevik.language.germany.ui.activity.MainActivity
import dranevik.language.germany.utils.NativeAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Jobs 8 to 12: the dictionary search, the drawer, back and rating, removing ads, and the ads.
 */
@Config(qualifiers = "h2000dp")
class MainTest : AppTest() {

    /**
     * The sku the remove-ads entry asks the store for, and the one an owned-purchase list reports.
     */
    private val removeAds = "com.example.language.germany.removeads"

    private fun MainActivity.search() = findViewById<MaterialSearchView>(R.id.searchView)

    private fun MainActivity.openSearch() {
        findViewById<Toolbar>(R.id.toolbarMain).menu.performIdentifierAction(R.id.action_search, 0)
        idle()
    }

    /**
     * Takes the first child of the asked type directly under the search view; inSearch<Button>()
     * is the button the tests tap to close the search.
     */
    private inline fun <reified T> MainActivity.inSearch() =
            (0 until search().childCount).map { search().getChildAt(it) }.filterIsInstance<T>().first()

    private fun MainActivity.type(query: String) {
        inSearch<EditText>().setText(query)
        // settle gives a full second of looper time, so work that the text change posts with a
        // delay also runs before words() reads the list.
        settle()
    }

    private fun MainActivity.words(): List<String> {
        val list = findViewById<RecyclerView>(R.id.rcvDictionary)
        return (0 until list.childCount).map { text(list.getChildAt(it), R.id.tvVocabularyEn) }
    }

    private fun MainActivity.select(item: Int): Intent? {
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        idle()
        // nextStartedActivity removes the intent it returns, so each call sees only what this
        // selection started, or null when nothing started.
        return shadowOf(this).nextStartedActivity
    }

    private fun MainActivity.moreApp(position: Int): Intent? {
        val header = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        tap(header.findViewById<RecyclerView>(R.id.rcvMoreApp).getChildAt(position))
        return shadowOf(this).nextStartedActivity
    }

    /**
     * A null active network makes activeNetworkInfo?.isConnected null, which isNetworkAvailable in
     * RatingDialog treats as offline.
     */
    private fun goOffline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    @Test
    fun searchFiltersTheDictionaryByWordAndClosingReturnsToTheLessons() {
        val main = launch()
        main.openSearch()
        assertTrue(main.search().isSearchOpen())
        assertEquals(12, main.words().size)
        main.type("BR")
        // Matching ignores case and keeps dictionary order: Bruder comes before Brot because it
        // does in the full list.
        assertEquals(listOf("Bruder", "Brot"), main.words())
        tap(main.findViewById<RecyclerView>(R.id.rcvDictionary).getChildAt(1).findViewById(R.id.btnPlaySound))
        assertEquals("brot", lastSound())
        tap(main.inSearch<Button>())
        assertFalse(main.search().isSearchOpen())
        // Closing the search removes the dictionary list from the view tree, so its id is no
        // longer found.
        assertNull(main.findViewById(R.id.rcvDictionary))
        assertEquals(3, main.findViewById<RecyclerView>(R.id.rcvLesson).childCount)
    }

    @Test
    fun dictionaryFilterNarrowsAndWidensKeepingTheOrder() {
        val main = launch()
        main.openSearch()
        main.type("b")
        // "b" also matches inside a word, as in Gelb, so the filter matches substrings and not
        // only prefixes.
        assertEquals(listOf("Bruder", "Brot", "Blau", "Gelb"), main.words())
        main.type("bR")
        assertEquals(listOf("Bruder", "Brot"), main.words())
        main.type("B")
        assertEquals(listOf("Bruder", "Brot", "Blau", "Gelb"), main.words())
        main.type("")
        assertEquals(listOf("Vater", "Mutter", "Bruder", "Schwester", "Brot", "Apfel", "Wasser", "Käse", "Rot", "Blau", "Grün", "Gelb"), main.words())
    }

    @Test
    fun drawerRatesSharesOpensThePolicyAndListsMoreApps() {
        val main = launch()
        val store = "https://play.google.com/store/apps/details?id=dranevik.language.germany"
        assertEquals("market://details?id=dranevik.language.germany", main.select(R.id.action_rate)!!.dataString)
        val share = main.select(R.id.action_share_app)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(store, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.policy_page), main.select(R.id.action_data_policy)!!.dataString)
        assertEquals("market://details?id=dranevik.language.french", main.moreApp(0)!!.dataString)
        assertEquals(app.getString(R.string.dev_page), main.moreApp(4)!!.dataString)
        goOffline()
        // Offline, a more-apps entry starts nothing and shows the check-internet toast instead.
        assertNull(main.moreApp(1))
        assertEquals(app.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
        // Reset so the next assertion cannot pass on the toast left by the more-apps tap.
        ShadowToast.reset()
        assertNull(main.select(R.id.action_rate))
        assertEquals(app.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheDrawerThenTheDictionaryThenAsksForARating() {
        val main = launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerMain)
        drawer.openDrawer(Gravity.START, false)
        main.onBackPressed()
        repeat(2) {
            settle()
            // Drawing the decor view after each second of looper time lets the drawer's closing
            // animation run to its end.
            main.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        main.openSearch()
        main.onBackPressed()
        idle()
        assertFalse(main.search().isSearchOpen())
        assertNull(main.findViewById(R.id.rcvDictionary))
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=dranevik.language.germany", shadowOf(main).nextStartedActivity.dataString)
        // Choosing to rate opens the store without finishing the activity. The next back press
        // finishes it, with no second dialog in between.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun decliningToRateLeaves() {
        val main = launch()
        main.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun removeAdsStartsThePurchaseThatTheStoreLeavesUnpaid() {
        val skus = ArrayList<String>()
        bindStore(object : StoreBillingService() {
            // Records each requested sku while keeping the base service's buy intent, so the test
            // sees which item the entry asked for.
            override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?) =
                    super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload).also { skus.add(sku) }
        })
        val main = launch()
        assertTrue(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.action_remove_ads).isVisible)
        main.select(R.id.action_remove_ads)
        assertEquals(listOf(removeAds), skus)
        // With the purchase left unpaid, no thank-you dialog appears and ads stay on.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(NativeAds.shouldHideAds(main))
    }

    @Test
    fun ownedRemoveAdsFoundAtStartThanksAndHidesTheAds() {
        bindStore(object : StoreBillingService() {
            override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) =
                    super.getPurchases(apiVersion, packageName, type, continuationToken).apply {
                        // Listing the sku as owned is expected to bring up the remove-ads dialog
                        // at launch and stop ads, so a later practice screen's ads container stays
                        // empty.
                        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", arrayListOf(removeAds))
                    }
        })
        launch()
        assertEquals(app.getString(R.string.title_remove_ads), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        assertEquals(0, practice(3).findViewById<ViewGroup>(R.id.adsContainer).childCount)
    }

    @Test
    fun aPurchaseWhoseDataDoesNotVerifyAgainstTheAppKeyIsNotAccepted() {
        bindStore(object : StoreBillingService() {
            override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?) =
                    Bundle().apply {
                        putInt("RESPONSE_CODE", 0)
                        // A successful buy intent, so the flow gets as far as the signature check.
                        putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, Intent("buy"), PendingIntent.FLAG_IMMUTABLE))
                    }
        })
        val main = launch()
        main.select(R.id.action_remove_ads)
        // A well-formed purchase JSON paired with a signature that was not made with the app's
        // key, so verify in IabHelper returns false.
        val purchase = Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"$removeAds\"}")
        // receiveResult delivers the result under the request code the purchase flow was started
        // with.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, purchase)
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(NativeAds.shouldHideAds(main))
    }

    @Test
    fun adsComeFromAudienceNetworkThenFromGoogleWhenThatFails() {
        val test = practice(3)
        val ads = FrameLayout(test)
        NativeAds.loadFbSmallBannerAd(test, ads, R.string.adsFb_ListLesson, R.string.adsGg_ListLesson)
        // The Audience Network view is added before it loads, so it is present straight after the
        // call.
        assertTrue(ads.getChildAt(0) is com.facebook.ads.AdView)
        val testAds = test.findViewById<ViewGroup>(R.id.adsContainer)
        // Both Audience Network loads report their errors from other threads, so this waits until
        // both containers hold a Google AdView.
        awaitBackground { listOf(ads, testAds).all { it.getChildAt(0) is AdView } }
        assertEquals(app.getString(R.string.adsGg_ListLesson), (ads.getChildAt(0) as AdView).adUnitId)
        assertEquals(app.getString(R.string.adsGg_TestFragment), (testAds.getChildAt(0) as AdView).adUnitId)
        // One child means the failed view was removed before the Google banner was added.
        assertEquals(1, ads.childCount)
    }
}
