/*
 * Contract for a bucket dialog that shows and creates in a single call, returning nothing.
 */
package com.jetbrains.bigdatatools.common.rfs.driver

interface CreateBucketDialog {
  fun showAndCreate()
}
