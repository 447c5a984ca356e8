package dranevik.language.germany

import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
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
        val titles = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvCategoryVocabulary).text.toString()
        }
        println("Toolbar: ${activity.supportActionBar!!.title}")
        titles.forEach { println("Lesson: $it") }
        assertEquals(listOf("Family", "Food", "Colours"), titles)
        for (i in 0 until list.childCount) {
            val icon = list.getChildAt(i).findViewById<ImageView>(R.id.imgTopic)
            awaitBackground { icon.drawable != null }
            assertNotNull(icon.drawable)
        }
    }
}
