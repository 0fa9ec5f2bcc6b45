/*
 * Holds the SDK's event-logging state and turns public calls into event beans placed on
 * TapEventQueue. initialize must run first: it captures the general parameters, starts the
 * region-specific advertising-id query and starts PlayGameTracker, and most public methods throw
 * TapSdkNotInitializedException until it has run. logEvent hands each call to
 * TapEventQueue.executor, where dispatchEvent picks a builder by event type and enqueues the
 * result. Common properties, dynamic properties and the user id are shared mutable state written
 * under lock and merged into every track event.
 */
package com.taptap.sdk.core.internal.event

import android.content.Context
import android.support.annotation.WorkerThread
import com.taptap.sdk.core.TapTapEvent
import com.taptap.sdk.core.internal.ThreadAssert
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.iap.InAppPurchaseManager
import com.taptap.sdk.core.internal.event.playgame.PlayGameTracker
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.identifier.DeviceIdentifier
import log.Logger
import registry.ServiceRegistry
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject

internal object TapEventLogger {
    private const val TAG = "TapEventLogger"

    /**
     * Compared in setAutoEventEnable so that setting the value it already has does nothing.
     */
    private val autoEventEnabled = AtomicBoolean(false)

    /**
     * Flipped to true by the first initialize call only, through compareAndSet.
     */
    private val initialized = AtomicBoolean(false)

    private val sessionStarted = AtomicBoolean(false)
    /**
     * Generated once when the object loads, so every track event from this process carries the
     * same session_uuid.
     */
    private val sessionUuid = UUID.randomUUID().toString()
    /**
     * Filled once by initialize and copied into the properties of each track event before the
     * per-event fields are added.
     */
    private val generalParameters = JSONObject()
    /**
     * Starts at 0 and is incremented while a track event is built, so the first track event
     * carries event_index 1.
     */
    private var eventIndex: Long = 0

    /**
     * Set under lock by registerDynamicProperties; its values are read again for every track
     * event, so they can change between events.
     */
    private var dynamicProperties: TapTapEvent.TapEventDynamicProperties? = null
    private var userId: String? = null

    /**
     * Guards writes to commonProperties, userId and dynamicProperties, and the copy of
     * commonProperties made in buildTrackEvent.
     */
    private val lock = ReentrantLock()

    private val commonProperties = JSONObject()


    private fun initGeneralParameters(context: Context) {
        CommonParameters.fillCommonParameters(context, generalParameters)
        Logger.d(TAG, "init generalParameter = \n${generalParameters}")
    }

    /**
     * Region 0 queries the OAID and region 1 the GAID; any other region starts no query. Each
     * result is forwarded to the TapTapHeartbeat service only if that service is registered.
     */
    private fun initIdentifierCallbacks() {
        val region = TapTapSdkInner.getSdkOptionsOrThrow().region
        when (region) {
            // 区域 0 使用 OAID
            0 -> {
                DeviceIdentifier.queryOaid { oaid ->
                    Logger.d(TAG, "TapOAIDUtil.queryOAID = $oaid")
                    ServiceRegistry.getService("TapTapHeartbeat")
                        ?.execute(
                            TapTapSdkInner.getApplicationContext(),
                            "setOaid",
                            mapOf("oaid" to oaid)
                        )
                }
            }
            // 区域 1 使用 GAID
            1 -> {
                DeviceIdentifier.queryGaid { gaid ->
                    Logger.d(TAG, "TapGAIDUtil.queryGAID = $gaid")
                    ServiceRegistry.getService("TapTapHeartbeat")
                        ?.execute(
                            TapTapSdkInner.getApplicationContext(),
                            "setGaid",
                            mapOf("gaid" to gaid?.getId())
                        )
                }
            }
        }
    }

    /**
     * Synchronized together with the compareAndSet, only the first call does the setup work; every
     * later call returns immediately.
     */
    @Synchronized
    @JvmStatic
    fun initialize(context: Context) {
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        Logger.info("TapTapSdk", "TapEvent initialize start")
        initGeneralParameters(context)
        initIdentifierCallbacks()

        PlayGameTracker.initialize()

        Logger.info("TapTapSdk", "TapEvent initialize end")
    }

    /**
     * Runs on the queue executor. The when covers every EventType, and any exception thrown by a
     * builder or its checks is logged and that event is dropped instead of being enqueued.
     */
    private fun dispatchEvent(
        eventType: EventType,
        eventName: String?,
        userId: String?,
        effectNow: Boolean,
        properties: JSONObject?
    ) {
        try {
            val eventBean = when (eventType) {
                EventType.TRACK -> buildTrackEvent(eventType, eventName, userId, effectNow, properties)
                EventType.DEVICE_INITIALISE,
                EventType.DEVICE_UPDATE,
                EventType.DEVICE_ADD -> buildDeviceEvent(eventType, properties)
                EventType.USER_INITIALISE,
                EventType.USER_UPDATE,
                EventType.USER_ADD -> buildUserEvent(eventType, userId, properties)
            }
            Logger.info(
                "TapTapSdk",
                "TapEvent insert event waiting to be send , eventType[$eventType]" +
                        (if (!eventName.isNullOrEmpty()) " eventName[${eventName}]" else "") + "."
            )
            TapEventQueue.enqueue(eventBean)
        } catch (e: Exception) {
            Logger.error(TAG, throwable = e)
        }
    }

