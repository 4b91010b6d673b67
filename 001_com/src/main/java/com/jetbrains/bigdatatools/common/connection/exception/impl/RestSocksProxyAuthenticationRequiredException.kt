/*
 * Signals that a SOCKS proxy asked for authentication, and keeps the socket error.
 */
package com.jetbrains.bigdatatools.common.connection.exception.impl

import java.net.SocketException

class RestSocksProxyAuthenticationRequiredException(origin: SocketException) : RestException(origin)
