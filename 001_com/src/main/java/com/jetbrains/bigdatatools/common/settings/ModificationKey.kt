/*
 * Holds a localizable label; as a plain class, instances compare by identity, not by label.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.util.NlsContexts

class ModificationKey(@NlsContexts.Label val label: String)
