/*
 * Lists the repository's lessons and opens the vocabulary screen for a tapped lesson. The fragment
 * registers itself as the adapter's click listener. The lesson's id goes to the next activity as
 * the "lesson_number" extra.
 */
package dranevik.language.germany.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_lesson.*
import dranevik.language.germany.R
import dranevik.language.germany.adapter.LessonAdapter
import dranevik.language.germany.model.LessonRepository
import dranevik.language.germany.model.pojo.Lesson
import dranevik.language.germany.ui.activity.ListVocabularyActivity
import dranevik.language.germany.ui.activity.MainActivity

/**
 * A simple [Fragment] subclass.
 */
class LessonFragment : Fragment(), LessonAdapter.LessonClickListener {

    private var lessons: ArrayList<Lesson> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A fresh list on each view creation stops lessons from being added twice when the view is
        // rebuilt.
        lessons = arrayListOf()
        lessons.addAll(LessonRepository.getLessons())
        return inflater.inflate(R.layout.fragment_lesson, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler: RecyclerView = rcvLesson
        recycler.layoutManager = LinearLayoutManager(activity!!)
        recycler.adapter = LessonAdapter(activity!!, lessons).apply {
            setLessonClickListener(this@LessonFragment)
        }
    }

    /**
     * Started through the host activity, so the result goes to the activity's onActivityResult
     * under MainActivity.REQUEST_CODE_LESSON, not to this fragment.
     */
    override fun onLessonClick(lesson: Lesson) {
        val intent = Intent(activity, ListVocabularyActivity::class.java)
        intent.putExtra("lesson_number", lesson.id?.toInt())
        activity?.startActivityForResult(intent, MainActivity.REQUEST_CODE_LESSON)
    }

}
