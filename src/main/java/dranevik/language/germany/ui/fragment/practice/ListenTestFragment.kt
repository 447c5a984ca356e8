/*
 * Runs a listening quiz. Questions are built from the hosting activity's lessons, and each one
 * shows a prompt, four speaker buttons that play candidate words, and a submit button that checks
 * the picked word. A single Rx timer drives progress: it fires at once to show the first question,
 * and later after each feedback sound, either advancing questionIndex or showing the final score
 * after the last question. Speaker taps set answerIndex, submit compares it against
 * currentQuestion, and right answers raise correctCount. Each MediaPlayer is released by a
 * completion listener.
 */
package dranevik.language.germany.ui.fragment.practice

import android.media.MediaPlayer
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_listen_test_one.*
import dranevik.language.germany.R
import dranevik.language.germany.model.QuestionGenerator
import dranevik.language.germany.model.VocabularyRepository
import dranevik.language.germany.model.pojo.QuizQuestion
import dranevik.language.germany.model.pojo.Vocabulary
import dranevik.language.germany.ui.activity.PracticeTestActivity
import dranevik.language.germany.utils.NativeAds
import dranevik.language.germany.utils.RatingDialog
import rx.Observable
import rx.Subscription

class ListenTestFragment : Fragment(), View.OnClickListener {

    /**
     * The one pending advance timer; it is replaced each time a timer starts and cancelled in
     * onDestroy.
     */
    private var subscription: Subscription? = null

    private var questionList = ArrayList<QuizQuestion>()

    /**
     * Position of the shown question; it is -1 until the first timer tick moves it to 0.
     */
    private var questionIndex: Int = -1
    /**
     * Chosen speaker position from 0 to 3, or -1 when nothing is picked for this question; submit
     * refuses -1.
     */
    private var answerIndex: Int = -1

    /**
     * Number of questions answered right on submit, shown in the final score.
     */
    private var correctCount = 0

