/*
 * Drives a lesson screen reached from the main list. openLesson taps a lesson row, checks that
 * MainActivity asked for a result with request code 1000, and starts the captured intent itself,
 * since Robolectric does not launch it. The tests then check the word rows and the up arrow, and
 * the sound named by a tapped word or speaker. They also check that each of the four practice
 * buttons sends its index as test_number together with the lesson's number.
 */
package dranevik.language.germany

import android.support.v7.widget.RecyclerView
import android.widget.Button
import dranevik.language.germany.ui.activity.ListVocabularyActivity
import dranevik.language.germany.ui.activity.PracticeTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Jobs 2 to 4: a lesson's words, their sounds, and the choice of a practice.
 */
class LessonTest : AppTest() {

    private fun openLesson(position: Int): ListVocabularyActivity {
        val main = launch()
        // Row positions count from 0 while lesson numbers count from 1, so openLesson(2) leads to
        // list_lesson [3].
        tap(main.findViewById<RecyclerView>(R.id.rcvLesson).getChildAt(position))
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        return start(ListVocabularyActivity::class.java, started.intent)
    }

    @Test
    fun tappingALessonListsItsWordsAndTheUpArrowGoesBack() {
        val lesson = openLesson(1)
        assertEquals("Food", lesson.supportActionBar!!.title)
        val list = lesson.findViewById<RecyclerView>(R.id.rcvLearnLesson)
        val rows = (0 until list.childCount).map {
            text(list.getChildAt(it), R.id.tvVocabularyEn) + "=" + text(list.getChildAt(it), R.id.tvVocabularyVi)
        }
        assertEquals(listOf("Brot=bread", "Apfel=apple", "Wasser=water", "Käse=cheese"), rows)
        shadowOf(lesson).clickMenuItem(android.R.id.home)
        assertTrue(lesson.isFinishing)
    }

    @Test
    fun tappingAWordOrItsSpeakerPlaysItsSound() {
        val list = openLesson(0).findViewById<RecyclerView>(R.id.rcvLearnLesson)
        tap(list.getChildAt(1))
        assertEquals("mutter", lastSound())
        tap(list.getChildAt(3).findViewById(R.id.btnPlaySound))
        assertEquals("schwester", lastSound())
    }

    @Test
    fun eachPracticeButtonStartsItsTestForTheLesson() {
        val lesson = openLesson(2)
        val buttons = listOf(R.id.btnRememberVi, R.id.btnRememberEn, R.id.btnListenTestOne, R.id.btnListenTestTwo)
        // withIndex pairs each button with its expected test number, from btnRememberVi at 0 to
        // btnListenTestTwo at 3.
        for ((testNumber, button) in buttons.withIndex()) {
            // The menu is clicked again on each round because tapping a button is expected to
            // dismiss the dialog.
            shadowOf(lesson).clickMenuItem(R.id.action_game)
            val dialog = ShadowDialog.getLatestDialog()
            tap(dialog.findViewById<Button>(button))
            val started = shadowOf(lesson).nextStartedActivity
            assertEquals(PracticeTestActivity::class.java.name, started.component!!.className)
            assertEquals(testNumber, started.getIntExtra("test_number", -1))
            assertEquals(arrayListOf(3), started.getIntegerArrayListExtra("list_lesson"))
            assertFalse(dialog.isShowing)
        }
    }
}
