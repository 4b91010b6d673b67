/*
 * Wraps an optional label and sets its text, showing the bundle's undefined-path message for null;
 * it does nothing while myJBLabel is unset.
 */
package org.jetbrains.hdfsplugin.hdfs.settings

import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBLabel
import org.jetbrains.hdfsplugin.utils.HdfsMessagesBundle

class JBLabelWrapper {
  var myJBLabel: JBLabel? = null

  fun setText(@NlsContexts.Label text: String?) = myJBLabel?.let {
    it.text = text ?: HdfsMessagesBundle.message("settings.undefined.path")
  }
}
