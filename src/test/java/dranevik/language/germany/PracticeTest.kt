/*
 * Runs the four practice tests of PracticeTestActivity on lesson 1 and checks grading, timing and
 * the result screen. It also checks the question-building rules by calling QuestionGenerator
 * directly. Each test calls pass(0) first, after which the first question is expected to be shown.
 * After each graded answer, pass(2000), or pass(1000) in listen test one, moves on to the next
 * question. The answer helpers look up the right answer in VocabularyRepository from the question
 * text, so cards are picked by what they show and not by position.
 */
package dranevik.language.germany

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import dranevik.language.germany.adapter.ResultAdapter
import dranevik.language.germany.model.QuestionGenerator
import dranevik.language.germany.model.VocabularyRepository
import dranevik.language.germany.model.pojo.AnswerRecord
import dranevik.language.germany.model.pojo.Vocabulary
import dranevik.language.germany.ui.activity.PracticeTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 5 to 7, the practice tests, and the rules they rest on.
 */
@Config(qualifiers = "h2000dp")
class PracticeTest : AppTest() {

    /**
     * Card ids paired with their text view ids in the same order, so a card can be found from the
     * text it shows.
     */
    private val cards = listOf(R.id.btnAnswerOne to R.id.tvAnswerOne, R.id.btnAnswerTwo to R.id.tvAnswerTwo,
            R.id.btnAnswerThree to R.id.tvAnswerThree, R.id.btnAnswerFour to R.id.tvAnswerFour)
    private val speakers = listOf(R.id.btnSpeakOne, R.id.btnSpeakTwo, R.id.btnSpeakThree, R.id.btnSpeakFour)
    /**
     * The background a card takes when its answer is graded right; the other cards are compared
     * against it.
     */
    private val green get() = app.getColor(R.color.green)

    /** Taps the card showing the right answer, or one showing a wrong one. */
    private fun answer(test: Activity, correct: String, right: Boolean): CardView {
        // When right is false, the first card whose text differs from correct is tapped. first
        // throws if no card fits.
        val card = test.findViewById<CardView>(cards.first { (text(test, it.second) == correct) == right }.first)
        tap(card)
        return card
    }

    /** Remember tests: the answer to the word or meaning shown is the other half of its word. */
    private fun answer(test: Activity, right: Boolean): CardView {
        val question = text(test, R.id.tvQuestion)
        val word = VocabularyRepository.findByCorrectAnswer(question)
        // The question may show either half of a word. If it shows translatedWord the answer is
        // translatedMeaning, otherwise translatedWord.
        return answer(test, if (word.translatedWord == question) word.translatedMeaning else word.translatedWord, right)
    }

    private fun resultRow(test: Activity, position: Int): View =
            test.findViewById<RecyclerView>(R.id.rcvResultPractice).getChildAt(position)

