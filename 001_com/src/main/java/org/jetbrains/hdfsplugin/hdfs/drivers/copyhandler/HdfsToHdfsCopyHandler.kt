/*
 * Copies a file or directory between two Hadoop file system drivers by running Hadoop's DistCp
 * tool in the same process. canHandle accepts only copies without overwrite where both ends are
 * HadoopFsDriver. The task checks that neither driver is a tunnel and reads both configurations.
 * It resolves each path twice: as Hadoop paths for DistCpOptions, and as absolute path strings for
 * the command-line arguments. DistCp then runs through ToolRunner under the source configuration's
 * class loader. A missing configuration, an unresolved path, a thrown exception or a nonzero exit
 * code each end in a failedToCopyException.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.copyhandler

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.driver.FileInfo
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsCopyTask
import com.jetbrains.bigdatatools.rfs.driver.RemoteFsTask
import com.jetbrains.bigdatatools.rfs.driver.RfsPath
import com.jetbrains.bigdatatools.rfs.driver.copyhandler.InterDriverCopyHandlerBase
import org.apache.hadoop.tools.DistCp
import org.apache.hadoop.tools.DistCpOptions
import org.apache.hadoop.util.ToolRunner
import org.jetbrains.hdfsplugin.hdfs.drivers.HadoopFsDriver

class HdfsToHdfsCopyHandler : InterDriverCopyHandlerBase() {
  override fun canHandle(fromInfo: FileInfo, toPath: RfsPath?, toDriver: Driver, overwrite: Boolean): Boolean {
    // Overwriting copies are not accepted by this handler; both drivers must be HadoopFsDriver
    // instances.
    return !overwrite && fromInfo.driver is HadoopFsDriver && toDriver is HadoopFsDriver
  }

  override fun buildCopyWithoutConfirmationTask(fromInfo: FileInfo,
                                                toPath: RfsPath,
                                                toDriver: Driver,
                                                overwrite: Boolean): RemoteFsTask =
    object : RemoteFsCopyTask(fromInfo.driver, fromInfo.path, toDriver, toPath, overwrite) {
      override fun run(indicator: ProgressIndicator) {
        val fromHdfs = fromInfo.driver as HadoopFsDriver
        fromHdfs.checkIsNotTunnel()

        val toHdfs = toDriver as HadoopFsDriver
        toHdfs.checkIsNotTunnel()

        val fromConfig = fromHdfs.config ?: throw failedToCopyException("Configuration for $fromHdfs is null")
        val toConfig = toHdfs.config ?: throw failedToCopyException("Configuration for $toHdfs is null")

        val fromHdfsPath = fromHdfs.hdfsPath(fromInfo.path)
        val toHdfsPath = toHdfs.hdfsPath(toPath)
        val builder = DistCpOptions.Builder(fromHdfsPath, toHdfsPath).withOverwrite(overwrite)


        val args = mutableListOf<String>()
        if (overwrite) {
          args.add("-overwrite")
        }

        // A null from absoluteHdfsPath is reported as a broken connection. The source string is
        // added before the target, matching DistCp's source-then-target argument order.
        val fromAbsolutePath = fromHdfs.absoluteHdfsPath(fromInfo.path) ?: throw failedToCopyException(
          "Connection is broken for $fromHdfs")
        args.add(fromAbsolutePath)
        val toAbsolutePath = toHdfs.absoluteHdfsPath(toPath) ?: throw failedToCopyException(
          "Connection is broken for $toHdfs")
        args.add(toAbsolutePath)

        // Run DistCp with the source configuration's class loader as the context class loader
        val currentThread = Thread.currentThread()
        val oldClassLoader = currentThread.contextClassLoader
        // DistCp loads Hadoop classes through the source configuration's class loader, because it
        // is swapped in here. The finally block restores the previous loader even when DistCp
        // throws.
        currentThread.contextClassLoader = fromConfig.classLoader
        val runResult: Int
        try {
          HadoopFsDriver.pacifyLogger("org.apache.hadoop.tools")

          val distCp = DistCp(fromConfig, builder.build())
          // ToolRunner.run parses generic Hadoop options from args, then calls DistCp's run, which
          // returns an exit code where 0 means success.
          runResult = ToolRunner.run(distCp, args.toTypedArray())
        } catch (e: Exception) {
          throw failedToCopyException("DistCpFailed with an exception", e)
        } finally {
          currentThread.contextClassLoader = oldClassLoader
        }

        // Only a zero exit code counts as success; any other value is raised with the code in the
        // message.
        if (runResult != 0) {
          throw failedToCopyException("DistCp failed with code $runResult")
        }
      }
    }
}
