package dranevik.language.germany.utils.purchase

import org.json.JSONObject

/**
 * A purchase as the billing service reports it, in its JSON purchase data.
 */
class Purchase(originalJson: String) {

    private val sku = JSONObject(originalJson).optString("productId")

    fun getSku(): String = sku
}
