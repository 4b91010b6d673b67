/*
 * Builds a storage driver from saved connection settings, with one factory method per backend.
 * Each method copies fields from its connection data, normalizes the root path as that backend
 * needs, and passes an error handler chosen by the `safe` flag. The S3-style backends and SFTP do
 * not hand the driver their stored credentials; they copy the secret into a new password-safe
 * entry and pass that entry instead. The Linode and DigitalOcean methods return null when the
 * configured endpoint matches no known region.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.project.Project
import com.jetbrains.bigdatatools.rfs.driver.Driver
import com.jetbrains.bigdatatools.rfs.util.DriverUtil
import com.jetbrains.bigdatatools.rfs.util.withSlash
import org.jetbrains.hdfsplugin.hdfs.drivers.azure.AzureDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.gcs.GCSDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.DigitalOceanSpacesDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.LinodeDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.MinioDriver
import org.jetbrains.hdfsplugin.hdfs.drivers.s3.S3Driver
import org.jetbrains.hdfsplugin.hdfs.settings.AzureConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.DigitalOceanSpacesConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.GCSConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsJavaConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.LinodeConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.MinioConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData.Companion.BasicCredentialsS3AuthenticationData
import org.jetbrains.hdfsplugin.hdfs.settings.S3CompatibleConnectionData.Companion.S3AuthenticationData
import org.jetbrains.hdfsplugin.hdfs.settings.S3ConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.SftpConnectionData

object DriverCreator {

  fun createHdfsDriver(connectionData: HdfsJavaConnectionData, project: Project?, safe: Boolean): Driver {
    // Make the plugin class loader the context class loader of the current thread
    val thread = Thread.currentThread()
    // Any class later loaded through this thread's context loader then resolves from the plugin's
    // loader. The change stays on the thread after this method returns.
    thread.setContextClassLoader(DriverCreator::class.java.classLoader)

    return HadoopFsDriver(
      CreateHdfsDriverLambda(connectionData),
      connectionData.rootPath,
      connectionData.name,
      connectionData.innerId,
      errorHandler = DriverUtil.errorHandler(safe),
      project = project,
      tunnelData = connectionData.tunnelData
    )
  }

  fun createS3Driver(connectionData: S3ConnectionData, safe: Boolean): Driver {
    // This is null unless the connection uses basic credentials. The driver receives a copied
    // entry, not the original one.
    val credAttrs = getCredentials(connectionData.primaryAuthentication)

    val rootPath = emptyOrWithSlash(connectionData.rootPath)
    // With a custom endpoint, both the region and the endpoint come from the custom fields.
    // Otherwise the endpoint is null and only the standard region is used.
    val region = if (connectionData.useCustomEndpoint) connectionData.customRegion else connectionData.region
    val customEndpoint = if (connectionData.useCustomEndpoint) connectionData.customEndpoint else null

    // The bucket name is trimmed here. None of the other S3-style factories trims it.
    return S3Driver(credAttrs, region, customEndpoint, connectionData.bucketName.trim(), rootPath,
                    connectionData.name, connectionData.innerId, DriverUtil.errorHandler(safe), connectionData.proxy)
  }

  fun createSftpDriver(connectionData: SftpConnectionData, safe: Boolean): Driver {
    // Each call stores two new password-safe entries, one for the password and one for the key
    // passphrase.
    val credAttrs = cloneCredentials(connectionData.credentialAttributes)
    val passPhraseCredAttrs = cloneCredentials(connectionData.passphraseCredentialAttributes)
    val remoteCredentials = SftpDriver.remoteCredentials(credAttrs, passPhraseCredAttrs, connectionData.uri,
                                                         connectionData.privateKeyPath)
    // A blank root falls back to ".", the current directory on the remote side.
    val rootPath = if (connectionData.rootPath.isBlank()) "." else connectionData.rootPath

    return SftpDriver(remoteCredentials, connectionData.name, connectionData.innerId, rootPath, DriverUtil.errorHandler(safe))
  }

  /**
   * Reads the secret stored under `attributes` and writes it under a new service name. That name
   * is "driverWrapper_" followed by the original service name and the current time in
   * milliseconds, so repeated calls normally get distinct entries.
   */
  private fun cloneCredentials(attributes: CredentialAttributes): CredentialAttributes {
    val credentials = PasswordSafe.instance.get(attributes)
    val newAttr = CredentialAttributes("driverWrapper_${attributes.serviceName}${System.currentTimeMillis()}")
    PasswordSafe.instance.set(newAttr, credentials)
    return newAttr
  }

  /**
   * An empty root stays empty, so `withSlash` is never applied to "". Any non-empty root goes
   * through `withSlash`.
   */
  private fun emptyOrWithSlash(rootPath: String): String {
    return if (rootPath.isEmpty()) rootPath else rootPath.withSlash()
  }

  /**
   * The JSON key location is passed only for a non-public bucket with a non-empty location.
   * Otherwise the driver gets null.
   */
  fun createGCSDriver(gcsConnectionData: GCSConnectionData, safe: Boolean): GCSDriver {
    return GCSDriver(gcsConnectionData.innerId,
                     gcsConnectionData.bucket,
                     if (!gcsConnectionData.isPublic && gcsConnectionData.jsonLocation.length > 0) gcsConnectionData.jsonLocation else null,
                     gcsConnectionData.baseDir,
                     DriverUtil.errorHandler(safe),
                     gcsConnectionData.name)
  }

  /**
   * Azure passes its auth provider straight through, with no credential copying.
   */
  fun createAzureDriver(connectionData: AzureConnectionData, safe: Boolean): Driver {
    return AzureDriver(connectionData.innerId, connectionData.container,
                       connectionData.baseDir, connectionData.authProvider,
                       DriverUtil.errorHandler(safe), connectionData.name, connectionData.endpoint)
  }

  fun createMinioDriver(minioConnectionData: MinioConnectionData, safe: Boolean): MinioDriver {
    return MinioDriver(
      getCredentials(minioConnectionData.primaryAuthentication),
      minioConnectionData.endpoint,
      minioConnectionData.bucketName,
      emptyOrWithSlash(minioConnectionData.rootPath),
      minioConnectionData.name,
      minioConnectionData.innerId,
      DriverUtil.errorHandler(safe)
    )
  }

  fun createLinodeDriver(linodeConnectionData: LinodeConnectionData, safe: Boolean): Driver? {
    // A blank endpoint selects the default region. Any other value is looked up as a key in
    // `regions`.
    val region = linodeConnectionData.run {
      if (endpoint.isBlank()) LinodeConnectionData.defaultRegion else LinodeConnectionData.regions[endpoint]
    }
    // An endpoint with no entry in `regions` yields null, so callers must handle a missing driver.
    if (region == null) return null
    return LinodeDriver(
      getCredentials(linodeConnectionData.primaryAuthentication),
      region,
      linodeConnectionData.bucketName,
      emptyOrWithSlash(linodeConnectionData.rootPath),
      linodeConnectionData.name,
      linodeConnectionData.innerId,
      DriverUtil.errorHandler(safe)
    )
  }

  fun createDigitalOceanSpacesDriver(digitalOceanSpacesConnectionData: DigitalOceanSpacesConnectionData, safe: Boolean): Driver? {
    val region = digitalOceanSpacesConnectionData.run {
      if (endpoint.isBlank()) DigitalOceanSpacesConnectionData.defaultRegion else DigitalOceanSpacesConnectionData.regions[endpoint]
    }

    if (region == null) return null
    // The driver receives both the signing region derived from `region` and `region` itself.
    val signingRegion = DigitalOceanSpacesConnectionData.geSigningRegion(region)
    return DigitalOceanSpacesDriver(
      getCredentials(digitalOceanSpacesConnectionData.primaryAuthentication),
      signingRegion,
      region,
      digitalOceanSpacesConnectionData.bucketName,
      emptyOrWithSlash(digitalOceanSpacesConnectionData.rootPath),
      digitalOceanSpacesConnectionData.name,
      digitalOceanSpacesConnectionData.innerId,
      DriverUtil.errorHandler(safe)
    )
  }

  private fun getCredentials(authentication: S3AuthenticationData): CredentialAttributes? {
    // Any authentication type other than basic credentials gives the driver null credentials.
    if (authentication !is BasicCredentialsS3AuthenticationData) return null
    return cloneCredentials(authentication.credentialAttributes())
  }
}
