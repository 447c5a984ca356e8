/*
 * Starts playback as soon as a MediaPlayer finishes preparing.
 */
package dranevik.language.germany.ui.fragment.practice

import android.media.MediaPlayer

internal object PreparedStarter : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.start()
    }
}
