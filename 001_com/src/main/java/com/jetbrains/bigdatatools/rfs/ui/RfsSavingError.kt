/*
 * Carries the message of a failed file save as an outcome.
 */
package com.jetbrains.bigdatatools.rfs.ui

class RfsSavingError(val message: String) : RfsFileSavingWrapper()
