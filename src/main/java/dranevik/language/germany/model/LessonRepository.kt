package dranevik.language.germany.model

import com.vicpin.krealmextensions.queryAll
import dranevik.language.germany.model.pojo.Lesson

/**
 * Repository used to retrieve the lessons
 */
object LessonRepository {

    /**
     * Returns every stored lesson in the order Realm yields them, with no sort applied.
     */
    fun getLessons(): List<Lesson> = Lesson().queryAll()

}
