/*
 * Sealed root for path check outcomes, such as Ok and MultiWarning.
 */
package org.jetbrains.hdfsplugin.highlight.condition

sealed class CheckResult
