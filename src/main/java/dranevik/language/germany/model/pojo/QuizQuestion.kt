package dranevik.language.germany.model.pojo

/**
 * Nothing here ensures the correct answer is among the answers.
 */
class QuizQuestion(
        private val question: String,
        private val correctAnswer: String) {

    /**
     * Starts empty; addAnswer appends, so duplicates and order are kept as added.
     */
    private val answers = ArrayList<String>()

    fun getQuestion() = question

    fun getCorrectAnswer() = correctAnswer

    fun getAnswers() = answers

    fun addAnswer(answer: String) {
        answers.add(answer)
    }
}
