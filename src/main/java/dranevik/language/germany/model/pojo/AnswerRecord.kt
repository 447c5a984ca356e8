package dranevik.language.germany.model.pojo

/**
 * One answered question of a practice test, as the result screen lists it.
 */
class AnswerRecord(
        private val question: String,
        private val correctAnswer: String,
        private val userAnswer: String) {

    val isCorrect get() = userAnswer == correctAnswer

    fun question() = question

    fun correctAnswer() = correctAnswer

    fun userAnswer() = userAnswer
}
