/*
 * Returns a bound reference to the given customizer's kerberosEnabled property.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import kotlin.reflect.KMutableProperty0

internal fun KerberosEnabledProperty(customizer: HdfsJavaSettingsCustomizer): KMutableProperty0<Boolean> =
  customizer::kerberosEnabled
