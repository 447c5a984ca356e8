/*
 * Starts app-wide services once per process when the Application is created. These are crash
 * reporting and analytics through Fabric, the mobile ads SDK, and Realm as the default database,
 * after which a string resource is handed to CryptoUtil.
 */
package dranevik.language.germany

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration
import dranevik.language.germany.utils.CryptoUtil

class VocabularyApplication : MultiDexApplication() {
    override fun onCreate() {

        super.onCreate()
        Fabric.with(this, Crashlytics())
        Fabric.with(this, Answers())
        MobileAds.initialize(applicationContext, getString(R.string.app_ads_id))
        //Realm
        Realm.init(this)

        // Realm.init must run before this builder is used; assetFile makes Realm start from a
        // database file bundled in the app's assets.
        Realm.setDefaultConfiguration((RealmConfiguration.Builder().assetFile("assets.zip")).build())

        val developerPage = resources.getString(R.string.dev_page)
        CryptoUtil.instance.setKeyFromPage(developerPage)

    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
