/*
 * Hosts one practice test chosen by the "test_number" extra: 0 and 1 load the remember fragment
 * with that number as its "type_remember" argument, while 2 and 3 load one of the two listen
 * fragments into the same container. The "list_lesson" extra is kept so the hosted fragment can
 * read it through getLessonList. The stored test number also steers back handling, so in the
 * remember test the fragment gets the back press instead of the default behaviour.
 */
package dranevik.language.germany.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_practice_test.*
import dranevik.language.germany.R
import dranevik.language.germany.ui.fragment.practice.FragmentListenTestTwo
import dranevik.language.germany.ui.fragment.practice.FragmentRememberVocabulary
import dranevik.language.germany.ui.fragment.practice.ListenTestFragment

class PracticeTestActivity : AppCompatActivity() {

    private var lessonList: ArrayList<Int>? = null
    /**
     * Set only for tests 0 and 1, so back presses reach the same instance that was attached.
     */
    private var rememberFragment: FragmentRememberVocabulary? = null


    /**
     * Stays 0 if no intent is read, which sends back presses down the remember branch.
     */
    private var testNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_test)
        setSupportActionBar(toolbarPracticeTest)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val intent: Intent? = intent
        val transaction = supportFragmentManager.beginTransaction()
        if (intent != null) {
            // Extras are required; without them the !! throws before any fragment is added.
            val bundle = intent.extras!!
            testNumber = bundle.getInt("test_number")
            lessonList = bundle.getIntegerArrayList("list_lesson")
            val bundleFragment = Bundle()
            bundleFragment.putInt("type_remember", testNumber)
            // A number outside 0 to 3 attaches nothing and leaves the title unchanged.
            when (testNumber) {
                0, 1 -> {
                    title = "Remember Test"
                    rememberFragment = FragmentRememberVocabulary()
                    rememberFragment?.arguments = bundleFragment
                    transaction.apply {
                        replace(R.id.containerPracticeTest, rememberFragment as FragmentRememberVocabulary, "test_remember")
                        commit()
                    }
                }
                2 -> {
                    title = "Listen Test One"
                    transaction.apply {
                        replace(R.id.containerPracticeTest, ListenTestFragment(), "test_listen")
                        commit()
                    }
                }
                3 -> {
                    title = "Listen Test Two"
                    transaction.apply {
                        replace(R.id.containerPracticeTest, FragmentListenTestTwo(), "test_listen")
                        commit()
                    }
                }
            }
        }
    }

    /**
     * Null before onCreate runs or when the "list_lesson" extra is absent.
     */
    fun getLessonList(): ArrayList<Int>?  {
        return lessonList
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * For tests 0 and 1 super is never called, so this method itself never closes the screen, and
     * the toolbar Up button ends up here too.
     */
    override fun onBackPressed() {
        when(testNumber) {
            0, 1 -> {
                rememberFragment?.goBack()
            }
            else ->{
                super.onBackPressed()
            }
        }
    }
}
