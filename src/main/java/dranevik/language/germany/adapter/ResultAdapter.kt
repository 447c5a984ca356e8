/*
 * Fills the result screen's list: position 0 is a header with verdict, score text, progress bar
 * and top ad, and each later position shows one answered question. The correct count is computed
 * once at construction and is used by both the header and the section labels placed on rows. Each
 * position is its own view type, so the header is filled in onCreateViewHolder and question rows
 * are filled in onBindViewHolder.
 */
package dranevik.language.germany.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import dranevik.language.germany.R
import dranevik.language.germany.model.pojo.AnswerRecord
import dranevik.language.germany.utils.NativeAds

/**
 * A recycler view adapter to present results in the result screen
 */
class ResultAdapter(private val context: Context,
                    private val resultTestList: List<AnswerRecord>,
                    private val adsEnabled: Boolean)
    : RecyclerView.Adapter<ResultAdapter.ResultViewHolder>() {

    private val correctCount = countCorrectAnswers()

    /**
     * Returning the position gives every row its own view type, so a holder is reused only for its
     * own position. Header content set at creation therefore stays valid, and a row hidden as
     * skipped never hides another question.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    private fun countCorrectAnswers(): Int {
        // Skipped records still count in the list size, which is the denominator for both the
        // verdict and the progress bar.
        return resultTestList.count { it.userAnswer() == it.correctAnswer() }
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        /**
         * One row per question, skipped ones (empty answer) included and hidden when bound; one
         * extra row is the header.
         */
        return resultTestList.size + 1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ResultViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_result_header, viewGroup, false)

            //Load native ads into the top container
            val layoutNativeAds = view.findViewById<CardView>(R.id.resultAdsContainer)
            //if ads is turn on
            if (adsEnabled) {
                //not loaded yet
                if (layoutNativeAds.childCount == 0) {
                    //show ads
                    NativeAds.loadFbBannerAdWithListener(context, layoutNativeAds, R.string.adsFb_ResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)
                }
                //display view element
                val layout = view.findViewById<LinearLayout>(R.id.headerResult)
                // The header layout is made visible only when ads are enabled; otherwise its
                // visibility is left as inflated.
                layout.visibility = View.VISIBLE
            } else {
                //not loaded yet
                if (layoutNativeAds.childCount == 0) {
                    NativeAds.loadFbBannerAdWithListener(context, layoutNativeAds, R.string.adsFb_ResultTestFragmentTop, R.string.adsGg_ResultTestFragmentTop)

                }
            }

            //// Progress Bar at the top of screen
            if (correctCount >= resultTestList.size * 7 / 10) {
                // A pass needs at least 70% with integer division: 10 questions need 7, and 9
                // questions need 63/10 = 6. An empty list gives 0 >= 0 and 0 == 0, so it shows the
                // perfect text.
                if (correctCount == resultTestList.size)
                    view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.perfect)
                else
                    view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.passed)
            } else {
                view.findViewById<TextView>(R.id.txtResult).text = context.getString(R.string.failed)
            }
            view.findViewById<TextView>(R.id.txtProgress).text = context.getString(R.string.txt_progress, correctCount, resultTestList.size)
            view.findViewById<ProgressBar>(R.id.resultProgress).progress = correctCount
            view.findViewById<ProgressBar>(R.id.resultProgress).max = resultTestList.size
            return ResultViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_result, viewGroup, false)
            return ResultViewHolder(view)
        }
    }

    override fun onBindViewHolder(itemViewHolder: ResultViewHolder, i: Int) {
        val itemView = itemViewHolder.itemView
        //If not header
        if (i > 0) {
            //-1 to skip the header row
            val record = resultTestList[i - 1]
            // Throws if a record has a null user answer; a skipped question must carry an empty
            // string instead.
            val userAnswer = record.userAnswer()!!
            //if user skip the question
            if (userAnswer.isEmpty()) {
                // The row keeps its position but takes no space, and the early return leaves its
                // texts unset.
                itemView.visibility = View.GONE
                return
            }
            //show question
            itemView.findViewById<TextView>(R.id.txtQuestion).text = record.question()!!.replace("\\n ", System.getProperty("line.separator"))
            itemView.findViewById<TextView>(R.id.txtUserAns).text = context.getString(R.string.your_choose, record.userAnswer())
            itemView.findViewById<TextView>(R.id.txtCorrectAns).text = context.getString(R.string.correct_ans, record.correctAnswer())
            // Only the last row loads the bottom ad, and only when there are at least 8 questions.
            if (i == resultTestList.size && i >= 8) {
                val adsContainerBottom = itemView.findViewById<CardView>(R.id.resultAdsContainerBottom)
                if (adsEnabled) {
                    NativeAds.loadFbNativeAd(context, adsContainerBottom, R.string.adsFb_ResultTestFragmentBottom, R.string.adsGg_ResultTestFragmentBottom)
                } else {
                    NativeAds.loadFbNativeAd(context, adsContainerBottom, R.string.adsFb_ResultTestFragmentBottom, R.string.adsGg_ResultTestFragmentBottom)
                }
            }
            //check if Wrong answer -> draw user's answer in red
            if (record.correctAnswer() != record.userAnswer()) {
                itemView.findViewById<TextView>(R.id.txtUserAns).setTextColor(ContextCompat.getColor(context, R.color.red))
                // The wrong-answer label goes on row 1, so it heads the wrong answers only when
                // they are listed first.
                if (i == 1) {
                    val header = itemView.findViewById<TextView>(R.id.txtHeader)
                    header.text = context.getString(R.string.wrong_ans)
                    header.visibility = View.VISIBLE
                }
            } else {//if Right answer -> hide correct answer
                itemView.findViewById<TextView>(R.id.txtCorrectAns).visibility = View.GONE
                // The right-answer label goes on the first row after all records that are not
                // correct: with 10 records and 7 correct, it lands on row 10 - 7 + 1 = 4. This is
                // the first correct row only when every wrong or skipped record comes before the
                // correct ones.
                if (i == resultTestList.size - correctCount + 1) {
                    val header = itemView.findViewById<TextView>(R.id.txtHeader)
                    header.text = context.getString(R.string.right_ans)
                    header.visibility = View.VISIBLE
                }
            }
        }
    }
}
