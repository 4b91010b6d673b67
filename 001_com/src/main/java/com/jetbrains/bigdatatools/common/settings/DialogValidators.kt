/*
 * Adapts the top-level validator helpers: receiver forms of buildValidator and registerValidator,
 * not-empty checks for username and password fields, and a plain-function form of the number
 * check.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.InputValidatorEx
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.PasswordNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameNamedField
import com.jetbrains.bigdatatools.common.settings.fields.UsernameSecuredField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.text.JTextComponent

fun JComponent.buildValidator(getText: () -> String, validator: InputValidatorEx): Supplier<ValidationInfo?> =
  buildValidator(this, getText) { validator.getErrorText(it) }

fun DialogBuilder.registerValidator(validator: Supplier<ValidationInfo?>, component: JTextComponent): ComponentValidator =
  registerValidator(this, validator, component)

fun <D : ConnectionData> UsernameNamedField<D>.withNotEmptyValidator(uiDisposable: Disposable, name: String? = null): UsernameNamedField<D> =
  also { component.withValidator(uiDisposable) { notEmptyError(it, name) } }

fun <D : ConnectionData> UsernameSecuredField<D>.withNotEmptyValidator(uiDisposable: Disposable, name: String? = null): UsernameSecuredField<D> =
  also { component.withValidator(uiDisposable) { notEmptyError(it, name) } }

fun <D : ConnectionData> PasswordNamedField<D>.withNotEmptyValidator(uiDisposable: Disposable, name: String? = null): PasswordNamedField<D> =
  also { component.withValidator(uiDisposable) { notEmptyError(it, name) } }

/**
 * Plain-function form of the extension with the same name, given its own JVM name.
 */
@JvmName("withNumberValidatorOrEmptyOn")
fun <T : WrappedTextComponent<*, *>> withNumberValidatorOrEmpty(component: T, uiDisposable: Disposable): T =
  component.withNumberValidatorOrEmpty(uiDisposable)
