/*
 * Screen that lists one lesson's vocabulary and launches a practice test for it. onCreate reads
 * the lesson number from the intent, titles the screen from LessonRepository and fills the list
 * from VocabularyRepository. The toolbar game action opens a dialog whose four buttons route to
 * onClick, which starts PracticeTestActivity with the chosen test number and a one-element lesson
 * list. The dialog must be shown before onClick runs, because it is what fills practiceList.
 */
package dranevik.language.germany.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import dranevik.language.germany.R
import dranevik.language.germany.adapter.VocabularyAdapter
import dranevik.language.germany.model.LessonRepository
import dranevik.language.germany.model.VocabularyRepository

class ListVocabularyActivity : AppCompatActivity(), View.OnClickListener {

    private var lessonNumber : Int = 0
    private var practiceDialog: AlertDialog? = null
    /**
     * Filled only in showPracticeDialog; onClick reads it, which is safe only because its buttons
     * exist solely inside that dialog.
     */
    private lateinit var practiceList: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_vocabulary)

        // Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbarFlashcard)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Expects a 1-based number; a missing extra yields 0, which the lookup below turns into
        // index -1.
        lessonNumber = intent.getIntExtra("lesson_number", 0)
        // Converts to a 0-based index: lesson 3 reads element 2.
        title = LessonRepository.getLessons()[lessonNumber - 1].translatedTitle

        findViewById<RecyclerView>(R.id.rcvLearnLesson).let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = VocabularyAdapter(
                    this, VocabularyRepository.findByLesson(lessonNumber))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_learn_lesson, menu)
        return true
    }

    private fun showPracticeDialog() {
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_chose_practice, null)
        builder.setView(view)

        view.findViewById<Button>(R.id.btnRememberVi).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnRememberEn).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnListenTestOne).setOnClickListener(this)
        view.findViewById<Button>(R.id.btnListenTestTwo).setOnClickListener(this)
        // End Init

        practiceList = ArrayList()
        // Rebuilt on each opening, so the list always carries just the current lesson.
        practiceList.add(lessonNumber)

        practiceDialog = builder.create()
        practiceDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_game -> showPracticeDialog()
        }
        // Returns the superclass result even for the two handled items.
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View) {
        // Stays 0 if the view id matches none of the four buttons.
        var testNumber = 0
        when (v.id) {
            R.id.btnRememberVi -> testNumber = 0
            R.id.btnRememberEn -> testNumber = 1
            R.id.btnListenTestOne -> testNumber = 2
            R.id.btnListenTestTwo -> testNumber = 3
        }

        val intent = Intent(this, PracticeTestActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("test_number", testNumber)
        // PracticeTestActivity receives a list, although this screen only ever sends one lesson.
        bundle.putIntegerArrayList("list_lesson", practiceList)
        intent.putExtras(bundle)
        startActivity(intent)

        // Closed after startActivity so the dialog does not stay open on return.
        practiceDialog?.dismiss()
    }
}
