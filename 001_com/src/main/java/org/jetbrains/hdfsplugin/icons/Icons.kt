/*
 * Gathers storage-related icons in one object so UI code can refer to them by constant. Every
 * value is a plain reference to a generated icon holder, except the locked HDFS icon, which is
 * built when the object initializes.
 */
package org.jetbrains.hdfsplugin.icons

import com.intellij.openapi.util.ScalableIcon
import com.jetbrains.bigdatatools.common.rfs.icons.RfsIcons

import icons.BigdatatoolsCommonIcons
import icons.BigdatatoolsHdfsIcons

import javax.swing.Icon

@Suppress("unused")
object Icons {
  /**
   * Draws a lock mark over the main HDFS icon through RfsIcons, giving a scalable icon separate
   * from the plain one.
   */
  val HDFS_MAIN_LOCKED_ICON: ScalableIcon = RfsIcons.createLockInscribed(RfsIcons.HDFS_MAIN_ICON)
  val S3_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.AmazonS3
  val YANDEX_CLOUD_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.YandexCloud

  val ALIBABA_OSS_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.AlibabaOSS
  val S3_BUCKET_ICON: Icon = BigdatatoolsCommonIcons.StorageIcons.Bucket
  val EMR_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.AmazonEmr
  val SFTP_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.Sftp
  val GCS_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.Gcs
  val AZURE_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.Mbs
  val LINODE_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.Linode
  val MINIO_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.Minio
  val DO_SPACES_ICON: Icon = BigdatatoolsHdfsIcons.StorageIcons.DigitalOceanSpaces
}
