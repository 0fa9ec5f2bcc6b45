/*
 * Turns an action and its properties into a TapLogStoreBean and queues it on
 * TapSDKCoreLogReporter. Both public methods go through log and differ only in the log_type they
 * stamp. The bean is built on the caller's thread; only adding it runs on the reporter's executor.
 */
package openlog

import com.taptap.sdk.openlog.internal.bean.TapLog
import com.taptap.sdk.openlog.internal.bean.TapLogContent
import com.taptap.sdk.openlog.internal.log.LogReporter
import com.taptap.sdk.openlog.internal.log.TapLogStoreBean
import com.taptap.sdk.openlog.internal.log.TapSDKCoreLogReporter
import java.util.UUID

/**
 * Builds one log per call and hands it to the project's reporter on the reporter's thread.
 */
class OpenlogClient(private val project: String, private val projectVersion: String) {

    // TapSDKCore is the only OpenlogProject, so every client shares its reporter.
    private val reporter: LogReporter = TapSDKCoreLogReporter

    fun logEvent(action: String, properties: Map<String, String>) {
        log(action, "general", properties)
    }

    fun logModuleEvent(action: String, properties: Map<String, String>) {
        log(action, "module", properties)
    }

    private fun log(action: String, logType: String, properties: Map<String, String>) {
        // Read once, so the log's seconds and the bean's milliseconds describe the same instant;
        // for example, 12_500 ms becomes 12 s.
        val timeMillis = System.currentTimeMillis()
        val content = mutableListOf(
            TapLogContent("action", action),
            TapLogContent("project", project),
            TapLogContent("version", projectVersion),
            TapLogContent("log_type", logType),
        )
        // Properties are appended after the four fixed fields, so a property named action adds a
        // second entry rather than replacing the first.
        properties.forEach { (key, value) -> content.add(TapLogContent(key, value)) }
        val log = TapLog((timeMillis / 1_000).toInt(), content)
        // Each bean gets a random UUID, so two otherwise identical events stay distinct.
        val bean = TapLogStoreBean(action, timeMillis, UUID.randomUUID().toString(), log)
        // addLog runs on the reporter's own executor, so the caller never waits for storage.
        reporter.getExecutor().execute { reporter.addLog(bean) }
    }
}
