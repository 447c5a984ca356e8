/*
 * Displays a filterable vocabulary list and keeps its own mutable copy of the entries so that copy
 * can be changed in place. updateList brings the copy into line with a new list in three passes:
 * it removes items, then inserts them, then moves them. Each change sends a matching notify call
 * so RecyclerView can animate it. Items are matched by equals through contains and indexOf. Row
 * clicks and the sound button play a raw audio resource named after the entry's example field.
 */
package dranevik.language.germany.adapter

import android.content.Context
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import dranevik.language.germany.R
import dranevik.language.germany.model.pojo.Vocabulary

class VocabularyAdapter2(
        private val context: Context,
        vocabularyList: List<Vocabulary>
) : RecyclerView.Adapter<VocabularyAdapter2.VocabularyViewHolder>() {

    /**
     * toMutableList makes a new list, so updateList edits this copy and not the list passed in.
     */
    private val vocabularies: MutableList<Vocabulary> = vocabularyList.toMutableList()

    override fun getItemCount() = vocabularies.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VocabularyViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_dictionary, viewGroup, false)
        return VocabularyViewHolder(view)
    }

    override fun onBindViewHolder(holder: VocabularyViewHolder, position: Int) {
        val vocabulary = vocabularies[position]

        //Set text
        val tvVi = holder.itemView.findViewById<TextView>(R.id.tvVocabularyVi)
        tvVi.text = vocabulary.translatedMeaning

        val tvEn = holder.itemView.findViewById<TextView>(R.id.tvVocabularyEn)
        tvEn.text = vocabulary.translatedWord

        val tvEn2 = holder.itemView.findViewById<TextView>(R.id.tvVocabularyViTwo)
        tvEn2.visibility = View.GONE

    }


    inner class VocabularyViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        init {
            v.setOnClickListener(this)

            val btnPlaySound = v.findViewById<ImageView>(R.id.btnPlaySound)
            btnPlaySound.setOnClickListener(this)
        }

        override fun onClick(v: View) {

            //Listener for play music
            val soundId = context.resources.getIdentifier(vocabularies[adapterPosition].example, "raw", context.packageName)
            if (soundId != 0) {
                val mediaPlayer = MediaPlayer.create(context, soundId)

                mediaPlayer.setOnPreparedListener { it.start() }
                mediaPlayer.setOnCompletionListener(MediaPlayer::release)

            }
        }
    }

    fun updateList(filteredModelList: List<Vocabulary>) {
        removeMissing(filteredModelList)
        addMissing(filteredModelList)
        reorderItems(filteredModelList)
    }

    private fun removeMissing(list: List<Vocabulary>) {
        // Walks from the end so that removing index i does not shift the indices still to be
        // checked.
        for (i in vocabularies.size - 1 downTo 0) {
            if (!list.contains(vocabularies[i])) {
                removeAt(i)
            }
        }
    }

    private fun addMissing(list: List<Vocabulary>) {
        // Ascending order keeps the insert index in range: when i is reached, every earlier entry
        // of list is already present, so the copy holds at least i items.
        for (i in list.indices) {
            val vocabulary = list[i]
            if (!vocabularies.contains(vocabulary)) {
                insertAt(i, vocabulary)
            }
        }
    }

    private fun reorderItems(list: List<Vocabulary>) {
        // Example: with the copy [A, B, C] and the new list [C, A], the removal pass leaves [A,
        // C]. At i = 1, A sits at 0 and moves to 1, giving [C, A]. At i = 0, C is already in
        // place.
        for (i in list.indices.reversed()) {
            val vocabulary = list[i]
            val currentIndex = vocabularies.indexOf(vocabulary)
            if (currentIndex >= 0 && currentIndex != i) {
                moveItem(currentIndex, i)
            }
        }
    }

    private fun removeAt(pos: Int) {
        vocabularies.removeAt(pos)
        notifyItemRemoved(pos)
    }

    private fun insertAt(pos: Int, item: Vocabulary) {
        vocabularies.add(pos, item)
        notifyItemInserted(pos)
    }

    private fun moveItem(fromPosition: Int, toPosition: Int) {
        // Removing first and then adding at toPosition gives the same indices that notifyItemMoved
        // reports for this single move.
        val vocabulary = vocabularies.removeAt(fromPosition)

        vocabularies.add(toPosition, vocabulary)
        notifyItemMoved(fromPosition, toPosition)
    }

}
