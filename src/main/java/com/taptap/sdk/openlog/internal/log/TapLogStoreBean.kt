/*
 * Holds one serializable stored log record that wraps a TapLog payload with an action, a timestamp
 * and a uuid. Records are ordered by time alone, while equality and hashing use action, time and
 * uuid together.
 */
package com.taptap.sdk.openlog.internal.log

import android.support.annotation.Keep
import android.support.annotation.RestrictTo
import com.taptap.sdk.kit.internal.store.StoreBean
import com.taptap.sdk.openlog.internal.bean.TapLog
import kotlinx.serialization.Serializable

@Keep
@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class TapLogStoreBean(
    val action: String,
    val timeMillis: Long,
    val uuid: String,
    val log: TapLog,
) : StoreBean<TapLogStoreBean> {

    /**
     * Two records with the same timeMillis but different uuids compare as 0, even though equals
     * reports them unequal.
     */
    override fun compareTo(other: TapLogStoreBean): Int {
        return this.timeMillis.compareTo(other.timeMillis)
    }

    // Equality ignores the log payload.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This exact class check also rejects null.
        if (TapLogStoreBean::class.java != other?.javaClass) return false

        other as TapLogStoreBean

        if (action != other.action) return false
        if (timeMillis != other.timeMillis) return false
        if (uuid != other.uuid) return false

        return true
    }

    /**
     * Hashes the same three fields that equals checks, so records that are equal always get the
     * same hash.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + timeMillis.hashCode()
        result = 31 * result + uuid.hashCode()
        return result
    }

    companion object {
        private const val TAG = "TapLogBean"
    }
}
