/*
 * Finds the gcloud command-line tool, runs it with JSON output, checks its version, and installs
 * or updates a managed Cloud SDK. The tool path is resolved on first use and cached, so every
 * command and the version check go through getSdkPath. That path search tries a discovered SDK
 * first and then a managed one. Commands must run off the UI thread, and a failed run is thrown
 * with its stderr as the cause.
 */
package com.jetbrains.bigdatatools.gcloud.sdk

import com.google.cloud.tools.appengine.operations.CloudSdk
import com.google.cloud.tools.appengine.operations.cloudsdk.CloudSdkNotFoundException
import com.google.cloud.tools.appengine.operations.cloudsdk.CloudSdkOutOfDateException
import com.google.cloud.tools.appengine.operations.cloudsdk.internal.args.GcloudArgs
import com.google.cloud.tools.appengine.operations.cloudsdk.serialization.CloudSdkVersion
import com.google.cloud.tools.managedcloudsdk.ManagedCloudSdk
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import com.jetbrains.bigdatatools.common.util.BdtJson
import com.jetbrains.bigdatatools.gcloud.sdk.model.CloudSdkVersionInfo
import com.jetbrains.bigdatatools.gcloud.sdk.model.GCloudSdkInstallerConsoleListener
import com.jetbrains.bigdatatools.gcloud.sdk.model.GCloudSdkProgressListener
import com.jetbrains.bigdatatools.gcloud.utils.GcloudMessagesBundle
import java.nio.file.Path

class GCloudSdkService : Disposable {

  companion object {
    val REQUIRED_SDK_VERSION = CloudSdkVersion("279.0.0")
  }

  /**
   * This stays null until the first getSdkPath call, and once set it is kept for the life of this
   * instance.
   */
  private var myPath: Path? = null

  override fun dispose() = Unit

  /**
   * loadSdkPath either returns a path or throws, so a successful call yields a non-null path.
   */
  fun getSdkPath(): Path? {
    if (myPath == null) {
      myPath = loadSdkPath()
    }

    return myPath
  }

  private fun getCloudSdkPath(): String {
    return getSdkPath()!!.toFile().absolutePath
  }

  fun validateSdk() {
    val sdkVersion = getVersion()
    // A version equal to REQUIRED_SDK_VERSION is accepted; only older versions are rejected.
    if (sdkVersion < REQUIRED_SDK_VERSION) {
      throw CloudSdkOutOfDateException(REQUIRED_SDK_VERSION)
    }
  }

  /**
   * Runs "gcloud version" and reads sdkVersion from its JSON. A missing field is reported as a
   * configuration error that names the SDK path.
   */
  private fun getVersion(): CloudSdkVersion {
    val res = executeCommand(listOf("version"))
    val versionInfo: CloudSdkVersionInfo = BdtJson.fromJsonToClass(res, CloudSdkVersionInfo::class.java)
    return versionInfo.sdkVersion
           ?: throw BdtConfigurationException(GcloudMessagesBundle.message("login.cloud.sdk.required.error.message", getCloudSdkPath()))
  }

  @RequiresBackgroundThread
  fun executeCommand(commandArgs: List<String>): String {
    val cloudSdkPath = getCloudSdkPath()

    // The format=json flag goes after the caller's arguments, so callers such as getVersion can
    // parse the output.
    val fullCommand = listOf(cloudSdkPath) + commandArgs +
                      GcloudArgs.get("format", "json")

    val generalCommandLine = GeneralCommandLine(fullCommand)
    val capturingProcessHandler = CapturingProcessHandler(generalCommandLine)
    // The process is given at most 1000 * 15 = 15000 ms.
    val processOutput = capturingProcessHandler.runProcess(1000 * 15)
    if (processOutput.exitCode == 0)
      return processOutput.stdout
    else {
      val cause = Exception(processOutput.stderr)
      throw Exception(GcloudMessagesBundle.message("login.cloud.sdk.required.error.message", cloudSdkPath), cause)
    }
  }

  /**
   * A managed SDK is used only when CloudSdk discovery finds nothing. When both are absent,
   * CloudSdkNotFoundException is thrown.
   */
  private fun loadSdkPath(): Path {
    var sdkPath = detectCloudSdkPath()

    if (sdkPath == null) {
      sdkPath = detectManagedSdkPath()
      if (sdkPath == null) {
        throw CloudSdkNotFoundException(GcloudMessagesBundle.message("error.sdk.not.found"))
      }
    }
    return sdkPath
  }

  private fun detectCloudSdkPath(): Path? {
    var result: Path? = null
    try {
      result = CloudSdk.Builder().build().gCloudPath
    }
    catch (t: CloudSdkNotFoundException) {
      // noop. fall on managed but if not found then throw the exception
    }

    return result
  }

  private fun detectManagedSdkPath(): Path? {
    val managedSdk = ManagedCloudSdk.newManagedSdk()
    // The managed SDK's gcloud path counts only if the managed installation reports itself as
    // installed.
    return if (managedSdk.isInstalled) managedSdk.gcloudPath
    else null
  }


  /**
   * Reports progress and console output to the indicator and returns the installed path. This does
   * not update the cached myPath.
   */
  fun installSdk(progressIndicator: ProgressIndicator): Path {
    return ManagedCloudSdk.newManagedSdk().newInstaller()
      .install(GCloudSdkProgressListener(progressIndicator), GCloudSdkInstallerConsoleListener(progressIndicator))
  }

  fun updateSdk(progressIndicator: ProgressIndicator) {
    ManagedCloudSdk.newManagedSdk().newUpdater()
      .update(GCloudSdkProgressListener(progressIndicator), GCloudSdkInstallerConsoleListener(progressIndicator))
  }
}
