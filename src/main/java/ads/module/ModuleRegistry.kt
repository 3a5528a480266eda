/*
 * Holds modules in a concurrent map keyed by moduleId and drives their lifecycle: adding and
 * removing, bulk initialization, forwarding activity destruction and teardown.
 */
package ads.module

import java.util.concurrent.ConcurrentHashMap

internal object AdModuleRegistry {
    val modulesMap: ConcurrentHashMap<String, AdModule<ModuleConfiguration>> = ConcurrentHashMap()

    fun activityOnDestroy() {
        modulesMap.values.forEach {
            it.activityOnDestroy()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun addModule(module: AdModule<*>): Boolean {
        // The first module wins: a later module with the same moduleId is rejected and false is
        // returned.
        return if (modulesMap[module.moduleId] == null) {
            modulesMap[module.moduleId] = module as AdModule<ModuleConfiguration>
            true
        } else {
            false
        }
    }

    /**
     * The callback supplies each module's configuration; a null or disabled one skips the module,
     * and an enabled one is passed to initialize with no completion callback.
     */
    fun initializeEnabledModules(getModuleLifecycleConfig: (AdModule<*>) -> ModuleConfiguration?) {
        modulesMap.values.forEach { module ->
            val moduleConfig: ModuleConfiguration? = getModuleLifecycleConfig.invoke(module)
            moduleConfig
                ?.takeIf { it.enabled }
                ?.let { config ->
                    module.initialize(config = config, callback = null)
                }
        }
    }

    /**
     * Removes by moduleId, so a different instance with the same id is removed too.
     */
    fun removeModule(module: AdModule<*>): Boolean {
        return modulesMap.remove(module.moduleId) != null
    }

    /**
     * Uninitializes every module before clearing, so the registry ends up empty.
     */
    fun uninitialize() {
        modulesMap.values.forEach { it.uninitialize() }
        modulesMap.clear()
    }
}
