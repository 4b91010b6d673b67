/*
 * Signals that a file save was cancelled, as a saving outcome.
 */
package com.jetbrains.bigdatatools.rfs.ui

object RfsSavingCancel : RfsFileSavingWrapper()
