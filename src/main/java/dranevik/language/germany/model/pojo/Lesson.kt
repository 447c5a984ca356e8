package dranevik.language.germany.model.pojo

import io.realm.RealmObject
import dranevik.language.germany.utils.CryptoUtil

open class Lesson : RealmObject() {

    private var id: Long? = null

    private var title: String? = null

    private var subtitle: String? = null

    private var description: String? = ""

    fun getId(): Long? = id

    fun getSubtitle(): String? = subtitle

    /**
     * Throws if title is null; the stored title goes through CryptoUtil.decrypt before it can be
     * shown.
     */
    fun getTranslatedTitle() = CryptoUtil.instance.decrypt(title!!)

    @Suppress("ClassName")
    companion object Fields

}
