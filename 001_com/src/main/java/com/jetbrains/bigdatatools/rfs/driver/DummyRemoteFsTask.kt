/*
 * A singleton task titled "dummyTask" whose run does nothing.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.intellij.openapi.progress.ProgressIndicator

object DummyRemoteFsTask : RemoteFsTask(title = "dummyTask") {
  override fun run(indicator: ProgressIndicator) {}

}
