/*
 * Builds the authentication-type combo box for an AWS-compatible connection settings form. The
 * field is bound to the connection data's activeAuthenticationType property, keeps
 * AuthenticationType ids as its items and shows each id's title.
 */
package org.com.jetbrains.bigdatatools.aws.s3.ui

import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import org.com.jetbrains.bigdatatools.aws.common.connection.auth.AuthenticationType
import org.com.jetbrains.bigdatatools.aws.common.settings.AwsCompatibleConnectionData
import org.jetbrains.hdfsplugin.hdfs.settings.HdfsSettingsConst
import kotlin.reflect.KMutableProperty1

@Suppress("UNCHECKED_CAST")
object S3CompatibleComponents {
  /**
   * The out-projected return type lets callers use the field with any AwsCompatibleConnectionData
   * subtype.
   */
  fun getAuthTypeComponent(connectionData: AwsCompatibleConnectionData,
                           authTypes: Array<AuthenticationType>): ComboBoxField<out AwsCompatibleConnectionData, String> {
    // The combo holds id strings rather than enum values, so the bound property stores an id, and
    // the order of authTypes sets the item order.
    val authTypesData = authTypes.map { it.id }.toTypedArray()

    return ComboBoxField(
      AwsCompatibleConnectionData::activeAuthenticationType,
      HdfsSettingsConst.S3_AUTH_TYPE, connectionData, authTypesData, {
                                                                       // Only the DEFAULT, KEY_PAIR,
                                                                       // PROFILE_FROM_CREDENTIALS_FILE and ANON ids map to
                                                                       // titles, so any other id in authTypes is drawn with
                                                                       // an empty label.
                                                                       when (it) {
                                                                         AuthenticationType.DEFAULT.id -> AuthenticationType.DEFAULT.title
                                                                         AuthenticationType.KEY_PAIR.id -> AuthenticationType.KEY_PAIR.title
                                                                         AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.id -> AuthenticationType.PROFILE_FROM_CREDENTIALS_FILE.title
                                                                         AuthenticationType.ANON.id -> AuthenticationType.ANON.title
                                                                         else -> ""
                                                                       }
                                                                     }).apply {
      component.minLength = Int.MAX_VALUE
    }
  }

}
