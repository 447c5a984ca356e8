/*
 * Runs a four-choice vocabulary quiz built from the hosting PracticeTestActivity's lesson list,
 * forward or reverse depending on the "type_remember" argument. onCreateView builds the question
 * list, onViewCreated starts the first question through a zero-delay timer, and each click scores
 * the answer, records it, locks input and schedules the next question two seconds later. After the
 * last question the timer shows the result list instead. The options menu can show results
 * mid-test, and goBack uses the answer count and the result panel's visibility to pick between
 * returning to the quiz and finishing the activity.
 */
package dranevik.language.germany.ui.fragment.practice

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.OnClick

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import dranevik.language.germany.R
import dranevik.language.germany.adapter.ResultAdapter
import dranevik.language.germany.model.QuestionGenerator
import dranevik.language.germany.model.pojo.AnswerRecord
import dranevik.language.germany.model.pojo.QuizQuestion
import dranevik.language.germany.ui.activity.PracticeTestActivity
import dranevik.language.germany.utils.NativeAds

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class FragmentRememberVocabulary : Fragment(), View.OnClickListener {
    private var correctCount: Int = 0
    private var subscription: Subscription? = null
    private var questions: ArrayList<QuizQuestion>? = null
    private var currentQuestion: QuizQuestion? = null
    private var rememberType: Int = 0
    /**
     * Starts at -1 because the timer callback increments before reading, so the first tick lands
     * on question 0.
     */
    private var questionIndex: Int = -1
    /**
     * Stays false from a click until the next question is shown, so taps during the two-second
     * wait are ignored and not recorded twice.
     */
    private var canAnswer = true
    /**
     * Holds one record per answered question; goBack compares its size with the question count to
     * tell whether the test is finished.
     */
    private var answers = arrayListOf<AnswerRecord>()

    // Support Fragment 28 has no requireView()
    private fun requireView(): View = view!!

    // After the delay, shows the next question, or the result once the last one was answered.
    private fun scheduleNextQuestion(delay: Long) {
        // Each call replaces the stored subscription, and onDestroy cancels whichever one is
        // stored.
        subscription = Observable.timer(delay, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<Long> {
                override fun call(t: Long?) {
                    // Example: with 10 questions, indexes -1 to 8 advance; once index 9 has been
                    // shown and answered, the else branch shows the result.
                    if (questionIndex < questions!!.size - 1) {
                        // Resets all four cards to white, clearing the green or red left by the
                        // previous click.
                        requireView().findViewById<CardView>(R.id.btnAnswerOne).setCardBackgroundColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.white
                            )
                        )
                        requireView().findViewById<CardView>(R.id.btnAnswerTwo).setCardBackgroundColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.white
                            )
                        )
                        requireView().findViewById<CardView>(R.id.btnAnswerThree).setCardBackgroundColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.white
                            )
                        )
                        requireView().findViewById<CardView>(R.id.btnAnswerFour).setCardBackgroundColor(
                            ContextCompat.getColor(
                                activity!!,
                                R.color.white
                            )
                        )
                        // Input is re-enabled here, as the new question is put on screen.
                        canAnswer = true
                        questionIndex++
                        requireView().findViewById<TextView>(R.id.tvNumberQuestion).text =
                            "${questionIndex + 1}/${questions?.size}"
                        currentQuestion = questions!![questionIndex]
                        requireView().findViewById<TextView>(R.id.tvQuestion).text =
                            currentQuestion?.question
                        // Reads answers 0 to 3 into the four cards in order, so each question must
                        // carry at least four answers.
                        requireView().findViewById<TextView>(R.id.tvAnswerOne).text =
                            currentQuestion!!.answers[0]
                        requireView().findViewById<TextView>(R.id.tvAnswerTwo).text =
                            currentQuestion!!.answers[1]
                        requireView().findViewById<TextView>(R.id.tvAnswerThree).text =
                            currentQuestion!!.answers[2]
                        requireView().findViewById<TextView>(R.id.tvAnswerFour).text =
                            currentQuestion!!.answers[3]
                    } else {
                        // Passing true marks the end of the test, which makes the home button
                        // visible.
                        showResultFor(true)
                    }
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        butterknife.ButterKnife.bind(this, view)
        // Even with zero delay the first question arrives through the timer, on the main thread
        // after the view exists.
        scheduleNextQuestion(0)
        try {
            // Requests a banner only when the ad container has no children yet.
            if (requireView().findViewById<CardView>(R.id.adsContainer).childCount == 0) {
                NativeAds.loadFbBannerAdWithListener(
                    activity!!,
                    requireView().findViewById(
                        R.id.adsContainer
                    ), R.string.adsFb_TestFragment,
                    R.string.adsGg_TestFragment
                )
            }
        } catch (ex: Exception) {
            // Ad errors are only logged, so the quiz continues without an ad.
            Log.e(
                "BE",
                ex.message
            )
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast throws if the fragment is hosted by any other activity.
        val rootActivity = (activity as PracticeTestActivity)
        questions = arrayListOf()
        // 0, which is also the default when the key is absent, selects buildQuestions; any other
        // value selects buildReverseQuestions.
        rememberType = arguments?.getInt("type_remember", 0)!!
        if (rememberType == 0) {
            questions?.addAll(QuestionGenerator.buildQuestions(rootActivity.getLessonList()!!))
        } else {
            questions?.addAll(QuestionGenerator.buildReverseQuestions(rootActivity.getLessonList()!!))
        }
        val rootView = inflater.inflate(R.layout.fragment_remember_voca, container, false)
        return rootView
    }

    override fun onDestroy() {
        // Cancelling the pending timer keeps its callback from touching views after the fragment
        // is destroyed.
        if (subscription != null) {
            subscription!!.unsubscribe()
        }
        super.onDestroy()
    }

    @OnClick(R.id.btnAnswerOne, R.id.btnAnswerFour, R.id.btnAnswerTwo, R.id.btnAnswerThree)
    override fun onClick(v: View?) {
        if (canAnswer) {
            // Takes the tapped card's displayed text, so correctness is decided by comparing
            // strings with correctAnswer.
            var answer = when (v!!.id) {
                R.id.btnAnswerOne -> requireView().findViewById<TextView>(R.id.tvAnswerOne).text.toString()
                R.id.btnAnswerTwo -> requireView().findViewById<TextView>(R.id.tvAnswerTwo).text.toString()
                R.id.btnAnswerThree -> requireView().findViewById<TextView>(R.id.tvAnswerThree).text.toString()
                R.id.btnAnswerFour -> requireView().findViewById<TextView>(R.id.tvAnswerFour).text.toString()
                else -> ""
            }
            // Example: if card two shows the correct answer and is tapped, correctCount goes up by
            // one and that card turns green.
            if (answer == currentQuestion?.correctAnswer) {
                correctCount++
                (v as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.green))
            } else {
                (v as CardView).setCardBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
            }
            // Every answer is recorded, right or wrong, together with the correct answer for the
            // result list.
            answers.add(AnswerRecord(currentQuestion!!.question, currentQuestion!!.correctAnswer, answer))
            canAnswer = false
            // The two-second delay keeps the green or red feedback visible before the cards reset.
            scheduleNextQuestion(2000)
        }
    }

    private fun showResultFor(lastTest: Boolean) {
        // With no answers recorded yet, the call leaves the screen unchanged.
        if (answers.size > 0) {
            // Sorts the shared answers list in place, so later answers are appended after the
            // reordered records.
            answers?.sortWith(compareBy(AnswerRecord::isCorrect))
            val adapter = ResultAdapter(activity!!, answers!!, lastTest)
            requireView().findViewById<RecyclerView>(R.id.rcvResultPractice).layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rcvResultPractice).adapter = adapter
            requireView().findViewById<Button>(R.id.btnHome).setOnClickListener {
                activity?.finish()
            }
            // A mid-test view (false) hides the home button; the end-of-test view shows it.
            if (!lastTest)
                requireView().findViewById<Button>(R.id.btnHome).visibility = View.GONE
            else requireView().findViewById<Button>(R.id.btnHome).visibility = View.VISIBLE
            // Swaps the quiz panel for the result panel; goBack reverses this mid-test.
            requireView().findViewById<LinearLayout>(R.id.containerResultTest).visibility =
                    View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.containerTest).visibility =
                    View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_practice, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Results opened from the menu pass false, marking them as a mid-test view.
        if (item?.itemId == R.id.action_show_result) {
            showResultFor(false)
        }
        return super.onOptionsItemSelected(item)
    }

    // Closes the result view if it is shown mid-test, otherwise finishes the activity.
    fun goBack() {
        // When every question has an answer the test is over, so back closes the activity.
        if (answers.size == questions?.size) {
            activity?.finish()
        } else {
            // Mid-test with results open, back returns to the quiz panel instead of leaving.
            if (requireView().findViewById<LinearLayout>(R.id.containerResultTest).visibility == View.VISIBLE) {
                requireView().findViewById<LinearLayout>(R.id.containerResultTest).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.containerTest).visibility = View.VISIBLE
            } else {
                activity?.finish()
            }
        }
    }
}
