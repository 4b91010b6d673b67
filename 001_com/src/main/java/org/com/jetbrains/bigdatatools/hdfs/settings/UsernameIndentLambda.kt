/*
 * Lays out the kerberos options in a panel and stores the created row ranges on the customizer.
 */
package org.com.jetbrains.bigdatatools.hdfs.settings

import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.jetbrains.bigdatatools.common.ui.row
import kotlin.jvm.internal.Lambda
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

// Builds the kerberos block: the kinit/JAAS choice bound to a boolean and the rows for each choice.
internal class UsernameIndentLambda(
  private val customizer: HdfsJavaSettingsCustomizer,
) : Lambda<Unit>(1), Function1<Panel, Unit> {
  override fun invoke(p1: Panel) {
    // Picking the first radio writes true through UseKinitProperty, the second writes false; the
    // boxed Boolean class matches the boxed values given to each button.
    p1.buttonsGroup {
      row { radioButton(HdfsMessagesBundle.message("settings.hdfs.usekinit.label"), true) }
      row { radioButton(HdfsMessagesBundle.message("settings.hdfs.jaasfile.label"), false) }
    }.bind(UseKinitProperty(customizer).toMutableProperty(), Boolean::class.javaObjectType)

    customizer.kinitGroup = p1.rowsRange {
      row(customizer.kerberosTypeField)
      row(customizer.kerberosPrincipalField)
      row(customizer.keytabField)
    }

    customizer.kerberosRows = p1.rowsRange {
      row(customizer.jaasEntryField)
    }

    // The ticket-cache checkbox sits outside both stored ranges, and no field keeps its row.
    p1.row {
      cell(customizer.useKerberosTicketCache.component)
    }
  }
}
