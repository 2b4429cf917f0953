package unnamed

/**
 * The one error of the write, probe and image paths: a code the script reads (TAG_LOST,
 * APDU_ERROR, IMAGE_LOAD_FAILED, ...), a message and an optional cause. Unchecked. TokenException
 * and ImageException are the same class under the names the Kotlin files use.
 */
class NfcError @JvmOverloads constructor(@JvmField val code: String, message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause)

typealias TokenException = NfcError
typealias ImageException = NfcError
