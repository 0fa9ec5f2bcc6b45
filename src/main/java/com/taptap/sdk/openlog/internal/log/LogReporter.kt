/*
 * Stores each log entry in a disk-backed store and uploads the entries in batches as a
 * Protobuf-encoded TapLogGroup, through an HTTP client that signs requests and compresses bodies
 * with LZ4. addLog saves the entry first. If reporting is enabled, it either reports right away
 * once 50 entries are pending or schedules one flush 15 seconds later on a single-threaded
 * scheduled executor. reportPending reads a batch, sends it through reportBatch and ends the batch
 * with commit(false) on success, or commit(true) on a false result or an exception. Subclasses
 * supply the tag, base URL and upload path, and the tag also names the store and the executor's
 * threads.
 */
package com.taptap.sdk.openlog.internal.log

import android.support.annotation.WorkerThread
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.HttpClient
import com.taptap.sdk.kit.internal.http.HttpLogger.HeaderMode
import com.taptap.sdk.kit.internal.http.asCall
import com.taptap.sdk.kit.internal.http.call.HttpCall
import com.taptap.sdk.kit.internal.json.JsonHolder
import com.taptap.sdk.kit.internal.store.PersistentStore
import com.taptap.sdk.openlog.internal.OpenLogConfig
import com.taptap.sdk.openlog.internal.bean.TapLogGroup
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.encodeToString
import kotlinx.serialization.protobuf.ProtoBuf
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import log.Logger

abstract class LogReporter {

    companion object {
        /**
         * Pending count at which addLog reports right away instead of waiting, and at which a
         * successful report chains another flush.
         */
        private const val MAX_PENDING_LOGS = 50
        private const val FLUSH_DELAY_SECONDS = 15
    }

    /**
     * Created lazily, so the subclass's getLogTag is read on first use and not during
     * construction; for a tag "Foo" the store is named "Foo_persistedData".
     */
    private val persistedStore: PersistentStore<TapLogStoreBean> by lazy {
        PersistentStore(
                TapTapKit.getContext(),
                "${getLogTag()}_persistedData",
                1000,
                10 * 1024 * 1024L
        )
    }

    /**
     * Retries are off, so a failed upload reaches reportPending as a failure and is ended with
     * commit(true).
     */
    private val httpClient: HttpClient by lazy {
        HttpClient
                .newBuilder("TapSDKCore", "4.3.12")
                .baseUrl(getBaseUrl())
                .signer(LogRequestSigner())
                .compressor(Lz4Compressor())
                .logLevel(HeaderMode.HEADERS)
                .retryOnFailure(false)
                .build()
    }

    /**
     * Set while a flush is scheduled, so addLog schedules at most one at a time; flushTask clears
     * it before reporting, which lets later entries schedule the next one.
     */
    private var scheduledFlush: ScheduledFuture<*>? = null

    private val flushTask = Runnable {
        scheduledFlush = null
        reportPending()
    }

    /**
     * One worker thread runs flushes one at a time in order; threads are named like "FooTask #1",
     * "FooTask #2".
     */
    private val executor = Executors.newSingleThreadScheduledExecutor(object : ThreadFactory {
        private val threadIndex = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            return Thread(r, "${getLogTag()}Task #${threadIndex.getAndIncrement()}")
        }
    })

    @WorkerThread
    fun addLog(data: TapLogStoreBean) {
        persistedStore.add(data)

        if (!OpenLogConfig.isReportEnabled()) {
            return
        }

        if (persistedStore.size() >= MAX_PENDING_LOGS) {
            reportPending()
        } else if (scheduledFlush == null) {
            scheduledFlush = executor.schedule(flushTask, FLUSH_DELAY_SECONDS.toLong(), TimeUnit.SECONDS)
        }
    }

    fun flush() {
        Logger.d(getLogTag(), "flush")
        // Runs on the executor and leaves any scheduled flush in place, which later finds a
        // smaller batch or an empty one.
        executor.execute {
            reportPending()
        }
    }

    @WorkerThread
    protected fun reportPending() {
        val persistedData = persistedStore.readBatch()
        // An empty batch returns early, so commit is not called for it.
        if (persistedData.isEmpty()) {
            return
        }
        try {
            val success = reportBatch(persistedData)

            if (success) {
                // Debug dump only; an entry that fails to encode is logged and printed as "null".
                if (TapTapKit.isRND()) {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("TapOpenlog report ${persistedData.size} logs ↓ ↓ ↓\n")
                    persistedData.forEach {
                        val text = try {
                            JsonHolder.json.encodeToString(it)
                        } catch (e: Exception) {
                            Logger.error("TapJson", throwable = e)
                            null
                        }
                        stringBuilder.append("$text\n")
                    }
                    Logger.d(getLogTag(), stringBuilder.toString())
                }

                persistedStore.commit(false)
                // More than a batch was pending, so the next upload is queued at once instead of
                // waiting for new entries.
                if (persistedStore.size() >= MAX_PENDING_LOGS && scheduledFlush == null) {
                    scheduledFlush = executor.schedule(flushTask, 0, TimeUnit.SECONDS)
                }
            } else {
                Logger.d(getLogTag(), "report failure\n$persistedData")

                // A false result and a thrown exception end the batch the same way, with
                // commit(true).
                persistedStore.commit(true)
            }
        } catch (exception: Exception) {
            Logger.error(getLogTag(), "report failure", exception)

            persistedStore.commit(true)
        }
    }

    /**
     * Wraps only each entry's log in one group; the body lambda encodes it as Protobuf, and the
     * client's compressor and signer act on the request. Returns the call's isSuccess flag.
     */
    @WorkerThread
    protected fun reportBatch(data: List<TapLogStoreBean>): Boolean {
        Logger.d(getLogTag(), "report start ${data.size} logs")
        val group = TapLogGroup()
        group.logs.addAll(data.map { it.log })
        return HttpCall.Executor.execute(httpClient.post(getUploadPath()) {
            ProtoBuf.encodeToByteArray(group)
        }.asCall()).isSuccess
    }

    abstract fun getLogTag(): String
    abstract fun getBaseUrl(): String
    abstract fun getUploadPath(): String

    /**
     * Gives callers the same single thread that flushes use, so their work runs in order with the
     * uploads.
     */
    fun getExecutor(): ScheduledExecutorService {
        return executor
    }
}
