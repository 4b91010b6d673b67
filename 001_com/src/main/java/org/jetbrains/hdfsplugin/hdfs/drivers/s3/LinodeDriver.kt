/*
 * Defines the Linode variant of the S3 driver. It takes no region argument and always passes the
 * fixed signing region us-east-1 to S3Driver. Every other argument is forwarded unchanged.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.intellij.credentialStore.CredentialAttributes
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

class LinodeDriver(keyAuthenticationAttributes: CredentialAttributes?,
                   endpoint: String,
                   bucketName: String,
                   baseDir: String,
                   outerName: String,
                   id: String,
                   errorHandler: DriverErrorHandler)
  : S3Driver(keyAuthenticationAttributes, "us-east-1", endpoint,
             bucketName, baseDir, outerName, id, errorHandler) {
  override val icon: Icon = driverIcon

  override val driverType: String = driverTypeId

  /**
   * The icon and type id live here so they can be used without an instance.
   */
  companion object {
    val driverIcon: Icon = Icons.LINODE_ICON
    const val driverTypeId = "linode"
  }
}
