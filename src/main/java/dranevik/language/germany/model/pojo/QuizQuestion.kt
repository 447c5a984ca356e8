/*
 * Holds one quiz question, its correct answer, and the answer choices appended through addAnswer.
 */
package dranevik.language.germany.model.pojo

class QuizQuestion(
        val question: String,
        val correctAnswer: String) {

    val answers = ArrayList<String>()

    fun addAnswer(answer: String) {
        answers.add(answer)
    }
}
