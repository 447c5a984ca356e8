/*
 * Runs a four-choice listening quiz over questions built from the hosting PracticeTestActivity's
 * lesson list. onCreateView builds the list, and onViewCreated starts the first RxJava timer. Each
 * timer callback runs on the main thread, fills the cards with the next question and plays its
 * sound 500 ms later. Tapping an answer card colors it green or red, counts correct answers,
 * blocks further taps and schedules the next advance 2 s later. After the last question, the
 * counter shows a completion text and an indefinite Snackbar gives the score with a back action.
 */
package dranevik.language.germany.ui.fragment.practice

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.ButterKnife
import butterknife.OnClick

import java.util.ArrayList
import java.util.concurrent.TimeUnit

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

class FragmentListenTestTwo: Fragment(), View.OnClickListener {

    private var subscription : Subscription? = null
    /**
     * Holds the timer started most recently; the 500 ms sound timer replaces the advance timer
     * here, so onDestroy cancels whichever is current.
     */
    private var timerSubscription : Subscription? = null
    private var listQuestion: ArrayList<QuizQuestion>? = null
    private lateinit var questionCurrent: QuizQuestion
    private var correctCount = 0
    /**
     * Cleared once an answer is given and set again when the next question appears, so taps during
     * the 2 s pause neither recount nor recolor.
     */
    private var answerable = true
    /**
     * Starts at -1 so the first advance, run with zero delay, moves to index 0.
     */
    private var numberQuestionCurrent: Int = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButterKnife.bind(this, view)
        // listQuestion already exists here because onCreateView runs before onViewCreated.
        scheduleAdvance(0)
        //ShowAds
        try {
            val adsContainer = view.findViewById<CardView>(R.id.adsContainer)
            // Loads an ad only into an empty container; any exception, including a null activity,
            // is logged rather than thrown.
            if (adsContainer.childCount == 0) {
                NativeAds.loadFbBannerAdWithListener(
                    activity!!,
                    adsContainer,
                    R.string.adsFb_TestFragment,
                    R.string.adsGg_TestFragment
                )
            }
        }catch(e: Exception){
            Log.e("BE", e.message.toString())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only a PracticeTestActivity host works; a null lesson list throws here.
        val practiceActivity = activity as PracticeTestActivity
        listQuestion = QuestionGenerator.buildQuestionsWithSource(
            practiceActivity.getLessonList()!!
        )
        return inflater.inflate(R.layout.fragment_listen_test_two, container, false)
    }

    @OnClick(R.id.btnAnswerOne, R.id.btnAnswerTwo, R.id.btnAnswerThree, R.id.btnAnswerFour, R.id.imgQuestionSound)
    override fun onClick(v: View) {
        when(v.id){
            R.id.btnAnswerOne, R.id.btnAnswerTwo, R.id.btnAnswerThree, R.id.btnAnswerFour ->{
                if(answerable){
                    // Correctness is judged by comparing the shown text of the tapped card with
                    // correctAnswer, not by card position.
                    val answer = when(v.id){
                        R.id.btnAnswerOne -> view!!.findViewById<TextView>(R.id.tvAnswerOne).text.toString()
                        R.id.btnAnswerTwo -> view!!.findViewById<TextView>(R.id.tvAnswerTwo).text.toString()
                        R.id.btnAnswerThree -> view!!.findViewById<TextView>(R.id.tvAnswerThree).text.toString()
                        else -> view!!.findViewById<TextView>(R.id.tvAnswerFour).text.toString()
                    }
                    if(answer == questionCurrent.correctAnswer){
                        correctCount++
                        (v as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green))
                    }else{
                        (v as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
                    }
                    answerable = false
                    scheduleAdvance(2000)
                }
            }
            R.id.imgQuestionSound ->{
                playAudio(VocabularyRepository.findByCorrectAnswer(questionCurrent.correctAnswer))
            }
        }
    }

    override fun onDestroy() {
        // Cancelling the pending timer keeps its callback from touching the view or activity after
        // destruction.
        if(subscription!= null) subscription!!.unsubscribe()
        if(timerSubscription != null) timerSubscription!!.unsubscribe()
        super.onDestroy()
    }

    // After the delay, shows the next question and plays its sound, or shows the final score
    private fun scheduleAdvance(delay: Long){
        timerSubscription = Observable.timer(delay, TimeUnit.MILLISECONDS)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(rx.functions.Action1(fun(aLong: Long?){
                // With 10 questions, indices 0 to 9 are shown; once index 9 is current, 9 < 9
                // fails and the final score is shown instead.
                if (numberQuestionCurrent < listQuestion!!.size - 1) {
                    answerable = true
                    // Each card is reset to white because the previous answer left one green or
                    // red.
                    view!!.findViewById<CardView>(R.id.btnAnswerOne).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
                    view!!.findViewById<CardView>(R.id.btnAnswerTwo).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
                    view!!.findViewById<CardView>(R.id.btnAnswerThree).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
                    view!!.findViewById<CardView>(R.id.btnAnswerFour).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.white))
                    numberQuestionCurrent = numberQuestionCurrent  + 1
                    // Shows a one-based position, for example "3/10" for index 2.
                    view!!.findViewById<TextView>(R.id.tvNumberQuestion).text = "${numberQuestionCurrent + 1}/${listQuestion?.size}"
                    questionCurrent = listQuestion!![numberQuestionCurrent]
                    // Each question must supply at least four answers, or indexing fails.
                    view!!.findViewById<TextView>(R.id.tvAnswerOne).text = questionCurrent.answers[0]
                    view!!.findViewById<TextView>(R.id.tvAnswerTwo).text = questionCurrent.answers[1]
                    view!!.findViewById<TextView>(R.id.tvAnswerThree).text = questionCurrent.answers[2]
                    view!!.findViewById<TextView>(R.id.tvAnswerFour).text = questionCurrent.answers[3]
                    // The short extra delay plays the sound after the new question is on screen.
                    timerSubscription =Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(rx.functions.Action1(fun(aLong: Long?){
                            playAudio(VocabularyRepository.findByCorrectAnswer(questionCurrent.correctAnswer))
                        }))
                } else {
                    // The counter label is reused to announce completion.
                    view!!.findViewById<TextView>(R.id.tvNumberQuestion).text = getString(R.string.txt_complete_practice)
                    // The Snackbar stays until the user picks the back action, which leaves the
                    // quiz through the activity's back handling.
                    Snackbar.make(activity?.findViewById<View>(android.R.id.content)!!, getString(R.string.txt_count_correct, "$correctCount/${listQuestion?.size}"), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.txt_back)) { activity?.onBackPressed() }
                        .show()
                }
            }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun playAudio(vocabulary: Vocabulary){
        // The player is not kept in a field: it starts itself once prepared and releases itself on
        // completion through the shared listeners.
        val mediaPlayer = RatingDialog.createVocabularySound(activity!!, vocabulary)
        mediaPlayer.setOnPreparedListener ( PreparedStarter )
        mediaPlayer.setOnCompletionListener( CompletionReleaser )
    }
}
