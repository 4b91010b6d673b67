/*
 * Enumerates two EBS volume kinds: general-purpose SSD and throughput-optimized HDD.
 */
package com.jetbrains.bigdatatools.databricks.model

enum class EbsVolumeType {
  GENERAL_PURPOSE_SSD,
  THROUGHPUT_OPTIMIZED_HDD;
}
