/*
 * Driver exception whose message embeds the broken driver's string form.
 */
package com.jetbrains.bigdatatools.rfs.driver

import com.jetbrains.bigdatatools.common.rfs.driver.Driver

class DriverConnectionBrokenException(val driver: Driver) : DriverException(
  "Connection is broken for driver $driver")
