/*
 * Lays out the SSL section inside an indented panel, from top to bottom: the hostname-validation
 * row, then the truststore location and password rows, then the use-keystore row, and finally a
 * range of keystore rows. Small gaps set the truststore pair apart from the rows above and below
 * it.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.jetbrains.bigdatatools.kafka.util.KafkaMessagesBundle

class ImplicitSettingsIndent(private val settings: KafkaBrokerSettings) : (Panel) -> Unit {
  override fun invoke(indent: Panel) {
    val truststoreRow = indent.row(null, SslHostnameValidationRow(settings))
    truststoreRow.bottomGap(BottomGap.SMALL)

    indent.row(KafkaMessagesBundle.message("kafka.truststore.location"), SslTruststoreLocationRow(settings))
    indent.row(KafkaMessagesBundle.message("kafka.truststore.password"), SslTruststorePasswordRow(settings))
      .bottomGap(BottomGap.SMALL)

    val truststoreExtraRow = indent.row(null, SslUseKeystoreRow(settings))
    truststoreExtraRow.topGap(TopGap.SMALL)

    // Stores the returned rows range on settings as sslKeystoreGroup, replacing any earlier group
    // each time this runs.
    settings.sslKeystoreGroup = indent.rowsRange(KeystoreRows(settings))
  }
}
