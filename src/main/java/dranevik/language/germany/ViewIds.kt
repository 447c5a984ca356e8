package dranevik.language.germany

/**
 * The layouts' view ids under the names the adapters and practice fragments look them up by.
 */
object ViewIds {
    object Id {
        const val adsContainer = R.id.adsContainer
        const val btnAnswerOne = R.id.btnAnswerOne
        const val btnAnswerTwo = R.id.btnAnswerTwo
        const val btnAnswerThree = R.id.btnAnswerThree
        const val btnAnswerFour = R.id.btnAnswerFour
        const val btnHome = R.id.btnHome
        const val btnPlaySound = R.id.btnPlaySound
        const val containerResultTest = R.id.containerResultTest
        const val containerTest = R.id.containerTest
        const val imgTopic = R.id.imgTopic
        const val rcvResultPractice = R.id.rcvResultPractice
        const val tvAnswerOne = R.id.tvAnswerOne
        const val tvAnswerTwo = R.id.tvAnswerTwo
        const val tvAnswerThree = R.id.tvAnswerThree
        const val tvAnswerFour = R.id.tvAnswerFour
        const val tvCategoryVocabulary = R.id.tvCategoryVocabulary
        const val tvNumberQuestion = R.id.tvNumberQuestion
        const val tvQuestion = R.id.tvQuestion
        const val tvVocabularyEn = R.id.tvVocabularyEn
        const val tvVocabularyVi = R.id.tvVocabularyVi
        const val tvVocabularyViTwo = R.id.tvVocabularyViTwo
    }
}
