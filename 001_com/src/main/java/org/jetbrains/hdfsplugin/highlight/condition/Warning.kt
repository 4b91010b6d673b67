package org.jetbrains.hdfsplugin.highlight.condition

import com.intellij.codeInspection.util.InspectionMessage

/**
 * Check result carrying an inspection message; always passes null to CheckResult.
 */
class Warning(@InspectionMessage val errorMessage: String) : CheckResult(null)
