package org.jetbrains.hdfsplugin.highlight.condition

/**
 * A [CheckResult] object that represents a positive check.
 */
object Ok : CheckResult()
