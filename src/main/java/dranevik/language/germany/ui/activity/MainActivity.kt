/*
 * Hosts the main screen: a toolbar, a navigation drawer and one container that swaps between the
 * lesson fragment and the dictionary fragment as the search view opens and closes, with typed text
 * passed to the dictionary filter. Interstitial ads load at start, Facebook first, with AdMob
 * created only after Facebook reports an error, and are shown from onActivityResult when lesson
 * screens return. A bound Play billing service checks existing purchases on connect, while the
 * remove-ads drawer item runs IabHelper setup and then the purchase flow; both paths end in
 * showPurchaseThanks, which stores the purchase flag in default preferences.
 */
package dranevik.language.germany.ui.activity

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.android.vending.billing.IInAppBillingService
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.miguelcatalan.materialsearchview.MaterialSearchView

import kotlinx.android.synthetic.main.activity_main.*

import dranevik.language.germany.R
import dranevik.language.germany.ui.promote.PromoteAdapter
import dranevik.language.germany.ui.promote.PromoteApp
import dranevik.language.germany.ui.fragment.DictionaryFragment
import dranevik.language.germany.ui.fragment.LessonFragment
import dranevik.language.germany.utils.NativeAds
import dranevik.language.germany.utils.RatingDialog
import dranevik.language.germany.utils.purchase.IabHelper
import dranevik.language.germany.utils.purchase.IabResult
import dranevik.language.germany.utils.purchase.Purchase

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, MaterialSearchView.OnQueryTextListener,
        MaterialSearchView.SearchViewListener, PromoteAdapter.OnAppClickListener,
        IabHelper.OnPurchaseFinishedListener, IabHelper.OnSetupFinishedListener {

    companion object {
        /**
         * Only activity results carrying this request code advance adShowCounter toward an
         * interstitial.
         */
        const val REQUEST_CODE_LESSON = 1000
    }

    /**
     * Both fragments are created once in onCreate and reused; the show methods do nothing while
     * their fragment is null.
     */
    private var lessonFragment: LessonFragment? = null
    private var dictionaryFragment: DictionaryFragment? = null
    /**
     * Stays null until loadAdMob runs after a Facebook error, so until then showInterstitialAd
     * only ever tries the Facebook ad.
     */
    private var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
    private var fbInterstitial: InterstitialAd? = null
    /**
     * Lesson results since the last shown interstitial; it is reset to 0 only when an ad actually
     * shows, so with no ad loaded it keeps rising and each later lesson tries again.
     */
    private var adShowCounter: Int = 0
    /**
     * Created only when the user taps remove ads; while null, onActivityResult skips billing
     * handling and onPurchaseFinished returns at once.
     */
    private var billingHelper: IabHelper? = null
    /**
     * Set by billingConnection when the Play billing service connects and cleared on disconnect.
     */
    var billingService: IInAppBillingService? = null

    /**
     * Fragments must exist before showLessonFragment, which returns early while lessonFragment is
     * null; bindBillingService needs the inflated layout for the drawer menu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbarMain as Toolbar?)

        initFbInterstitial()
        MobileAds.initialize(this, getString(R.string.app_ads_id))
        bindBillingService()

        lessonFragment = LessonFragment()
        dictionaryFragment = DictionaryFragment()

        showLessonFragment()
        setupNavigationDrawer()
        searchView.setOnQueryTextListener(this)
        searchView.setOnSearchViewListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //handle billing callback
        if (billingHelper?.handleActivityResult(requestCode, resultCode, data) == false) {
            // Reached only when billingHelper exists and reports the result is not a billing one;
            // a null helper makes the comparison null, not false, so the block is skipped.
            super.onActivityResult(requestCode, resultCode, data)
        }
        //show interstitial ads
        if (requestCode == REQUEST_CODE_LESSON) {
            // With the counter at 1 nothing happens, at 2 a show is attempted; if no ad is ready
            // the counter stays at 2 or more and the next lesson tries again. The counter still
            // rises when NativeAds.shouldHideAds is true.
            adShowCounter++
            if (adShowCounter >= 2 && !NativeAds.shouldHideAds(this)) {
                // Any exception from showing an ad is caught here so returning from a lesson does
                // not crash on ad display.
                try {
                    showInterstitialAd()
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Builds a new AdMob interstitial on every call, replacing any earlier one, and requests an ad
     * only if that new object is neither loading nor loaded.
     */
    private fun loadAdMob() {
        adMobInterstitial = com.google.android.gms.ads.InterstitialAd(this)
        adMobInterstitial?.adUnitId = getString(R.string.adsGg_Popup)
        if (!adMobInterstitial!!.isLoading) {
            if (!adMobInterstitial!!.isLoaded) {
                val adRequest: AdRequest = AdRequest.Builder().build()
                adMobInterstitial?.loadAd(adRequest)
            }
        }
        // After the user closes an AdMob ad a fresh request is made so one can be ready for the
        // next show.
        adMobInterstitial?.adListener = object : AdListener() {
            override fun onAdClosed() {
                if (!adMobInterstitial!!.isLoading) {
                    if (!adMobInterstitial!!.isLoaded) {
                        val adRequest: AdRequest = AdRequest.Builder().build()
                        adMobInterstitial?.loadAd(adRequest)
                    }
                }
            }
        }
    }

    /**
     * A dismissed Facebook ad triggers the next Facebook load, and an error hands over to AdMob
     * through loadAdMob; the remaining callbacks do nothing.
     */
    private fun initFbInterstitial() {
        fbInterstitial = InterstitialAd(this, getString(R.string.adsFb_Popup))
        fbInterstitial?.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDismissed(ad: Ad) {
                fbInterstitial!!.loadAd()
            }

            override fun onInterstitialDisplayed(ad: Ad) {

            }

            override fun onAdLoaded(ad: Ad?) {

            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {

            }

            override fun onError(ad: Ad, adError: AdError) {
                loadAdMob()
            }
        })
        // Starts the first load; showInterstitialAd later checks isAdLoaded before showing.
        fbInterstitial?.loadAd()
    }

    /**
     * A loaded Facebook ad wins, otherwise a loaded AdMob ad; if neither is ready nothing is shown
     * and adShowCounter keeps its value.
     */
    private fun showInterstitialAd() {
        if (fbInterstitial?.isAdLoaded == true) {
            fbInterstitial?.show()
            adShowCounter = 0
        } else {
            if (adMobInterstitial?.isLoaded == true) {
                adMobInterstitial?.show()
                adShowCounter = 0
            }
        }
    }

    /**
     * The Facebook ad is destroyed; the AdMob reference is only dropped.
     */
    override fun onDestroy() {
        adMobInterstitial = null
        fbInterstitial?.destroy()
        super.onDestroy()
    }

    /**
     * Closing search closes an open drawer first, then returns the container to lessons.
     */
    override fun onSearchViewClosed() {
        if (drawerMain.isDrawerOpen(Gravity.START)) {
            drawerMain.closeDrawer(Gravity.START)
        }
        showLessonFragment()
    }

    /**
     * Opening search shows the dictionary, so later text changes filter its word list.
     */
    override fun onSearchViewShown() {
        if (drawerMain.isDrawerOpen(Gravity.START)) {
            drawerMain.closeDrawer(Gravity.START)
        }
        showDictionaryFragment()
    }

    /**
     * Every text change refilters the dictionary; returning true marks the event as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        dictionaryFragment?.filterVocabularies(newText)
        return true
    }

    /**
     * Submitting adds nothing beyond the live filtering done on each change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    /**
     * A replace happens only when no fragment with lessonFragment's tag is found in the manager,
     * so it is not re-added while it is already shown.
     */
    private fun showLessonFragment() {
        if (lessonFragment == null) {
            return
        }
        val manager = supportFragmentManager
        val existingFragment = manager?.findFragmentByTag(lessonFragment?.tag)
        if (existingFragment == null) {
            val transaction = supportFragmentManager?.beginTransaction()
            transaction?.replace(R.id.containerMain, lessonFragment as LessonFragment, "fragment_lesson")?.commit()
        }
    }

    /**
     * Same lookup-then-replace pattern as showLessonFragment, using the fragment_dictionary tag.
     */
    private fun showDictionaryFragment() {
        if (dictionaryFragment == null) {
            return
        }
        val manager = supportFragmentManager
        val existingFragment = manager?.findFragmentByTag(dictionaryFragment?.tag)
        if (existingFragment == null) {
            val transaction = supportFragmentManager?.beginTransaction()
            transaction?.replace(R.id.containerMain, dictionaryFragment as DictionaryFragment, "fragment_dictionary")?.commit()
        }
    }

    /**
     * Binding the search view to the toolbar's search item lets opening and closing it drive
     * onSearchViewShown and onSearchViewClosed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val searchItem = menu.findItem(R.id.action_search)
        searchView.setMenuItem(searchItem)
        return true
    }

    /**
     * Each branch falls through to return true, so the drawer treats every tapped item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_rate -> {
                rateApp()
            }
            R.id.action_share_app -> {
                // The shared text is a Play Store web link built from this app's package name.
                val shareUrl = "https://play.google.com/store/apps/details?id=$packageName"
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl)

                startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
            }
            R.id.action_data_policy -> {
                // Without a network the policy page and the purchase item do nothing, with no
                // toast shown, unlike rateApp.
                if (RatingDialog.isNetworkAvailable(this)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.policy_page)))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    startActivity(intent)
                }
            }
            // This is the only place billing setup starts; the item is made visible by
            // bindBillingService when ads are not hidden.
            R.id.action_remove_ads -> {
                if (RatingDialog.isNetworkAvailable(this)) {
                    startBillingSetup()
                }
            }
        }
        return true
    }

    /**
     * The toggle links the drawer to the toolbar's menu icon and syncState sets its first state;
     * the header holds a list of promoted apps whose taps come back to onAppClick.
     */
    private fun setupNavigationDrawer() {
        val toggle = ActionBarDrawerToggle(this,
                drawerMain,
                toolbarMain,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close)
        drawerMain.addDrawerListener(toggle)
        toggle.syncState()
        val rcvMoreApp = navigationView.inflateHeaderView(R.layout.more_app)
                .findViewById<RecyclerView>(R.id.rcvMoreApp)
        val adapter = PromoteAdapter(PromoteApp.getPromoteApps(this), this)
        rcvMoreApp.layoutManager = LinearLayoutManager(this)
        rcvMoreApp.adapter = adapter

        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Free entries open the developer page from resources; others open the store listing for the
     * id returned by getUrl.
     */
    override fun onAppClick(item: PromoteApp) {
        if (RatingDialog.isNetworkAvailable(this)) {
            if (item.isFree()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dev_page)))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                startActivity(intent)
            } else {
                openStoreListing(item.getUrl())
            }
        } else {
            Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The market scheme is tried first; if startActivity throws, for example when no app can
     * handle it, the same listing opens as a web URL.
     */
    private fun openStoreListing(appId: String) {
        try {
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(marketIntent)
        } catch (ex: Exception) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appId"))
            startActivity(webIntent)
        }
    }

    /**
     * Same market-then-web pattern as openStoreListing, but for this app's own package and behind
     * a network check with a toast.
     */
    private fun rateApp() {
        if (RatingDialog.isNetworkAvailable(this)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            } catch (ex: Exception) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                startActivity(intent)
            }
        } else {
            Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back follows a fixed order: close the drawer, leave the dictionary for lessons, close
     * search, then exit only if RatingDialog.isRated is true; otherwise the rating dialog shows
     * instead of leaving.
     */
    override fun onBackPressed() {
        if (drawerMain.isDrawerOpen(Gravity.START)) {
            drawerMain.closeDrawer(Gravity.START)
        } else if (dictionaryFragment?.isVisible!!) {
            showLessonFragment()
            searchView.closeSearch()
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch()
        } else if (RatingDialog.isRated(this)) {
            super.onBackPressed()
        } else {
            RatingDialog.showRatingDialog(this)
        }
    }

    /**
     * When ads are not hidden, reveals the remove-ads drawer item and binds to Play's billing
     * service by explicit package, so onServiceConnected can look for an earlier purchase.
     */
    private fun bindBillingService() {
        if (!NativeAds.shouldHideAds(this)) {
            val menuNavigation = navigationView.menu
            val removeAdsItem = menuNavigation.findItem(R.id.action_remove_ads)
            removeAdsItem.isVisible = true

            val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            intent.`package` = "com.android.vending"
            bindService(intent, billingConnection, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * Declared as a property so bindService receives the same connection object each time.
     */
    private val billingConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            try {
                // Requests owned in-app items with billing API version 3 and no continuation
                // token; a response code of 0 means the call succeeded.
                val ownedItems = billingService!!.getPurchases(3, packageName, "inapp", null)
                val response = ownedItems.getInt("RESPONSE_CODE")
                if (response == 0) {
                    val ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                    if (ownedSkus != null) {
                        // An owned SKU matching removeAdsSku stores the flag and shows the thanks
                        // dialog, so an earlier purchase is recognised on each start.
                        for (i in ownedSkus.indices) {
                            if (ownedSkus[i] == removeAdsSku) {
                                showPurchaseThanks()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Remote or bundle failures are only logged.
                e.printStackTrace()
            }

        }
    }

    /**
     * Writes is_purchase = true to default shared preferences before showing the dialog, so the
     * flag is stored even if the dialog is dismissed; its OK button finishes the activity.
     */
    fun showPurchaseThanks() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_purchase", true).apply()
        val builder = AlertDialog.Builder(this@MainActivity)
        builder.setTitle(getString(R.string.title_remove_ads))
        builder.setMessage(getString(R.string.mess_remove_ads))
        builder.setPositiveButton(getString(R.string.ok)
        ) { _, _ -> finish() }
        builder.create().show()
    }

    /**
     * Compared against owned SKUs on connect and passed to the purchase flow, so both checks
     * depend on this one value.
     */
    private val removeAdsSku: String = "com.example.language.germany.removeads"
    private fun startBillingSetup() {
        // Base64-encoded public key of the app, used to verify purchases
        val base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjpC+oRqS+pH/y/YWlD9NBthLbMoppVKyJkj8xtEcCWKH/6Vrb8HGIFCo5b7jwq7599tMZYUHa3Z6YrV0b3C4mRSDIDPWpqvnF+DPEdlu56t0cQzae/JaNvw0UgV2bbEFNeDpp1WsfGK5LMHBUHifObTbpvPCj6iEzNBH6e6C6qEDKiZcK+b6XhiHbXVxYnDtJeKVBOPtoSbNEh3H4pSnuilLfHV/QwLrxCnMk3v7NRI905xXTBLLUfKRpSnyHy8rJ17Id8Lge0hizQOKqeGd2uYfugPmLO0L6Ss3mBaXRUPjculK9LMBC7b/yBCv1h/+yJy5lqnyBJQj5aX646azZQIDAQAB"
        // startSetup runs asynchronously and reports to onSetupFinished on this activity, which
        // alone starts the purchase.
        billingHelper = IabHelper(this, base64EncodedPublicKey)
        billingHelper?.startSetup(this)
    }

    /**
     * Only a successful setup launches the purchase for removeAdsSku with request code 10001; its
     * result comes back through onActivityResult and handleActivityResult to onPurchaseFinished.
     * If another billing operation is running, the exception is logged and the tap does nothing.
     */
    override fun onSetupFinished(result: IabResult) {
        if (result.isSuccess()) {
            try {
                billingHelper?.launchPurchaseFlow(this, removeAdsSku, 10001, this)
            } catch (e: IabHelper.IabAsyncInProgressException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Results arriving after billingHelper is gone are ignored.
     */
    override fun onPurchaseFinished(result: IabResult, info: Purchase?) {
        if (billingHelper == null) {
            return
        }
        val billingResponse = result.getResponse()
        // response 7: the item is already owned
        if (result.isFailure() && billingResponse != 7) {
            return
        }
        // The || short-circuits, so info is read only when the response is not 7; on a normal
        // success its SKU must equal removeAdsSku before thanks are shown.
        if (billingResponse == 7 || info!!.getSku() == removeAdsSku) {
            showPurchaseThanks()
        }
    }
}
