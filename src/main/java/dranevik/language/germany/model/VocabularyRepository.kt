/*
 * Reads Vocabulary records from Realm: all of them sorted by id, those of one lesson, or the one
 * whose encrypted word or meaning matches a given plaintext.
 */
package dranevik.language.germany.model

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.querySorted
import io.realm.Sort
import dranevik.language.germany.model.pojo.Vocabulary
import dranevik.language.germany.utils.CryptoUtil

object VocabularyRepository {

    fun getAllVocabularies(): List<Vocabulary> = Vocabulary().querySorted("id", Sort.ASCENDING);

    fun findByCorrectAnswer(correctAnswer: String): Vocabulary {
        val vocaEn = CryptoUtil.instance.encrypt(correctAnswer)
        val result = Vocabulary().query {
            equalTo("word", vocaEn).or().equalTo("meaning", vocaEn)
        }
        // Throws if nothing matches; with several matches, the first one returned by the query
        // wins.
        return result[0]
    }

    fun findByLesson(lessonNumber: Int): List<Vocabulary> = Vocabulary().query { equalTo("lessonNumber", lessonNumber) }

}
