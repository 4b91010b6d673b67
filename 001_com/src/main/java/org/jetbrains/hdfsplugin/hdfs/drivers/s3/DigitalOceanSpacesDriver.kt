/*
 * Defines the DigitalOcean Spaces flavour of the S3 driver. Every connection setting, including
 * the signing region, goes straight to S3Driver unchanged. Only the icon and the type identifier
 * are overridden, and both read the companion values.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.intellij.credentialStore.CredentialAttributes
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

class DigitalOceanSpacesDriver(keyAuthenticationAttributes: CredentialAttributes?,
                               signingRegion: String,
                               endpoint: String,
                               bucketName: String,
                               baseDir: String,
                               outerName: String,
                               id: String,
                               errorHandler: DriverErrorHandler)
  : S3Driver(keyAuthenticationAttributes, signingRegion, endpoint, bucketName, baseDir,
             outerName, id, errorHandler) {
  override val icon: Icon = driverIcon

  override val driverType: String = driverTypeId

  /**
   * These companion values can be read without building a driver. The instance properties above
   * simply return them, so an instance and the class always agree.
   */
  companion object {
    val driverIcon: Icon = Icons.DO_SPACES_ICON
    const val driverTypeId = "do_spaces"
  }
}
