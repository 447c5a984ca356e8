/*
 * Shows vocabulary entries in a RecyclerView, each row with its translated meaning and word, and
 * puts a small native ad into some rows. getItemViewType returns the position, so
 * onCreateViewHolder sees the row index and decides whether to load an ad into that row's
 * container. Clicking a row or its sound button plays a raw audio resource named after the entry's
 * example field.
 */
package dranevik.language.germany.adapter

import android.content.Context
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import dranevik.language.germany.R
import dranevik.language.germany.model.pojo.Vocabulary
import dranevik.language.germany.utils.NativeAds

class VocabularyAdapter(private val context: Context,
                        vocabularyList: List<Vocabulary>
) : RecyclerView.Adapter<VocabularyAdapter.LearnViewHolder>() {

    // Fields
    private val vocabularies: List<Vocabulary> = vocabularyList

    companion object {
        private const val ADS_INTERVAL = 9 //Display adview for each 9 items
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LearnViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_learn_lesson, viewGroup, false)
        val adsContainer = view.findViewById<FrameLayout>(R.id.adsContainer)

        //Add Ads for each x times show lessons
        if ((viewType + (ADS_INTERVAL / 3)) % ADS_INTERVAL == 0) {
            NativeAds.loadFbSmallBannerAd(context, adsContainer, R.string.adsFb_ListVocabulary, R.string.adsGg_ListVocabulary)
        }
        return LearnViewHolder(view)
    }

    override fun onBindViewHolder(holder: LearnViewHolder, position: Int) {
        val vocabulary = vocabularies[position]

        //Set text
        val tvVi = holder.itemView.findViewById<TextView>(R.id.tvVocabularyVi)
        tvVi.text = vocabulary.translatedMeaning

        val tvEn = holder.itemView.findViewById<TextView>(R.id.tvVocabularyEn)
        tvEn.text = vocabulary.translatedWord

        val tvEn2 = holder.itemView.findViewById<TextView>(R.id.tvVocabularyViTwo)
        tvEn2.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return vocabularies.size
    }

    /**
     * With a distinct view type per position, a holder is only reused at its own position, so an
     * ad loaded in onCreateViewHolder stays on its row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class LearnViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        init {
            v.setOnClickListener(this)

            val btnPlaySound: ImageView = v.findViewById(R.id.btnPlaySound)
            btnPlaySound.setOnClickListener(this)
        }

        override fun onClick(v: View) {


            //Listener for play music
            val soundId = context.resources.getIdentifier(vocabularies[adapterPosition].example, "raw", context.packageName)
            if (soundId != 0) {
                val mediaPlayer = MediaPlayer.create(context, soundId)

                mediaPlayer.setOnPreparedListener { it.start() }
                // Each click creates its own player, which releases itself when playback finishes.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release)
            }
        }
    }
}
