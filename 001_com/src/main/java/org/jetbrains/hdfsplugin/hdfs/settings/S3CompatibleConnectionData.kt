/*
 * Holds the settings shared by S3-style connections: operation timeout, bucket source, bucket
 * filter and bucket, on top of the AWS-compatible base data. It also migrates older connections
 * when a driver is created. Driver code calls updateConnOnDriverInit, which runs updateConnection
 * for each project. If multi-bucket support is still off, updateConnection copies the deprecated
 * bucketName into bucket, selects the custom source and turns multi-bucket support on. It then
 * shows a notification whose action opens this connection's settings. The notification flag lives
 * in the companion object, so it is shared by every instance.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.bigdatatools.common.connection.tunnel.model.ConnectionSshTunnelData
import com.jetbrains.bigdatatools.common.filestorages.BucketFilterType
import com.jetbrains.bigdatatools.common.rfs.util.RfsNotificationUtils
import com.jetbrains.bigdatatools.common.settings.ConnectionSettings
import java.util.concurrent.atomic.AtomicBoolean
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

abstract class S3CompatibleConnectionData(activeAuthenticationType: String = AuthenticationType.DEFAULT.id,
                                          connectionName: String) :
    AwsCompatibleConnectionData(activeAuthenticationType, connectionName) {

    /**
     * Kept as text. The settings form accepts a number or an empty value, and when the field is
     * empty it shows the default timeout as the placeholder.
     */
    var operationTimeout: String? = null

    /**
     * Left false on loaded data, so updateConnection treats the connection as not yet migrated.
     * S3ConnectionGroup sets it to true for new connections.
     */
    var isMultiBucketSupport: Boolean = false


    /**
     * True means a custom bucket list (the bucket field). The settings form edits the inverse of
     * this value as "from workspace".
     */
    var isBucketSourceCustom: Boolean = true

    var bucketFilterByRegion: Boolean? = null

    var bucketFilterType: BucketFilterType = BucketFilterType.CONTAINS
    var bucketFilter: String = ""

    var bucket: String = ""

    @Deprecated(message = "This field is deprecated use bucket filter")
    var bucketName: String = ""

    /**
     * With a null project, every open project is updated. The first call turns on
     * isMultiBucketSupport, so the migration and its notification action apply only to the first
     * project in the list.
     */
    protected fun updateConnOnDriverInit(project: Project?) {
        (if (project != null) listOf(project) else ProjectManager.getInstance().openProjects.toList()).forEach {
            updateConnection(it)
        }
    }

    open val tunnelData: ConnectionSshTunnelData?
        get() = null

    /**
     * Does nothing once multi-bucket support is on, so it is safe to call on every driver
     * creation.
     */
    private fun updateConnection(project: Project) {
        if (!isMultiBucketSupport) {
            bucket = bucketName
            isBucketSourceCustom = true
            isMultiBucketSupport = true
            val s = HdfsMessagesBundle.message("s3.multibucket.open.settings")
            notifyNewFeature(object : DumbAwareAction(s) {
                override fun actionPerformed(e: AnActionEvent) {
                    // The action captures this project and the connection's innerId, so it opens
                    // the settings of the migrated connection.
                    ConnectionSettings.open(project, this@S3CompatibleConnectionData.innerId)
                }
            })
        }
    }

    private fun notifyNewFeature(action: DumbAwareAction) {
        // The flag is global, so at most one of the connections migrated in this process raises
        // the notice.
        if (!isNotified.get())
            RfsNotificationUtils.notifySuccess(HdfsMessagesBundle.message("s3.multibucket.update.text"),
                HdfsMessagesBundle.message("s3.multibucket.update.title"),
                action)
        // Set whether or not a notice was shown, so a true value stays true.
        isNotified.set(true)
    }

    companion object {
        var isNotified: AtomicBoolean = AtomicBoolean(false)
    }
}
