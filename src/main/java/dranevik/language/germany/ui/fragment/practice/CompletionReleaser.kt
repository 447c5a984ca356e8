/*
 * Releases each MediaPlayer that finishes playback, freeing its native resources.
 */
package dranevik.language.germany.ui.fragment.practice

import android.media.MediaPlayer

internal object CompletionReleaser : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.release()
    }
}
