/*
 * Base class for the app's Robolectric tests: device() prepares each test and resetHooks() undoes
 * the Rx hooks afterwards. Computation-scheduler timers move only when a test calls pass(). IO and
 * main-thread Rx work runs immediately on the calling thread, so its results are visible right
 * after idle(). Every MediaPlayer created is recorded in players, and lastSound() reads the newest
 * one to name its raw sound. The remaining helpers launch screens, tap views and drain the main
 * looper, so tests read as user steps.
 */
package dranevik.language.germany

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.vending.billing.IInAppBillingService
import com.android.vending.billing.StoreBillingService
import dranevik.language.germany.ui.activity.MainActivity
import dranevik.language.germany.ui.activity.PracticeTestActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import rx.android.plugins.RxAndroidPlugins
import rx.android.plugins.RxAndroidSchedulersHook
import rx.android.schedulers.AndroidSchedulers
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The device the app runs on: the store's billing service is the stand-in, there is no
 * advertising-id service, sounds are one second long, and the app's timers run on [scheduler].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app = RuntimeEnvironment.getApplication()
    protected val scheduler = TestScheduler()
    /**
     * Filled in creation order by the create listener registered in device().
     */
    protected val players = ArrayList<MediaPlayer>()

    @Before
    fun device() {
        // Makes any bind to the advertising-id service fail at once instead of waiting for a
        // connection that never comes.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        bindStore(StoreBillingService())
        // Every data source reports 1000 ms of media, so players can prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        RxJavaHooks.setOnComputationScheduler { scheduler }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        // RxAndroidPlugins refuses a second hook and AndroidSchedulers caches its scheduler, so
        // both are reset before the main-thread hook is registered.
        resetAndroidSchedulers()
        RxAndroidPlugins.getInstance().registerSchedulersHook(object : RxAndroidSchedulersHook() {
            override fun getMainThreadScheduler() = Schedulers.immediate()
        })
    }

    /** The store's billing service that the app's bind intent reaches. */
    protected fun bindStore(store: IInAppBillingService.Stub) = shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "BillingService"), store)

    @After
    fun resetHooks() {
        // Without this reset the next test would inherit this test's TestScheduler and immediate
        // schedulers.
        RxJavaHooks.reset()
        resetAndroidSchedulers()
    }

    private fun resetAndroidSchedulers() {
        RxAndroidPlugins.getInstance().reset()
        AndroidSchedulers.reset()
    }

    /** MainActivity as the launcher starts it. */
    protected fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
        // setup() drives the activity through create, start and resume and makes it visible.
        // idle() then runs the work it posted to the main looper.
        return Robolectric.buildActivity(launcher, intent).setup().get().also { idle() }
    }

    protected fun <T : Activity> start(activity: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(activity, intent).setup().get().also { idle() }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only the computation scheduler moves. For example, pass(2000) fires timers due within two
     * seconds, then idle() runs whatever they posted to the main thread.
     */
    protected fun pass(millis: Long) {
        scheduler.advanceTimeBy(millis, TimeUnit.MILLISECONDS)
        idle()
    }

    protected fun tap(view: View) {
        view.performClick()
        idle()
    }

    /** Waits for work that a library does on its own threads and hands to the main looper. */
    protected fun awaitBackground(done: () -> Boolean) {
        // Makes up to 200 tries, each a 10 ms sleep plus 20 ms of looper time. If done() never
        // holds it returns silently, and the caller's assertions report the failure.
        for (tries in 1..200) {
            if (done()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Lets the main looper's clock run, for animations and other delayed work. */
    protected fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    protected fun text(root: Activity, id: Int) = root.findViewById<TextView>(id).text.toString()

    protected fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    protected fun snackbar(activity: Activity) =
            activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    /** The raw sound that the newest player plays. */
    protected fun lastSound(): String {
        val player = shadowOf(players.last())
        // A player given a resource id reports it directly. A player given an android.resource
        // Uri, as createSound in RatingDialog does, is matched below by comparing data sources;
        // first throws if no raw field matches.
        if (player.sourceResId != 0) return app.resources.getResourceEntryName(player.sourceResId)
        return R.raw::class.java.fields.first {
            DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/${it.getInt(null)}")) == player.dataSource
        }.name
    }

    protected fun practice(testNumber: Int): PracticeTestActivity {
        val intent = Intent(app, PracticeTestActivity::class.java)
        intent.putExtra("test_number", testNumber)
        // Every practice started through this helper covers lesson 1 only.
        intent.putIntegerArrayListExtra("list_lesson", arrayListOf(1))
        return start(PracticeTestActivity::class.java, intent)
    }
}
