/*
 * Carries the FileInfo of a successful file save as an outcome.
 */
package com.jetbrains.bigdatatools.rfs.ui

import com.jetbrains.bigdatatools.rfs.driver.FileInfo

class RfsSavingSuccess(val info: FileInfo) : RfsFileSavingWrapper()