    /**
     * Merges with overwrite, so incoming keys replace existing ones: {"level":1} merged with
     * {"level":2,"vip":true} gives {"level":2,"vip":true}.
     */
    fun addCommonProperties(properties: JSONObject?) {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "addCommonProperties = \n$properties")
            ThreadAssert.checkProperties("addCommonProperties Error", properties)
            commonProperties.mergeJson(properties, overwrite = true)
        }
    }

    /**
     * An empty key is ignored by putSafely.
     */
    fun addCommonProperty(key: String, value: Any) {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "addCommonProperty key = $key, value = $value")
            commonProperties.putSafely(key, value)
        }
    }

    /**
     * Removes the keys in place through the iterator, so the same commonProperties object stays
     * shared and is left empty.
     */
    fun clearAllCommonProperties() {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "clearAllCommonProperties")
            val iterator = commonProperties.keys()
            while (iterator.hasNext()) {
                iterator.next()
                iterator.remove()
            }
        }
    }

    /**
     * Keys that are not present are ignored.
     */
    fun clearCommonProperty(vararg keys: String) {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "clearCommonProperty = ${keys.toList()}")
            keys.forEach { commonProperties.remove(it) }
        }
    }

    /**
     * After this call, logEvent's default userId is null and requireUser throws.
     */
    fun clearUser() {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "clearUser")
            userId = null
        }
    }

    /**
     * Only asks the queue to flush asynchronously; nothing is taken under lock here.
     */
    fun flush() {
        checkInitialized()
        Logger.d(TAG, "flush")
        TapEventQueue.flushAsync()
    }

    /**
     * The properties start with sdk_version and the caller's properties are merged over them with
     * overwrite, so a caller-supplied sdk_version replaces the built-in one.
     */
    private fun buildDeviceEvent(
        eventType: EventType,
        properties: JSONObject?
    ): TapEventBean {
        ThreadAssert.checkWorkerThread()
        val deviceEvent = JSONObject().apply {
            putSafely("type", eventType.value)
            putSafely("client_id", TapTapSdkInner.getSdkOptionsOrThrow().clientId)
            putSafely("device_id", DeviceIdentifier.getDeviceId(TapTapSdkInner.getApplicationContext()))
            val deviceProperties = getOrCreateJsonObject("properties").apply {
                putSafely("sdk_version", "4.3.12")
            }
            ThreadAssert.checkProperties("DeviceEvent[$eventType] Properties Error", properties)
            deviceProperties.mergeJson(properties, overwrite = true)
        }
        return TapEventBean(eventType.value, null, deviceEvent)
    }

    /**
     * Builds the top-level fields, then the built-in properties, then merges the caller-side
     * properties over them. Whether the caller-side properties may replace built-in keys depends
     * on overrideBuiltInParameters.
     */
    @WorkerThread
    private fun buildTrackEvent(
        eventType: EventType,
        eventName: String?,
        userId: String?,
        effectNow: Boolean,
        properties: JSONObject?
    ): TapEventBean {
        ThreadAssert.checkWorkerThread()
        ThreadAssert.checkEventName(eventName)
        val trackEvent = JSONObject().apply {
            putSafely("type", eventType.value)
            putSafely("name", eventName)
            putSafely("client_id", TapTapSdkInner.getSdkOptionsOrThrow().clientId)
            putSafely("device_id", DeviceIdentifier.getDeviceId(TapTapSdkInner.getApplicationContext()))
            putSafely("user_id", userId)
            val trackProperties = getOrCreateJsonObject("properties").apply {
                mergeJson(generalParameters)
                // Falls back to an empty string, so gid is present even when getGid returns null.
                putSafely("gid", DeviceIdentifier.getGid() ?: "")
                when (TapTapSdkInner.getSdkOptionsOrThrow().region) {
                    0 -> {
                        putSafely("oaid", DeviceIdentifier.getOaid())
                    }
                    1 -> {
                        putSafely("device_id2", DeviceIdentifier.getGaidInfo()?.getId())
                    }
                }
                putSafely("open_id", DeviceIdentifier.getOpenId())
                putSafely("android_id", DeviceIdentifier.getAndroidId(TapTapSdkInner.getApplicationContext()))
                putSafely("t_log_id", UUID.randomUUID().toString())
                putSafely("session_uuid", sessionUuid)
                putSafely("timestamp", System.currentTimeMillis())
                eventIndex++
                putSafely("event_index", eventIndex)
                // Only true adds is_automatically_log; false leaves the key out.
                if (effectNow) {
                    putSafely("is_automatically_log", true)
                }
            }
            // Precedence among the caller-side layers is common < dynamic < per-call: if common
            // has {"k":1}, dynamic has {"k":2} and the call passes {"k":3}, the result holds k=3.
            val otherProperties = JSONObject().apply {
                lock.withLock { mergeJson(commonProperties, overwrite = true) }
                val dynamic = dynamicProperties?.dynamicProperties
                ThreadAssert.checkProperties("Event[$eventName] dynamicProperties Error", dynamic)
                mergeJson(dynamic, overwrite = true)
                ThreadAssert.checkProperties("Event[$eventName] Properties Error", properties)
                mergeJson(properties, overwrite = true)
            }
            // If true, caller keys such as timestamp replace the built-in values. If false, the
            // built-in values stay and only keys not already present are added, so a passed
            // {"timestamp":5} is dropped.
            if (TapTapSdkInner.getSdkOptionsOrThrow().overrideBuiltInParameters) {
                trackProperties.mergeJson(otherProperties, overwrite = true)
            } else {
                trackProperties.mergeJson(otherProperties)
            }
        }
        return TapEventBean(eventType.value, eventName, trackEvent)
    }

    /**
     * Unlike device events, no device_id is written; the user id is whatever logEvent captured.
     */
    @WorkerThread
    private fun buildUserEvent(
        eventType: EventType,
        userId: String?,
        properties: JSONObject?
    ): TapEventBean {
        ThreadAssert.checkWorkerThread()
        val userEvent = JSONObject().apply {
            putSafely("type", eventType.value)
            putSafely("client_id", TapTapSdkInner.getSdkOptionsOrThrow().clientId)
            putSafely("user_id", userId)
            val userProperties = getOrCreateJsonObject("properties").apply {
                putSafely("sdk_version", "4.3.12")
            }
            ThreadAssert.checkProperties("UserEvent[$eventType] Properties Error", properties)
            userProperties.mergeJson(properties, overwrite = true)
        }
        return TapEventBean(eventType.value, null, userEvent)
    }

    @JvmOverloads
    fun logEvent(
        eventType: EventType,
        eventName: String?,
        effectNow: Boolean,
        properties: JSONObject?,
        userId: String? = this.userId, // userId默认值，从方法调用时获取
    ) {
        // Throws on the caller's thread before anything is queued.
        checkInitialized()
        Logger.d(TAG, "logEvent eventType = $eventType , eventName = $eventName , properties = \n$properties")
        TapEventQueue.executor.execute {
            dispatchEvent(eventType, eventName, userId, effectNow, properties)
        }
    }

    /**
     * Passing null clears the registered provider, so later track events get no dynamic
     * properties.
     */
    fun registerDynamicProperties(dynamicProperties: TapTapEvent.TapEventDynamicProperties?) {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "registerDynamicProperties")
            this.dynamicProperties = dynamicProperties
        }
    }

    fun getUserId(): String? {
        return userId
    }

    private fun isInitialized(): Boolean {
        return initialized.get()
    }

    /**
     * Does not require initialize to have run, but it reads the options through
     * getSdkOptionsOrThrow. The foreground state of PlayGameTracker follows the flag.
     */
    fun setAutoEventEnable(autoEventEnable: Boolean) {
        if (this.autoEventEnabled.get() == autoEventEnable) {
            return
        }
        this.autoEventEnabled.set(autoEventEnable)
        Logger.d(TAG, "autoEventEnable = $autoEventEnable")
        PlayGameTracker.setForeground(autoEventEnable)

        val sdkConfig = TapTapSdkInner.getSdkOptionsOrThrow()
        // Purchase tracking is switched on only in region 1, and only when both auto events and
        // autoIAPEventEnabled are on; switching auto events off there switches it off again.
        if (sdkConfig.region == 1) {
            if (autoEventEnable && sdkConfig.autoIAPEventEnabled) {
                Logger.d(TAG, "InAppPurchaseManager setEnable true")
                InAppPurchaseManager.setEnable(true)
            } else {
                InAppPurchaseManager.setEnable(false)
            }
        }

        Logger.info("TapTapSdk", "TapEvent setAutoEventEnable = $autoEventEnable")
    }

    /**
     * The id applies to events logged after this call, because logEvent captures it when it is
     * called.
     */
    fun setUserId(userId: String) {
        checkInitialized()
        lock.withLock {
            Logger.d(TAG, "setUserId = $userId")
            this.userId = userId
        }
    }

    /**
     * A null or empty userId throws a TapSdkException that names methodName.
     */
    fun requireUser(methodName: String) {
        if (userId.isNullOrEmpty()) {
            throw TapSdkException(
                "$methodName method called error, " +
                        "TapEvent.setUser method not called, please call setUser method first."
            )
        }
    }

    /**
     * Used as the first step of most public methods, so they all fail the same way before
     * initialize has run.
     */
    private fun checkInitialized() {
        if (!isInitialized()) {
            throw TapSdkNotInitializedException(
                "The TapEvent has not been initialized successfully, " +
                        "Please call TapTapSdk.init to initialize before calling."
            )
        }
    }
}
