package dranevik.language.germany.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.preference.PreferenceManager
import dranevik.language.germany.R
import dranevik.language.germany.model.pojo.Vocabulary

/**
 * Asks for a rating on leaving, checks the network, and makes the players of the raw sounds.
 */
object RatingDialog {

    private const val KEY_RATED = "is_rated"

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isRated(context: Context) =
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_RATED, false)

    /**
     * Rating opens the store page and is remembered; declining leaves the app.
     */
    fun showRatingDialog(activity: Activity) {
        AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now) { _, _ ->
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_RATED, true).apply()
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                }
                .setNegativeButton(R.string.rate_no) { _, _ -> activity.finish() }
                .show()
    }

    /**
     * The raw sound named by the word's example; like createCorrectSound, the player prepares
     * asynchronously, so callers start it from their OnPreparedListener.
     */
    fun createVocabularySound(context: Context, vocabulary: Vocabulary) =
            createSound(context, context.resources.getIdentifier(vocabulary.example, "raw", context.packageName))

    fun createCorrectSound(context: Context) = createSound(context, R.raw.sound_correct)

    private fun createSound(context: Context, rawId: Int): MediaPlayer {
        val player = MediaPlayer()
        player.setDataSource(context, Uri.parse("android.resource://${context.packageName}/$rawId"))
        player.prepareAsync()
        return player
    }
}
