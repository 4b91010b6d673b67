package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.codeInspection.util.InspectionMessage

/**
 * Check result carrying an inspection message.
 */
class Warning(@InspectionMessage val errorMessage: String) : CheckResult()
