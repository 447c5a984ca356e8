/*
 * Shows every vocabulary from the repository in a vertical list and narrows it on demand.
 * filterVocabularies matches the query against each entry's translated word and hands the matches
 * to the adapter. The full list loaded in onViewCreated is never replaced, so each query filters
 * all entries rather than the previous result.
 */
package dranevik.language.germany.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_dictionary.*
import dranevik.language.germany.R
import dranevik.language.germany.adapter.VocabularyAdapter2
import dranevik.language.germany.model.VocabularyRepository
import dranevik.language.germany.model.pojo.Vocabulary

class DictionaryFragment: Fragment() {

    private var vocabularies: List<Vocabulary>? = null
    private lateinit var dictionaryAdapter: VocabularyAdapter2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vocabularies = VocabularyRepository.getAllVocabularies()
        dictionaryAdapter = VocabularyAdapter2(activity!!, vocabularies!!)
        rcvDictionary.setHasFixedSize(true)
        rcvDictionary.layoutManager = LinearLayoutManager(activity)
        rcvDictionary.adapter = dictionaryAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dictionary, container, false)
    }

    /**
     * Case-insensitive substring match: "HAUS" keeps "Haustür", and an empty query keeps every
     * entry. Before onViewCreated the list is null, so the uninitialised adapter is not touched.
     */
    fun filterVocabularies(query: String) {
        val lowerCaseQuery = query.toLowerCase()
        val filteredVocabularies = mutableListOf<Vocabulary>()
        vocabularies?.let {
            for (i in it.indices) {
                val item = it[i].translatedWord.toLowerCase()
                if (item.contains(lowerCaseQuery)) {
                    filteredVocabularies.add(it[i])
                }
            }
            dictionaryAdapter.updateList(filteredVocabularies)
        }
        // Uses a safe call because the view may not exist yet; after each filter the list returns
        // to the top.
        rcvDictionary?.scrollToPosition(0)
    }
}
