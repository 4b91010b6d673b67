/*
 * Azure node settings. first_on_demand and availability have no defaults, while spotBidMaxPrice
 * defaults to -1.0.
 */
package com.jetbrains.bigdatatools.databricks.model

import com.squareup.moshi.Json

data class AzureAttributes(
  @Json(name = "first_on_demand") val first_on_demand: Int,
  @Json(name = "availability") val availability: AzureAvailability,
  @Json(name = "spot_bid_max_price") val spotBidMaxPrice: Double = -1.0
)
