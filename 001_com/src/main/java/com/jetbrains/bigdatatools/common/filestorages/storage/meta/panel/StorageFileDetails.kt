/*
 * Builds the details view for an entry in a multi-bucket cloud storage tree. getBlocks joins a
 * main info panel with optional tags, versions and cross-bucket replication blocks. The main panel
 * first adds static rows from the MultibucketFileInfo, then bucket rows, then object rows. Some
 * rows get their value from a lambda passed to an AutoLoadComponentController, with this object as
 * parent disposable. The presigned URL row is filled by a LoadComponentController callback, which
 * swaps the row for the generated link.
 */
package com.jetbrains.bigdatatools.common.filestorages.storage.meta.panel

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.common.filestorages.MultiBucketUtils
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketDriverBase
import com.jetbrains.bigdatatools.common.filestorages.storage.MultibucketFileInfo
import com.jetbrains.bigdatatools.common.filestorages.storage.version.CloudStorageDriver
import com.jetbrains.bigdatatools.common.filestorages.ui.VersionsComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.FileMetaInfoUtils
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.rowIfNotBlank
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.AutoLoadComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.LoadComponentController
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.components.SelectableLabel
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoBlock
import com.jetbrains.bigdatatools.common.rfs.driver.metainfo.details.FileInfoDetailsBase
import com.jetbrains.bigdatatools.common.rfs.tree.node.DriverFileRfsTreeNode
import com.jetbrains.bigdatatools.common.settings.defaultui.UiUtil
import com.jetbrains.bigdatatools.common.table.ClipboardUtils
import com.jetbrains.bigdatatools.common.ui.MigPanel
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import com.jetbrains.bigdatatools.common.util.TimeUtils

/**
 * Open, with protected block builders, so subclasses can build their own block lists from the same
 * pieces.
 */
