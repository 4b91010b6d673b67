/*
 * Turns a text getter and a check into a supplier of ValidationInfo for IntelliJ's
 * ComponentValidator, and reports document edits to a HostAndPortChangeListener. The check is
 * either a function or an InputValidatorEx. Either way, the supplier returns null for valid text
 * and otherwise an error tied to the given component. registerValidator runs that supplier on
 * every document change and on focus validation.
 */
package com.jetbrains.bigdatatools.settings.defaultui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.DocumentAdapter
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.text.JTextComponent

fun buildValidator(component: JComponent, getText: () -> String, validate: (String) -> String?)
    : Supplier<ValidationInfo?> = Supplier<ValidationInfo?> {
    // A null result skips the let, so valid text yields null; for example, nonEmptyValidatorFun on
    // "" gives "Value cannot be empty" on component.
    validate(getText())?.let { ValidationInfo(it, component) }
}

fun buildValidator(component: JComponent, getText: () -> String, validator: InputValidatorEx?)
    : Supplier<ValidationInfo?> = Supplier<ValidationInfo?> {
    // A null validator and a null getErrorText result both mean the text is accepted.
    validator?.getErrorText(getText())?.let { ValidationInfo(it, component) }
}

fun registerValidator(uiDisposable: Disposable, validator: Supplier<ValidationInfo?>, component: JTextComponent): ComponentValidator {
    // One supplier serves both edit-time and focus checks, and the validator lives until
    // uiDisposable is disposed.
    return ComponentValidator(uiDisposable).withValidator(validator)
        .withFocusValidator(validator)
        .andRegisterOnDocumentListener(component)
        .installOn(component)
}

// Returns an error text for an empty value, null otherwise
val nonEmptyValidatorFun: (String) -> String? = { if (it.isEmpty()) "Value cannot be empty" else null }

// Accepts any value
val validateAllFun: (String) -> String? = { null }

fun registerOnTextComponent(textComponent: JTextComponent, listener: HostAndPortChangeListener) {
    textComponent.document.addDocumentListener(object : DocumentAdapter() {
        override fun textChanged(e: DocumentEvent) {
            // Fires on every insert, remove or attribute change; the listener gets no text and
            // must read fields itself.
            listener.onChange()
        }
    })
}
