package com.intellij.bigdatatools.zeppelin.rfs.path

import com.jetbrains.bigdatatools.common.rfs.driver.RfsPath

/**
 * Shorthand for ZeppelinRfsPath.fromRfsPath(this).serverPath, for callers that only need the
 * server-side path string.
 */
fun RfsPath.zeppelinAbsolutePath(): String = ZeppelinRfsPath.fromRfsPath(this).serverPath
