/*
 * Realm-stored lesson record whose title is exposed only in decrypted form, via CryptoUtil,
 * through translatedTitle.
 */
package dranevik.language.germany.model.pojo

import io.realm.RealmObject
import dranevik.language.germany.utils.CryptoUtil

open class Lesson : RealmObject() {

    var id: Long? = null

    private var title: String? = null

    private var subtitle: String? = null

    var description: String? = ""

    fun getSubtitle(): String? = subtitle

    /**
     * Decrypts on every read and throws if title is null.
     */
    val translatedTitle get() = CryptoUtil.instance.decrypt(title!!)

    @Suppress("ClassName")
    companion object Fields

}
