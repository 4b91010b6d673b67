package com.jetbrains.spark.submit.settings

import com.jetbrains.spark.submit.util.SparkMessagesBundle

/** The optional blocks of the Spark submit editor; RunConfigurationsSettings keeps which of them show. */
enum class RunConfigurationBlockType(val title: String) {
  DEPENDENCIES(SparkMessagesBundle.message("settings.block.dependencies")),
  DRIVER(SparkMessagesBundle.message("settings.block.driver")),
  EXECUTOR(SparkMessagesBundle.message("settings.block.executor")),
  KERBEROS(SparkMessagesBundle.message("settings.block.kerberos")),
  SHELL(SparkMessagesBundle.message("settings.block.shell")),
  ADVANCED(SparkMessagesBundle.message("settings.block.advanced")),
}
