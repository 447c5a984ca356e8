package dranevik.language.germany.utils

/**
 * The cipher of the stored lesson and word texts. This build keeps those texts in plain form, so
 * encrypt and decrypt hand the text back unchanged, and setKeyFromPage only keeps the page it is
 * given.
 */
class CryptoUtil private constructor() {

    private var key: String? = null

    fun setKeyFromPage(page: String) {
        key = page
    }

    fun encrypt(text: String) = text

    fun decrypt(text: String) = text

    companion object {
        val instance = CryptoUtil()
    }
}
