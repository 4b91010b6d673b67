/*
 * Binds the generic object data model to EnvironmentGroup rows by passing their class.
 */
package com.jetbrains.spark.monitoring.models

import com.jetbrains.bigdatatools.common.monitoring.data.model.ObjectDataModel
import com.jetbrains.spark.monitoring.data.EnvironmentGroup

class EnvironmentModel : ObjectDataModel<EnvironmentGroup>(EnvironmentGroup::class) {
}
