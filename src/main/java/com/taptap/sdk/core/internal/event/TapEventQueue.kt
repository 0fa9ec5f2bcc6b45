/*
 * Buffers analytics events in a persistent store and uploads them as JSON batches over HTTPS POST.
 * enqueue saves each event. Once 50 are stored it flushes at once; otherwise it schedules a single
 * delayed flush 15 seconds out. flush reads a batch and posts the properties of each bean under
 * "data". It commits the store with false on success and with true on failure, and on success it
 * schedules another flush right away if 50 or more events remain. The pending-flush field is read
 * and written without locks, so flush scheduling runs through the single-thread executor and the
 * @WorkerThread entry points.
 */
package com.taptap.sdk.core.internal.event

import android.net.Uri
import android.support.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.uitl.OpenlogHelper
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.HttpClient
import com.taptap.sdk.kit.internal.http.HttpLogger.HeaderMode
import com.taptap.sdk.kit.internal.http.asCall
import com.taptap.sdk.kit.internal.http.call.HttpCall
import com.taptap.sdk.kit.internal.store.PersistentStore
import log.Logger
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object TapEventQueue {
    private const val TAG = "TapEventQueue"
    private const val BATCH_SIZE = 50
    private const val FLUSH_DELAY_SECONDS = 15
    private const val DEFAULT_HOST = "e.tapdb.net"
    private const val SG_HOST = "e.tapdb.ap-sg.tapapis.com"
    private const val BATCH_PATH = "v2/batch"

    /**
     * This is non-null while a flush is scheduled but has not yet run. It lets enqueue avoid
     * scheduling a second timer.
     */
    private var scheduledFlush: ScheduledFuture<*>? = null

    private val flushTask = Runnable {
        // The field is cleared before flushing, so that enqueue calls made afterward, and the
        // backlog check after a successful upload, can schedule the next flush.
        scheduledFlush = null
        flush()
    }

    @JvmStatic
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(object : ThreadFactory {
        private val counter = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "TapEventLoggerTask #${counter.getAndIncrement()}")
        }
    })

    /**
     * The store is created lazily, so the context is needed only when the first event is added or
     * read. The limits passed are 1_000 items and 10 * 1_024 * 1_024 = 10_485_760 bytes.
     */
    private val store: PersistentStore<TapEventBean> by lazy {
        PersistentStore(
            context = TapTapKit.getContext(),
            storeTag = "TapEvent_persistedData",
            readItemCount = 1_000,
            readSizeLimit = 10 * 1_024 * 1_024L
        )
    }

    /**
     * The base URL is fixed from resolveHost at first use. With retryOnFailure off, a failed
     * request goes straight to the failure commit in flush.
     */
    private val httpClient: HttpClient by lazy {
        HttpClient.newBuilder(
            "TapSDKCore",
            "4.3.12"
        )
            .baseUrl("https://${resolveHost()}/")
            .logLevel(HeaderMode.HEADERS)
            .retryOnFailure(false)
            .build()
    }

    @JvmStatic
    @WorkerThread
    fun enqueue(event: TapEventBean) {
        store.add(event)
        // For example, 49 stored events plus this one makes 50, which flushes synchronously on the
        // caller's thread. Events added later within the 15 seconds do not move the pending
        // deadline.
        if (store.size() >= BATCH_SIZE) {
            flush()
        } else if (scheduledFlush == null) {
            scheduledFlush = executor.schedule(flushTask, FLUSH_DELAY_SECONDS.toLong(), TimeUnit.SECONDS)
        }
    }

    @JvmStatic
    @WorkerThread
    fun flush() {
        Logger.d(TAG, "flushAndWait start")
        // 读取缓存的事件
        val reportedEvents = store.readBatch()
        // An empty read sends no request and leaves the store uncommitted.
        if (reportedEvents.isEmpty()) {
            Logger.d(TAG, "reportedEvents.isEmpty() , flushAndWait end")
            return
        }
        Logger.i("TapTapSdk", "TapEvent flush events start")
        // 请求事件
        val requestUUID = UUID.randomUUID().toString()
        val host = this.resolveHost()
        // This URL is only recorded by OpenlogHelper. The request itself posts BATCH_PATH relative
        // to the client's base URL.
        val url = Uri.Builder().scheme("https").authority(host).path(BATCH_PATH).toString()
        // The body is {"data":[...]} and holds only each bean's properties object, in read order.
        JSONObject().also { dataParam ->
            JSONArray().also { dataArray ->
                reportedEvents.forEach { bean -> dataArray.put(bean.properties) }
                dataParam.put(
                    "data",
                    dataArray
                )
            }
            OpenlogHelper.recordOrEmpty("core__http_execute") {
                mapOf("url" to url, "method" to "POST", "requestUUID" to requestUUID)
            }
            val call = httpClient.post(BATCH_PATH, "application/json") {
                dataParam.toString().toByteArray()
            }.asCall()
            val requestError = HttpCall.Executor.execute(call).onSuccess {
                try {
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("TapTapEvent report ${reportedEvents.size} logs ↓ ↓ ↓\n")
                    reportedEvents.forEach { reportedEvent ->
                        stringBuilder.append(reportedEvent.properties.toString() + "\n")
                    }
                    Logger.i("TapTapSdk", stringBuilder.toString())
                } catch (e: Exception) {
                    // 日志输出失败不影响上报流程
                }
                // The successful batch is committed with false, then the remaining backlog is
                // checked.
                store.commit(false)
                if (store.size() >= BATCH_SIZE && scheduledFlush == null) {
                    // A zero-delay schedule drains a large backlog one batch per executor task,
                    // not through recursion inside this call.
                    scheduledFlush = executor.schedule(flushTask, 0, TimeUnit.SECONDS)
                }
            }.exceptionOrNull()
            if (requestError != null) {
                // On failure the store is committed with true, and nothing is scheduled here. The
                // next attempt waits for a later enqueue or flush call.
                store.commit(true)
                Logger.w(message = "TapTapSdk report failure, Wait for the next event and try again.")
            }
        }
    }

    fun flushAsync() {
        executor.execute { flush() }
    }

    private fun resolveHost(): String {
        val region = TapTapSdkInner.getSdkOptionsOrThrow().region
        // A region value of 1 selects SG_HOST; any other value selects DEFAULT_HOST.
        return if (region == 1) {
            SG_HOST
        } else {
            DEFAULT_HOST
        }
    }
}
