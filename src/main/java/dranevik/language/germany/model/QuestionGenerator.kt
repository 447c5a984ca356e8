/*
 * Turns the vocabularies of the chosen lessons into multiple-choice questions in three forms: word
 * to meaning, meaning to word, and example sentence to meaning. Each builder loads all words of
 * the lessons and makes one question per word. Every question gets four options drawn from the
 * same pool, its own answer among them. The builder shuffles the options, then the question order.
 */
package dranevik.language.germany.model

import dranevik.language.germany.model.pojo.QuizQuestion
import dranevik.language.germany.model.pojo.Vocabulary
import java.util.Random

/**
 * Generate question for quiz
 */
object QuestionGenerator {
    /**
     * Index is always first in the result; the rest are random picks below total, distinct while
     * total allows, so a pool under 4 words repeats some of its words.
     */
    private fun pickRandomIndices(index: Int, total: Int, number: Int): ArrayList<Int> {
        val r = Random()
        val indices = ArrayList<Int>()
        indices.add(index)
        // With total 2 the result is the index, then the other index, then two free picks, because
        // size 2 >= total lets repeats in; that check is what ends the loop once all indices are
        // taken.
        while (indices.size < number) {
            val rand = r.nextInt(total)
            if (!indices.contains(rand) || indices.size >= total) {
                indices.add(rand)
            }
        }
        return indices
    }

    private fun loadVocabularies(lessonList: ArrayList<Int>): ArrayList<Vocabulary> {
        val all = ArrayList<Vocabulary>()
        // Words are concatenated in lessonList order, and a lesson number listed twice adds its
        // words twice.
        for (i in lessonList.indices) {
            all.addAll(VocabularyRepository.findByLesson(lessonList[i]))
        }
        return all
    }

    fun buildQuestions(lessonList: ArrayList<Int>): ArrayList<QuizQuestion> {
        val all = loadVocabularies(lessonList)

        val questions = java.util.ArrayList<QuizQuestion>()
        for (i in all.indices) {
            val vocabulary = all[i]
            val question = QuizQuestion(vocabulary.translatedWord, vocabulary.translatedMeaning)
            // The indices are distinct, but two words with the same meaning still yield duplicate
            // option texts.
            val indices = pickRandomIndices(i, all.size, 4)
            for (index in indices) {
                question.addAnswer(all[index].translatedMeaning)
            }
            question.answers.shuffle()
            questions.add(question)
        }
        // Shuffling drops the lesson order the words were loaded in.
        questions.shuffle()
        return questions
    }

    fun buildReverseQuestions(lessonList: ArrayList<Int>): ArrayList<QuizQuestion> {
        var all = loadVocabularies(lessonList)

        val questions = java.util.ArrayList<QuizQuestion>()
        for (i in all.indices) {
            val vocabulary = all[i]
            val question = QuizQuestion(vocabulary.translatedMeaning, vocabulary.translatedWord)
            val indices = pickRandomIndices(i, all.size, 4)
            for (index in indices) {
                question.addAnswer(all[index].translatedWord)
            }
            question.answers.shuffle()
            questions.add(question)
        }
        questions.shuffle()
        return questions
    }

    fun buildQuestionsWithSource(lessonList: ArrayList<Int>): ArrayList<QuizQuestion> {
        val all = loadVocabularies(lessonList)

        val questions = java.util.ArrayList<QuizQuestion>()
        for (i in all.indices) {
            val vocabulary = all[i]

            // Every word in the chosen lessons must have an example, or this throws.
            val hintSource = vocabulary.example!!
            val hintMeaning = vocabulary.translatedMeaning

            val question = QuizQuestion(hintSource, hintMeaning)
            val indices = pickRandomIndices(i, all.size, 4)
            for (index in indices) {
                question.addAnswer(all[index].translatedMeaning)
            }
            question.answers.shuffle()
            questions.add(question)
        }
        questions.shuffle()
        return questions
    }
}
