package com.jetbrains.bigdatatools.rfs.driver

/**
 * The message embeds the driver's toString, so it identifies which driver failed.
 */
class DriverConnectionBrokenException(val driver: Driver) : DriverException(
  "Connection is broken for driver $driver")