open class StorageFileDetails(rfsTreeNode: DriverFileRfsTreeNode, parentDisposable: Disposable) :
    FileInfoDetailsBase(rfsTreeNode, parentDisposable) {
    /**
     * The list order is the order the blocks appear in, and the main block has an empty title.
     * Builders that do not apply return null and filterNotNull drops them, so a plain prefix gets
     * neither a tags block nor a versions block.
     */
    override fun getBlocks(): List<FileInfoBlock> = listOf(
        FileInfoBlock("", createMainPanel(rfsTreeNode.fileInfo as? MultibucketFileInfo)),
        tagsBlock(),
        versionsBlock(),
        crossBucketReplicationStatus()
    ).filterNotNull()

    protected fun createMainPanel(fileInfo: MultibucketFileInfo?): MigPanel {
        val panel = MigPanel(UiUtil.insets10FillXHidemode3)
        // Error info is added before the null check, so a node without multibucket info still gets
        // a panel holding only the error rows.
        showErrorInfo(panel, rfsTreeNode)

        if (fileInfo == null) return panel

        panel.row(MessagesBundle.message("file.info.label.type"), SelectableLabel(MultiBucketUtils.getPathType(fileInfo.path)))
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.bucket"), fileInfo.bucketName)
        // A key ending in "/" is labelled as a prefix: "logs/2020/" shows under the prefix label,
        // while "logs/a.txt" shows under the key label.
        if (fileInfo.key.endsWith("/"))
            panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.prefix"), fileInfo.key)
        else
            panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.key"), fileInfo.key)

        // Row order is fixed: bucket rows, then object rows, then subclass or extension extras,
        // then the directory contents row.
        showBucketInfo(panel, fileInfo)
        showObjectInfo(panel, fileInfo)
        panel.showAdditionalComponents(fileInfo)
        createDirContentsRow(panel, rfsTreeNode)
        return panel
    }

    private fun showBucketInfo(panel: MigPanel, fileInfo: MultibucketFileInfo) {
        // With no bucketInfo, the versioning and region rows are skipped as well, because they are
        // called from this method.
        val bucketInfo = fileInfo.bucketInfo ?: return
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.storage.class"), bucketInfo.storageClass)
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.owner"), bucketInfo.owner)
        panel.rowIfNotBlank(
            MessagesBundle.message("metainfo.info.label.creation.date"),
            bucketInfo.creationDate?.let { TimeUtils.dateToString(it) })

        bucketVersioningStatus(panel, fileInfo)
        bucketRegionStatus(panel, fileInfo)
    }

    private fun showObjectInfo(panel: MigPanel, fileInfo: MultibucketFileInfo) {
        // With no objectInfo there are no size, URL or presigned URL rows.
        val objectInfo = fileInfo.objectInfo ?: return
        panel.rowIfNotBlank(MessagesBundle.message("file.info.label.size"), FileMetaInfoUtils.getFileSize(fileInfo))
        panel.rowIfNotBlank(
            MessagesBundle.message("file.info.label.modification.time"),
            FileMetaInfoUtils.getFileModificationTime(fileInfo)
        )
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.owner"), objectInfo.owner)
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.storage.class"), objectInfo.storageClass)
        panel.rowIfNotBlank(MessagesBundle.message("metainfo.info.label.etag"), objectInfo.eTag)

        objectUrlBlock(panel, fileInfo)
        presignedUrlBlock(panel, rfsTreeNode.project, fileInfo)
    }

    private fun bucketVersioningStatus(panel: MigPanel, fileInfo: MultibucketFileInfo) {
        val driver = fileInfo.driver as CloudStorageDriver
        val storageController = driver.storageController
        // The row is added only when the storage controller reports that versioning status is
        // available.
        if (!storageController.isBucketVersioningStatusAvailable()) return

        AutoLoadComponentController(
            panel,
            MessagesBundle.message("metainfo.versioning.status"),
            MessagesBundle.message("metainfo.status.loading"),
            parentDisposable = this
        ) {
            // Runs inside the controller; if the configuration is null, error() throws an
            // IllegalStateException from the loader.
            fileInfo.meta.bucketVersioningConfiguration ?: error("Not implemented")
        }
    }

    private fun bucketRegionStatus(panel: MigPanel, fileInfo: MultibucketFileInfo) {
        // A driver of another type, a null controller or unsupported regions each skip the row
        // without error.
        val driver = fileInfo.driver as? CloudStorageDriver ?: return
        val storageController = driver.storageController ?: return
        if (!storageController.isRegionAvailable()) return

        AutoLoadComponentController(
            panel,
            MessagesBundle.message("metainfo.info.label.location"),
            MessagesBundle.message("metainfo.status.loading"),
            parentDisposable = this
        ) {
            // The region is looked up by bucket name through the shared storage controller.
            storageController.getOrLoadBucketRegion(fileInfo.bucketName)
        }
    }


    private fun objectUrlBlock(panel: MigPanel, fileInfo: MultibucketFileInfo) {
        // The URL row exists only when the meta says URLs are supported.
        if (!fileInfo.meta.isUrlSupported()) return

        AutoLoadComponentController(
            panel,
            MessagesBundle.message("metainfo.section.url.label"),
            MessagesBundle.message("metainfo.section.url.loading"),
            parentDisposable = this
        ) {
            // A null URL is shown as an empty string.
            fileInfo.meta.url ?: ""
        }

    }

    protected fun crossBucketReplicationStatus(): FileInfoBlock? {
        val fileInfo = rfsTreeNode.fileInfo as? MultibucketFileInfo ?: return null
        // Replication status applies only to bucket paths, so files and prefixes get null.
        if (!MultiBucketUtils.isBucket(fileInfo.path)) {
            return null
        }
        return FileInfoBlock(
            MessagesBundle.message("metainfo.cross.replication"),
            CrossBucketReplicationStatusController(rfsTreeNode.project, fileInfo, this).component
        )
    }

    protected fun tagsBlock(): FileInfoBlock? {
        val path = rfsTreeNode.rfsPath
        // Tags are offered for buckets and files, not for prefixes, and only when the meta
        // supports them.
        if (MultiBucketUtils.isBucket(path) || path.isFile) {
            val fileInfo = rfsTreeNode.fileInfo as? MultibucketFileInfo ?: return null
            if (!fileInfo.meta.isTagsSupported) return null

            val tagsComponentController = TagsComponentController(fileInfo, this)
            // The three lambdas let the base class ask whether tag edits are pending, and then
            // apply or revert them.
            return FileInfoBlock(MessagesBundle.message("metainfo.section.tags"),
                tagsComponentController.getComponent(),
                { tagsComponentController.isModified() },
                { tagsComponentController.apply() },
                { tagsComponentController.revert() })
        } else
            return null
    }

    protected fun versionsBlock(): FileInfoBlock? {
        if (rfsTreeNode.fileInfo == null) return null
        // Versions are listed only for file paths that have file info.
        if (!rfsTreeNode.rfsPath.isFile) return null

        val multibucketDriver = rfsTreeNode.driver as? MultibucketDriverBase ?: return null
        // The same driver must be both a MultibucketDriverBase and a CloudStorageDriver, or no
        // block is made.
        val cloudStorageDriver = rfsTreeNode.driver as? CloudStorageDriver ?: return null
        val storageController = cloudStorageDriver.storageController ?: return null
        val versionController = VersionsComponentController(
            rfsTreeNode.project,
            multibucketDriver,
            storageController,
            rfsTreeNode.rfsPath,
            this
        )

        return FileInfoBlock(
            MessagesBundle.message("rfs.version.title"),
            versionController.getComponent()
        )
    }

    private fun presignedUrlBlock(panel: MigPanel, project: Project, fileInfo: MultibucketFileInfo) {
        if (!fileInfo.meta.isPresignedUrlSupport()) return

        // A separate panel holds the presigned row, so the load callback can clear and rebuild it
        // without touching the other rows.
        val migPanel = MigPanel()
        val controller = LoadComponentController(
            project,
            fileInfo,
            MessagesBundle.message("metainfo.section.presigned.url"),
            MessagesBundle.message("metainfo.section.presigned.url.estimate"),
            this,
            false
        ) {
            // A blank result is not copied to the clipboard, but it still replaces the controller
            // with an empty selectable label.
            val presignedUrl = fileInfo.meta.generatePresignedUrl().orEmpty()
            if (presignedUrl.isNotBlank()) ClipboardUtils.setStringContent(presignedUrl)
            migPanel.removeAll()
            migPanel.row(MessagesBundle.message("metainfo.section.presigned.url"), SelectableLabel(presignedUrl))
            // The outer panel is revalidated and repainted because the inner panel's content and
            // size have changed.
            panel.revalidate()
            panel.repaint()
            true
        }

        // Until loading is triggered, the row shows the controller's own component, which carries
        // the estimate text.
        migPanel.row(MessagesBundle.message("metainfo.section.presigned.url"), controller.component)
        panel.block(migPanel)
    }
}
