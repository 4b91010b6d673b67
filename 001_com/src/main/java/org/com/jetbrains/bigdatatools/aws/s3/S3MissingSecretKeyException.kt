/*
 * Configuration error raised when an S3 connection lacks a secret key, with a localized bundle
 * message.
 */
package org.com.jetbrains.bigdatatools.aws.s3

import com.jetbrains.bigdatatools.common.connection.exception.BdtConfigurationException
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class S3MissingSecretKeyException : BdtConfigurationException(HdfsMessagesBundle.message("connection.error.s3.secret.key.is.not.found"))