    /**
     * Releases a word player when its clip ends; it holds no state, so every playAudio call shares
     * it.
     */
    private object PlayerReleaseListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer) {
            player.release()
        }
    }

    /**
     * Same release step, applied to the correct-answer sound.
     */
    private object CorrectSoundReleaseListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(player: MediaPlayer) {
            player.release()
        }
    }

    /**
     * Plays a word's clip once the player is prepared. With autoFlipCard true, the advance timer
     * starts from the clip length, so the next question appears as the clip ends; speaker previews
     * pass false and leave the timer alone.
     */
    private fun playAudio(vocabulary: Vocabulary, autoFlipCard: Boolean) {
        val mediaPlayer = RatingDialog.createVocabularySound(activity!!, vocabulary)
        mediaPlayer.setOnPreparedListener { player ->
            player.start()
            if (autoFlipCard) {
                startAdvanceTimer(player.duration)
            }
        }
        mediaPlayer.setOnCompletionListener(PlayerReleaseListener)
    }

    // Stops the pending question timer
    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Records position 0 as the pick and marks only the first speaker active; the other three
     * helpers do the same for positions 1 to 3.
     */
    private fun highlightSpeakerOne() {
        answerIndex = 0
        btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_active)
        btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
    }

    private fun highlightSpeakerTwo() {
        answerIndex = 1
        btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_active)
        btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
    }

    private fun highlightSpeakerThree() {
        answerIndex = 2
        btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_active)
        btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
    }

    private fun highlightSpeakerFour() {
        answerIndex = 3
        btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_active)
        btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
    }

    /**
     * Runs at the start of each question: it re-attaches the listeners that a correct answer or a
     * wrong submit removed, and resets all four speakers to the plain background, which erases the
     * previous highlights.
     */
    private fun bindSpeakerButtons() {
        btnSpeakOne.setOnClickListener(this)
        btnSpeakTwo.setOnClickListener(this)
        btnSpeakThree.setOnClickListener(this)
        btnSpeakFour.setOnClickListener(this)
        fabSubmitTest.setOnClickListener(this)
        btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
        btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker)
    }

    /**
     * Detaches all five buttons, so nothing can be clicked while the correct sound plays.
     */
    private fun clearClickListeners() {
        btnSpeakOne.setOnClickListener(null)
        btnSpeakTwo.setOnClickListener(null)
        btnSpeakThree.setOnClickListener(null)
        btnSpeakFour.setOnClickListener(null)
        fabSubmitTest.setOnClickListener(null)
    }

    // After the delay shows the next question, or the score once the last one is done
    private fun startAdvanceTimer(delayedTime: Int) {
        // Called with 0 from onViewCreated to show the first question at once; called again with
        // the length of the sound that ends an answered question, so the next question appears
        // only after it finishes. A timer still pending is stopped first, so onDestroy stops the
        // only one left.
        subscription?.unsubscribe()
        subscription = Observable.timer(delayedTime.toLong(), TimeUnit.MILLISECONDS)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : rx.functions.Action1<Long> {
                override fun call(aLong: Long) {
                    // With 10 questions, the ticks show indexes 0 to 9; the tick after index 9
                    // fails 9 < 9 and shows the score. An empty list goes straight to the score as
                    // 0/0.
                    if (questionIndex < questionList.size - 1) {

                        // The listeners are bound before currentQuestion is set, but both happen
                        // in this one main-thread callback, so no click runs between them.
                        bindSpeakerButtons()
                        answerIndex = -1
                        questionIndex++
                        tvNumberQuestion.text = "${questionIndex + 1}/${questionList.size}"
                        currentQuestion = questionList[questionIndex]
                        tvQuestion.text = currentQuestion.question
                    } else {
                        tvNumberQuestion.text = getString(R.string.txt_complete_practice)
                        // The count is formatted, for example as 7/10, into the resource text; the
                        // bar stays until its back action is used.
                        val sbCorrectCount = Snackbar.make(activity?.findViewById<View>(android.R.id.content)!!, getString(R.string.txt_count_correct, "$correctCount/${questionList.size}"), Snackbar.LENGTH_INDEFINITE)
                        sbCorrectCount.setAction(getString(R.string.txt_back), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                activity?.onBackPressed()
                            }
                        })
                        sbCorrectCount.show()
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A delay of 0 shows the first question as soon as the timer delivers on the main thread.
        startAdvanceTimer(0)

        // Load ads once into the empty container
        try {
            if (adsContainer.childCount == 0) {
                NativeAds.loadFbBannerAdWithListener(activity!!, adsContainer, R.string.adsFb_TestFragment, R.string.adsGg_TestFragment)
            }
        } catch (e: Exception) {
            Log.e("BE", e.message ?: e.toString())
        }

    }

    /**
     * Set only by the timer callback; onClick reads it, and onClick is reachable only after that
     * callback has bound the listeners.
     */
    private lateinit var currentQuestion: QuizQuestion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Build the questions from the ids held by the activity
        questionList = ArrayList()
        questionList.addAll(QuestionGenerator.buildReverseQuestions((activity as PracticeTestActivity).getLessonList()!!))

        return inflater.inflate(R.layout.fragment_listen_test_one, container, false)
    }

    /**
     * Submit checks the pick; each speaker button marks its position and previews that answer's
     * word without moving on.
     */
    override fun onClick(view: View) {
        val answerList = currentQuestion.answers
        when (view.id) {
            R.id.fabSubmitTest -> {
                if (answerIndex != -1) {
                    // Only a correct answer clears the listeners and plays the correct sound,
                    // whose timer moves on. A wrong answer plays the right word's audio with
                    // autoFlipCard set, so the timer starts from that clip's length instead; the
                    // speakers stay live until the next question, but submitting does not.
                    if (answerList[answerIndex] == currentQuestion.correctAnswer) {
                        correctCount++
                        clearClickListeners()
                        playCorrectSound()
                    } else {
                        fabSubmitTest.setOnClickListener(null)
                        playAudio(VocabularyRepository.findByCorrectAnswer(currentQuestion.correctAnswer), true)
                    }

                    // Runs for both outcomes: on a right answer the chosen button switches from
                    // active to the correct background, and on a wrong one the right button is
                    // marked beside the wrong pick.
                    highlightCorrectAnswer()

                } else {
                    // Nothing else changes, so the user can pick and submit again.
                    val sbRemindPickAnswer = Snackbar.make(activity?.findViewById<View>(android.R.id.content)!!, getString(R.string.txt_remind_pick_answer), Snackbar.LENGTH_SHORT)
                    sbRemindPickAnswer.show()
                }
            }
            R.id.btnSpeakOne -> {
                highlightSpeakerOne()
                // answerIndex was just set by highlightSpeakerOne, so this plays the word for the
                // first answer.
                playAudio(VocabularyRepository.findByCorrectAnswer(answerList[answerIndex]), false)
            }
            R.id.btnSpeakTwo -> {
                highlightSpeakerTwo()
                playAudio(VocabularyRepository.findByCorrectAnswer(answerList[answerIndex]), false)
            }
            R.id.btnSpeakThree -> {
                highlightSpeakerThree()
                playAudio(VocabularyRepository.findByCorrectAnswer(answerList[answerIndex]), false)
            }
            R.id.btnSpeakFour -> {
                highlightSpeakerFour()
                playAudio(VocabularyRepository.findByCorrectAnswer(answerList[answerIndex]), false)
            }
        }
    }

    /**
     * The timer starts when the sound is prepared, using the sound's length, so the next question
     * shows about when the sound ends.
     */
    private fun playCorrectSound() {
        val soundCorrect = RatingDialog.createCorrectSound(activity!!)
        soundCorrect.setOnPreparedListener {
            startAdvanceTimer(it.duration)
            it.start()
        }
        soundCorrect.setOnCompletionListener(CorrectSoundReleaseListener)
    }

    /**
     * Finds the correct answer's position: the last match wins, and with no match the index stays
     * 0. Positions past 3 have no button.
     */
    private fun highlightCorrectAnswer() {
        var correctAnswerIndex = 0
        val answersLength = currentQuestion.answers.size
        for (i in 0 until answersLength) {
            if (currentQuestion.correctAnswer == currentQuestion.answers[i]) {
                correctAnswerIndex = i
            }
        }
        when (correctAnswerIndex) {
            0 -> btnSpeakOne.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_correct)
            1 -> btnSpeakTwo.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_correct)
            2 -> btnSpeakThree.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_correct)
            3 -> btnSpeakFour.background = ContextCompat.getDrawable(activity!!, R.drawable.background_speaker_correct)
        }
    }

}
