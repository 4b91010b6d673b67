/*
 * Groups authentication failures under the specific connection exception branch, which never
 * reconnects automatically.
 */
package com.jetbrains.bigdatatools.common.connection.exception

abstract class BdtAuthenticationException : BdtSpecificConnectionException() {
}
