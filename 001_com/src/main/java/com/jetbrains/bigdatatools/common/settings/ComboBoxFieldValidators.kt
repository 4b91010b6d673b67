package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.settings.fields.NullableComboBoxField
import java.util.function.Supplier

/**
 * Checks the selected item's text ("" when nothing is selected) on every selection change; a non-null result is the
 * error shown.
 */
fun <T : NullableComboBoxField<*, *>> T.withValidator(uiDisposable: Disposable, validate: ValidationScope.(String) -> String?): T =
  also { field ->
    val validator = ComponentValidator(uiDisposable).withValidator(Supplier {
      ValidationScope().validate(field.component.selectedItem?.toString() ?: "")?.let { ValidationInfo(it, field.component) }
    }).installOn(field.component)
    field.component.addItemListener { validator.revalidate() }
  }
