package unnamed

/**
 * What GET INFO says about the token besides its panel. Each value is null when GET INFO does not
 * carry it.
 */
class TagInfo(
    @JvmField val cosVersion: Int?,
    /** Image slots the token can hold. */
    @JvmField val slots: Int?,
    /** Size of the user data area in KB, in 64-byte records. */
    @JvmField val userDataKb: Int?,
    /** False when the token takes no compressed or delta transfer. */
    @JvmField val deltaSupported: Boolean?
) {
    /** The display record is the last record of the user data area (record numbers are one byte). */
    fun recordSlot(): Int? = userDataKb?.takeIf { it > 0 }?.let { minOf(it * 16 - 1, 255) }

    fun toMap(): Map<String, Any?> = mapOf(
        "cosVersion" to cosVersion,
        "slots" to slots,
        "userDataKb" to userDataKb,
        "recordSlot" to recordSlot(),
        "deltaSupported" to deltaSupported
    )
}

/**
 * Reads the GET INFO TLVs of TagInfo (one-byte tag and length, values big-endian): C0 COS version,
 * D2 image slots, D3 user data KB, D4 delta support (00 = none). Never throws: a trailing status
 * word is dropped, a cut-off TLV ends the walk, and what is missing stays null.
 */
fun parseTagInfo(response: ByteArray): TagInfo {
    var end = response.size
    if (end >= 2 && (response[end - 2].toInt() and 0xFF) in NfcEinkDisplay.knownSw1) end -= 2
    val values = HashMap<Int, Int>()
    var i = 0
    while (i + 2 <= end) {
        val tag = response[i].toInt() and 0xFF
        val len = response[i + 1].toInt() and 0xFF
        i += 2
        if (i + len > end) break
        if (len in 1..4) values[tag] = (i until i + len).fold(0) { v, k -> (v shl 8) or (response[k].toInt() and 0xFF) }
        i += len
    }
    return TagInfo(values[0xC0], values[0xD2], values[0xD3], values[0xD4]?.let { it != 0 })
}
