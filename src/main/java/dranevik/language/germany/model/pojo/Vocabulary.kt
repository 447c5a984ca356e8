/*
 * Realm-stored vocabulary entry whose word and meaning are stored encoded and read back decrypted
 * through CryptoUtil; the other fields are plain strings.
 */
package dranevik.language.germany.model.pojo

import io.realm.RealmObject
import dranevik.language.germany.utils.CryptoUtil

open class Vocabulary : RealmObject() {

    private var id: Long? = null

    private var lessonNumber: Long? = 0

    private var word: String? = null

    /**
     * Read only through translatedMeaning, which decrypts it.
     */
    private var meaning: String? = null

    var example: String? = null

    private var note: String? = ""

    private var hint: String? = ""

    private var imageUrl: String? = ""


    /**
     * Decrypts again on every read; the !! makes this throw when word is null.
     */
    val translatedWord get() = CryptoUtil.instance.decrypt(word!!)

    val translatedMeaning get() = CryptoUtil.instance.decrypt(meaning!!)

    @Suppress("ClassName")
    companion object Fields
}
