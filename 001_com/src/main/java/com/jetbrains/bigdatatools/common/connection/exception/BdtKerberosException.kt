/*
 * Reports a Kerberos failure whose description defaults to the cause's message, or to a fixed text
 * when that message is absent.
 */
package com.jetbrains.bigdatatools.common.connection.exception

class BdtKerberosException(cause: Throwable?,
                           override val shortDescription: String = cause?.message ?: "Kerberos Error",
                           override val additionalNotification: String) : BdtSpecificConnectionException(cause = cause)
