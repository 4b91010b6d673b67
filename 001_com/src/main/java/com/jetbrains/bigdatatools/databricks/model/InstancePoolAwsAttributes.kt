package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

/**
 * Attributes set during Aws instance pool creation which are related to Amazon Web Services.
 */
data class InstancePoolAwsAttributes(
  @Json(name = "availability")
  val availability: AwsAvailability = AwsAvailability.ON_DEMAND,

  @Json(name = "zone_id")
  val zone_id: String = "",

  @Json(name = "spot_bid_price_percent")
  val spot_bid_price_percent: Int = -1)
