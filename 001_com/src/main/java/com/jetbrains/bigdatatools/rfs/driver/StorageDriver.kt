package com.jetbrains.bigdatatools.rfs.driver

/**
 * Main driver interface.
 */
interface StorageDriver {

}
