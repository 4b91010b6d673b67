/*
 * Turns managed Cloud SDK progress callbacks into updates of one IDE progress indicator. start and
 * both update methods store their values in shared fields, then call refreshUiProgressIndicator.
 * That method adds each reported amount of work, as a share of the total, to a running fraction; a
 * value of -1 makes the indicator indeterminate.
 */
package com.jetbrains.bigdatatools.gcloud.sdk.model

import com.google.cloud.tools.managedcloudsdk.ChildProgressListener
import com.google.cloud.tools.managedcloudsdk.ProgressListener
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import org.jetbrains.annotations.Nls

class GCloudSdkProgressListener(private val progressIndicator: ProgressIndicator) : ProgressListener {
  private var totalWork: Double = 0.toDouble()
  private var lastUpdatedGlobalDoneFraction: Double = 0.toDouble()
  private var workDone: Double = 0.toDouble()
  @Nls
  private var message: String = GcloudMessagesBundle.message("managedsdk.progress.initializing")
  private var status: Status

  init {
    this.status = Status.UNKNOWN
  }

  override fun start(@Nls message: String, totalWork: Long) {
    this.totalWork = totalWork.toDouble()
    this.message = message
    status = Status.INSTALLING
    refreshUiProgressIndicator()
  }

  override fun update(workDone: Long) {
    this.workDone = workDone.toDouble()
    refreshUiProgressIndicator()
  }

  override fun update(@Nls message: String) {
    this.message = message
    refreshUiProgressIndicator()
  }

  override fun done() {
    status = Status.DONE
  }

  override fun newChild(allocation: Long): ChildProgressListener {
    return ChildProgressListener(this, allocation)
  }

  /**
   * Synchronized so that concurrent callers cannot interleave the read, add and reset of the
   * shared workDone and fraction fields.
   */
  @Synchronized
  fun refreshUiProgressIndicator() {
    progressIndicator.text = message
    // -1 marks an unknown amount of work
    if (totalWork != -1.0 && workDone != -1.0) {
      progressIndicator.isIndeterminate = false
      // workDone counts as an increment, not a running total. For example, with totalWork 200,
      // updates of 50 and 50 give fractions of 0.25 and then 0.5. The reset below keeps a
      // message-only update from adding the same work again.
      lastUpdatedGlobalDoneFraction += workDone / totalWork
      workDone = 0.0
      progressIndicator.fraction = lastUpdatedGlobalDoneFraction
    }
    else {
      progressIndicator.isIndeterminate = true
    }
  }

  private enum class Status {
    UNKNOWN,
    INSTALLING,
    DONE
  }
}
