/*
 * Holds the options for a write as an Expo record: each @Field property takes the value of the
 * same-named key in the object passed from JavaScript, and a key that is left out keeps the
 * default shown here.
 */
package expo.modules.ezsign

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class WriteOptions : Record {
  @Field val displayRecord: String = "off"
  /**
   * Unlike most fields, rotate180, mirror and every field from screenDetect down are declared var,
   * so Kotlin code can reassign them after conversion.
   */
  @Field var rotate180: Boolean = false
  @Field var mirror: Boolean = false
  @Field val dither: Boolean = true
  @Field val engine: String = ""
  @Field val strategy: String = ""
  @Field val label: String = ""
  @Field val refreshMode: String = "poll"
  @Field val powerOnDelay: Int = 5
  @Field val pollIntervalMs: Int = 100
  @Field val refreshTimeoutMs: Int = 40000
  @Field val compression: Boolean = true
  @Field val fragmentSize: Int = 250
  @Field val useCache: Boolean = true
  @Field val adaptivePoll: Boolean = true
  @Field val requireBusyBeforeIdle: Boolean = true
  @Field val presenceCheckDelayMs: Int = 250
  @Field val rejectUid: String = ""
  @Field var screenDetect: Boolean = false
  @Field var slot: Int = 0
  @Field var cacheTagInfo: Boolean = false
  @Field var deltaTransfer: Boolean = false
  @Field var slotRefreshOnly: Boolean = false
  @Field var logApdus: Boolean = false
  @Field var expectedRefreshMs: Int = 0
  @Field var initialPollDelayMs: Int = 0
  @Field var customImage: Boolean = false
}
