/*
 * Lifecycle contract for a module; AdModuleRegistry keys it by moduleId and its bulk
 * initialization passes only enabled configurations.
 */
package ads.module

import kotlin.reflect.KClass

interface AdModule<T : ModuleConfiguration> {
    fun activityOnDestroy()
    fun defaultConfiguration(): T?
    fun initialize(config: T?, callback: (() -> Unit)?)
    fun uninitialize()
    fun validatedConfiguration(config: Any?): T?

    // Read-only properties
    val configClass: KClass<T>
    val moduleId: String
}
