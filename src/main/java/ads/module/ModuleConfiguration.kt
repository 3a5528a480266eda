/*
 * AdModuleRegistry.initializeEnabledModules skips any module whose configuration has enabled
 * false.
 */
package ads.module

interface ModuleConfiguration {
    val enabled: Boolean
}
