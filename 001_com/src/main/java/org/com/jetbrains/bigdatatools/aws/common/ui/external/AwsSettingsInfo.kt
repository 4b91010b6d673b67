/*
 * Holds the chosen AWS authentication type with an optional profile name, access key and secret
 * key, each defaulting to null.
 */
package org.com.jetbrains.bigdatatools.aws.common.ui.external

import com.intellij.openapi.util.NlsSafe
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType

data class AwsSettingsInfo(val authenticationType: AuthenticationType,
                           @NlsSafe val profile: String? = null,
                           val accessKey: String? = null,
                           val secretKey: String? = null)
