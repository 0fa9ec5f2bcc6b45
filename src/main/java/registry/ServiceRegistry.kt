/*
 * Finds ITapAutoService implementations through ServiceLoader on first use and returns the first
 * whose moduleName matches.
 */
package registry

import com.taptap.sdk.kit.internal.service.ITapAutoService
import java.util.ServiceLoader

/** The services listed in META-INF/services, loaded once, one instance each. */
object ServiceRegistry {
    internal val services: List<ITapAutoService> by lazy {
        // Loads with the interface's own class loader and copies the results to a list, so each
        // provider is created once and then shared.
        ServiceLoader.load(ITapAutoService::class.java, ITapAutoService::class.java.classLoader).toList()
    }

    @JvmStatic
    fun getService(moduleName: String): ITapAutoService? {
        // Returns null when no service has that module name.
        return services.firstOrNull { it.moduleName == moduleName }
    }
}