    @Test
    fun rememberTestGradesEachAnswerAndShowsTheResult() {
        val test = practice(0)
        pass(0)
        assertEquals("1/4", text(test, R.id.tvNumberQuestion))
        for (question in 2..4) {
            // Each right pick turns its card green, and after 2000 ms the next question starts
            // with the cards back to white.
            assertEquals(green, answer(test, true).cardBackgroundColor.defaultColor)
            pass(2000)
            assertEquals("$question/4", text(test, R.id.tvNumberQuestion))
            assertEquals(app.getColor(R.color.white), test.findViewById<CardView>(R.id.btnAnswerOne).cardBackgroundColor.defaultColor)
        }
        answer(test, true)
        pass(2000)
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.containerResultTest).visibility)
        assertEquals("Perfect!", text(resultRow(test, 0), R.id.txtResult))
        assertEquals("4/4", text(resultRow(test, 0), R.id.txtProgress))
        tap(test.findViewById(R.id.btnHome))
        assertTrue(test.isFinishing)
    }

    @Test
    fun resultPassesAtSeventyPercentRoundedDownAndListsWrongAnswersFirst() {
        // Seventy percent of 4 is 2.8, rounded down to 2, so 2 right answers pass and 1 fails.
        for ((right, verdict) in listOf(2 to "Passed", 1 to "Failed")) {
            val test = practice(1)
            pass(0)
            for (question in 1..4) {
                // The last `right` questions are answered correctly; with right = 2 those are
                // questions 3 and 4.
                val card = answer(test, question > 4 - right)
                assertEquals(question > 4 - right, card.cardBackgroundColor.defaultColor == green)
                pass(2000)
            }
            assertEquals(verdict, text(resultRow(test, 0), R.id.txtResult))
            assertEquals("$right/4", text(resultRow(test, 0), R.id.txtProgress))
            assertEquals("Wrong answers", text(resultRow(test, 1), R.id.txtHeader))
            // Row 0 is the summary, and wrong answers fill rows 1 to 4 - right. The first right
            // answer, carrying its header, is therefore at row 5 - right; with right = 2 that is
            // row 3.
            assertEquals("Right answers", text(resultRow(test, 5 - right), R.id.txtHeader))
            assertEquals(View.GONE, resultRow(test, 2).findViewById<View>(R.id.txtHeader).visibility)
            test.onBackPressed()
            assertTrue(test.isFinishing)
        }
    }

    @Test
    fun aSkippedQuestionKeepsItsRowSoTheLastAnswerIsStillListed() {
        val records = listOf(AnswerRecord("Vater", "father", ""), AnswerRecord("Rot", "red", "red"))
        // Two records give three items, one summary row plus one per record, so the empty user
        // answer still keeps its row.
        assertEquals(3, ResultAdapter(app, records, true).itemCount)
    }

    @Test
    fun aRecreatedTestScreenHoldsOneTest() {
        // recreate() destroys and rebuilds the activity; the container must end with one test, not
        // one per creation.
        val test = Robolectric.buildActivity(PracticeTestActivity::class.java, practice(0).intent).setup().recreate().get()
        idle()
        assertEquals(1, test.findViewById<ViewGroup>(R.id.containerPracticeTest).childCount)
    }

    @Test
    fun resultInTheMiddleOfATestGoesBackToTheTest() {
        val test = practice(0)
        pass(0)
        answer(test, false)
        pass(2000)
        shadowOf(test).clickMenuItem(R.id.action_show_result)
        idle()
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.containerResultTest).visibility)
        // A result shown mid-test hides Home and the summary header, and back returns to the test
        // instead of leaving.
        assertEquals(View.GONE, test.findViewById<View>(R.id.btnHome).visibility)
        assertEquals(View.GONE, resultRow(test, 0).findViewById<View>(R.id.headerResult).visibility)
        test.onBackPressed()
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.containerTest).visibility)
        assertEquals(View.GONE, test.findViewById<View>(R.id.containerResultTest).visibility)
        assertFalse(test.isFinishing)
        test.onBackPressed()
        assertTrue(test.isFinishing)
    }

    @Test
    fun listenTestOnePlaysTheSpeakersAndGradesThePick() {
        val test = practice(2)
        pass(0)
        val submit = test.findViewById<View>(R.id.fabSubmitTest)
        tap(submit)
        assertEquals("Pick a speaker first", snackbar(test))
        // Drawables are compared through constantState because each getDrawable call returns a new
        // instance.
        val active = ContextCompat.getDrawable(test, R.drawable.background_speaker_active)!!.constantState
        val marked = ContextCompat.getDrawable(test, R.drawable.background_speaker_correct)!!.constantState
        for (question in 1..4) {
            assertEquals("$question/4", text(test, R.id.tvNumberQuestion))
            val rightSound = VocabularyRepository.findByCorrectAnswer(text(test, R.id.tvQuestion)).example
            val views = speakers.map { test.findViewById<View>(it) }
            val sounds = views.map {
                tap(it)
                assertEquals(active, it.background.constantState)
                lastSound()
            }
            val right = sounds.indexOf(rightSound)
            // On question 1 the speaker after the right one is picked, wrapping from index 3 to 0,
            // so that pick is wrong.
            tap(views[if (question == 1) (right + 1) % 4 else right])
            tap(submit)
            assertEquals(marked, views[right].background.constantState)
            // A right pick plays sound_correct, while a wrong pick plays the right word's sound.
            assertEquals(if (question == 1) rightSound else "sound_correct", lastSound())
            if (question == 1) {
                // a wrong pick is graded once: submitting the right speaker now changes nothing
                tap(views[right])
                tap(submit)
            }
            pass(1000)
        }
        // Only question 1 was answered wrongly, so the score is 3 of 4.
        assertEquals("Correct answers: 3/4", snackbar(test))
    }

    @Test
    fun listenTestTwoPlaysEachWordAndGradesTheMeaningPicked() {
        val test = practice(3)
        pass(0)
        for (question in 1..4) {
            assertEquals("$question/4", text(test, R.id.tvNumberQuestion))
            // Half a second lets the question's sound play on its own, and tapping the image must
            // replay that same sound.
            pass(500)
            val sound = lastSound()
            tap(test.findViewById(R.id.imgQuestionSound))
            assertEquals(sound, lastSound())
            val meaning = VocabularyRepository.getAllVocabularies().first { it.example == sound }.translatedMeaning
            // Only the second question is answered wrongly, which gives 3 of 4.
            val card = answer(test, meaning, question != 2)
            assertEquals(question != 2, card.cardBackgroundColor.defaultColor == green)
            pass(2000)
        }
        assertEquals("Correct answers: 3/4", snackbar(test))
    }

    @Test
    fun everyQuestionHasFourDifferentAnswersAmongThemTheRightOne() {
        val lessons = arrayListOf(1, 2, 3)
        for (questions in listOf(QuestionGenerator.buildQuestions(lessons), QuestionGenerator.buildReverseQuestions(lessons),
                QuestionGenerator.buildQuestionsWithSource(lessons))) {
            // Lessons 1 to 3 give 12 questions for each builder.
            assertEquals(12, questions.size)
            for (question in questions) {
                assertEquals(4, question.answers.toSet().size)
                assertTrue(question.correctAnswer in question.answers)
            }
        }
    }

    @Test
    fun aLessonOfFewerThanFourWordsStillGivesFourAnswersAmongThemTheRightOne() {
        // The field is made writable through reflection, so lesson numbers can be changed on the
        // words that findByLesson returns.
        val lessonNumber = Vocabulary::class.java.getDeclaredField("lessonNumber").apply { isAccessible = true }
        // three of lesson 1's words moved to lesson 9: lessons of one and of three words
        VocabularyRepository.findByLesson(1).drop(1).forEach { lessonNumber.set(it, 9L) }
        for (lesson in listOf(1, 9)) {
            for (question in QuestionGenerator.buildQuestions(arrayListOf(lesson))) {
                // Even a lesson of one word must be given four answers; this test counts them but
                // does not check that they differ.
                assertEquals(4, question.answers.size)
                assertTrue(question.correctAnswer in question.answers)
            }
        }
    }
}
