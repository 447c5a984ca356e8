package dranevik.language.germany.utils.purchase

/**
 * The outcome of a billing call: the billing service's response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
class IabResult(private val response: Int, private val message: String) {

    fun getResponse() = response

    fun isSuccess() = response == IabHelper.BILLING_RESPONSE_RESULT_OK

    fun isFailure() = !isSuccess()

    override fun toString() = "IabResult: $message (response: $response)"
}
