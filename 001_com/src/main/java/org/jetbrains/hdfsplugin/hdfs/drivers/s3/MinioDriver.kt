/*
 * Adapts the S3 driver to a MinIO server at a user-supplied endpoint. The region is pinned to
 * us-east-1, and the optional createBucket flag goes straight to S3Driver. clientBuilder replaces
 * the base builder with its own. That builder signs requests with signature v4, uses path-style
 * addressing and forces global bucket access. The icon and type id come from the companion, as in
 * the other S3 variants.
 */
package org.jetbrains.hdfsplugin.hdfs.drivers.s3

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSStaticCredentialsProvider
import com.amazonaws.client.builder.AwsClientBuilder
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.AmazonS3ClientBuilder
import com.intellij.credentialStore.CredentialAttributes
import com.jetbrains.bigdatatools.rfs.driver.DriverErrorHandler
import org.jetbrains.hdfsplugin.icons.Icons
import javax.swing.Icon

class MinioDriver(keyAuthenticationAttributes: CredentialAttributes?,
                  customEndpoint: String?,
                  bucketName: String,
                  baseDir: String,
                  outerName: String,
                  id: String,
                  errorHandler: DriverErrorHandler,
                  createBucket: Boolean = false)
  : S3Driver(keyAuthenticationAttributes, Regions.US_EAST_1.getName(), customEndpoint, bucketName, baseDir,
             outerName, id, errorHandler, createBucket = createBucket) {

  /**
   * The driver reports that a file and a directory with the same name cannot coexist in this
   * store.
   */
  override fun allowSameNamedFilesAndDirectories() = false

  override fun clientBuilder(credentialsProvider: AWSStaticCredentialsProvider?): AmazonS3ClientBuilder {
    val credentials = staticCredentialsProvider()
    val clientConfiguration = ClientConfiguration()
    // Sign requests with AWS signature v4.
    clientConfiguration.signerOverride = "AWSS3V4SignerType"

    // Path-style access puts the bucket in the URL path (endpoint/bucket/key) rather than in the
    // host name. This lets every request go to the one server address. The endpoint configuration
    // pairs customEndpoint with the pinned region.
    return AmazonS3Client.builder()
      .withEndpointConfiguration(AwsClientBuilder.EndpointConfiguration(customEndpoint, region))
      .withPathStyleAccessEnabled(true)
      .withClientConfiguration(clientConfiguration)
      .withCredentials(credentials)
      .withForceGlobalBucketAccessEnabled(true)
  }

  override val driverType: String = driverTypeId

  override val icon: Icon = driverIcon

  companion object {
    val driverIcon: Icon = Icons.MINIO_ICON
    const val driverTypeId = "minio"
  }
}
