/*
 * Configuration error raised when an S3 connection lacks an access key, with a localized bundle
 * message.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class S3MissingCredentialsException : BdtConfigurationException(HdfsMessagesBundle.message("connection.error.s3.access.key.is.not.found"))
