/*
 * Shows each raw line of installer console output from the managed Cloud SDK on an IDE progress
 * indicator: the indicator goes indeterminate, with a fixed bundle heading and the line itself as
 * detail text.
 */
package com.jetbrains.bigdatatools.gcloud.sdk.model

import com.google.cloud.tools.managedcloudsdk.ConsoleListener
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle

class GCloudSdkInstallerConsoleListener(private val progressIndicator: ProgressIndicator) : ConsoleListener {
  override fun console(@NlsSafe rawString: String) {
    progressIndicator.isIndeterminate = true
    progressIndicator.text = GcloudMessagesBundle.message("install.console.listener")
    progressIndicator.text2 = rawString
  }
}
