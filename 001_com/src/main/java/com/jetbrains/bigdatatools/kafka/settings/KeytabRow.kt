/*
 * Fills a row with a keytab path field and browse button that spans the row width; each edit
 * triggers a properties update.
 */
package com.jetbrains.bigdatatools.kafka.settings

import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.bigdatatools.common.util.MessagesBundle

internal class KeytabRow(private val settings: KafkaBrokerSettings) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val project = settings.project
    // The message is used as the title of the file chooser dialog.
    val keytabTextFieldWithBrowseButton = row.textFieldWithBrowseButton(MessagesBundle.message("kerberos.connection.settings.keytab.select.dialog.title"),
                                                                       project)
      .align(AlignX.FILL)
      .onChanged(KeytabChangedListener(settings))

    // Stored on the settings so that the keytab path can be read outside this row.
    settings.saslKeytab = keytabTextFieldWithBrowseButton
  }
}
