/*
 * Launches the first screen and checks its lesson list: titles in order, icons loaded in the
 * background, a title kept when its icon name matches nothing, and an ad only in the sixth of six
 * rows built by a fresh adapter.
 */
package dranevik.language.germany

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import dranevik.language.germany.adapter.LessonAdapter
import dranevik.language.germany.model.LessonRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/**
 * The start: the app as the launcher opens it, printing what its first screen shows.
 * Job 1, the lesson list: every lesson of assets.zip with its title and its icon.
 */
class StartTest : AppTest() {

    @Test
    fun startShowsEveryLessonWithItsIcon() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.rcvLesson)
        // childCount counts only the rows laid out, so this reads the titles visible right after
        // launch.
        val titles = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvCategoryVocabulary).text.toString()
        }
        println("Toolbar: ${activity.supportActionBar!!.title}")
        titles.forEach { println("Lesson: $it") }
        assertEquals(listOf("Family", "Food", "Colours"), titles)
        for (i in 0 until list.childCount) {
            val icon = list.getChildAt(i).findViewById<ImageView>(R.id.imgTopic)
            // Icons arrive off the main thread, so the drawable is polled until set before it is
            // asserted.
            awaitBackground { icon.drawable != null }
            assertNotNull(icon.drawable)
        }
    }

    @Test
    fun aLessonWithNoIconIsListedAndEverySixthRowHoldsAnAd() {
        val lessons = LessonRepository.getLessons()
        lessons[0].description = "no_such_icon"
        val list = launch().findViewById<RecyclerView>(R.id.rcvLesson)
        assertEquals("Family", text(list.getChildAt(0), R.id.tvCategoryVocabulary))
        val adapter = LessonAdapter(list.context, lessons + lessons)
        val ads = (0 until 6).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).itemView.findViewById<ViewGroup>(R.id.adsContainer) }
        // Positions 0 to 4 leave the ad container empty and position 5 gives it one child, so the
        // view type alone decides where an ad goes.
        assertEquals(listOf(0, 0, 0, 0, 0, 1), ads.map { it.childCount })
        awaitBackground { ads[5].getChildAt(0) is AdView }
    }
}
