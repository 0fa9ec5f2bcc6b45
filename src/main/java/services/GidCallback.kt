/*
 * Callback that receives a result code and a possibly null result string.
 */
package services

/** Receives the GID from the TapTapGid service. */
interface GidCallback {
    fun onResult(code: Int, result: String?)
}
