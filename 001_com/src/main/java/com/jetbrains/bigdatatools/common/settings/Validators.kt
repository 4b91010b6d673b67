/*
 * Builds ComponentValidator-based checks for settings text fields. A check is a lambda with a
 * ValidationScope receiver that returns error text or null. withValidator wraps the check in a
 * Supplier, runs it on each edit and on focus loss, and ties it to uiDisposable. An error wins
 * over an info hint, which shows as a warning. The ready-made checks for not-empty, port, number,
 * proxy host and file are built on internal functions that return a message or null.
 */
package com.jetbrains.bigdatatools.common.settings

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.bigdatatools.common.connection.ProxyEnableType
import com.jetbrains.bigdatatools.common.settings.connections.ConnectionData
import com.jetbrains.bigdatatools.common.settings.fields.ComboBoxField
import com.jetbrains.bigdatatools.common.settings.fields.WrappedTextComponent
import com.jetbrains.bigdatatools.common.util.BdtUrlUtils
import com.jetbrains.bigdatatools.common.util.MessagesBundle
import java.io.File
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.text.JTextComponent

fun buildValidator(component: JComponent, getText: () -> String, validate: (String) -> String?): Supplier<ValidationInfo?> =
  Supplier { validate(getText())?.let { ValidationInfo(it, component) } }

fun registerValidator(uiDisposable: Disposable, validator: Supplier<ValidationInfo?>, component: JTextComponent): ComponentValidator =
  ComponentValidator(uiDisposable).withValidator(validator)
    .withFocusValidator(validator)
    .andRegisterOnDocumentListener(component)
    .installOn(component)

/**
 * Null when no validator is installed on the component.
 */
fun getValidator(component: JComponent): ComponentValidator? = ComponentValidator.getInstance(component).orElse(null)

val JComponent.validationInfo: ValidationInfo?
  get() = getValidator(this)?.validationInfo

/**
 * What a validator can add beside its error text: a hint that shows as a warning and does not fail the check.
 */
class ValidationScope {
  /**
   * Set by addInfo during a single run; each run uses a fresh scope, so an old hint does not
   * linger.
   */
  internal var info: String? = null

  /**
   * Returns null so that `return addInfo("x")` passes the check while the warning "x" is shown.
   */
  fun addInfo(message: String): String? {
    info = message
    return null
  }

  /**
   * Empty text passes without running check; text made only of whitespace is not empty, so check
   * runs.
   */
  fun String.whenNotEmpty(check: () -> String?): String? = if (isEmpty()) null else check()

  fun String.trimIfRemote(): String = trim()

  /**
   * Text made only of whitespace counts as empty.
   */
  fun String.notBlank(): String? = notEmptyError(this, null)
}

fun JTextComponent.withValidator(uiDisposable: Disposable, validate: ValidationScope.(String) -> String?): ComponentValidator =
  registerValidator(uiDisposable, Supplier {
    val scope = ValidationScope()
    // The info hint is shown only when validate returned no error.
    scope.validate(text)?.let { ValidationInfo(it, this) } ?: scope.info?.let { ValidationInfo(it, this).asWarning() }
  }, this)

fun <T : WrappedTextComponent<*, *>> T.withValidator(uiDisposable: Disposable, validate: ValidationScope.(String) -> String?): T = also {
  it.textComponent.withValidator(uiDisposable, validate)
}

/**
 * Without its own JVM name, this function would clash with the extension of the same name above,
 * since both compile to the same static signature.
 */
@JvmName("withValidatorOn")
fun <T : WrappedTextComponent<*, *>> withValidator(component: T, uiDisposable: Disposable, validate: ValidationScope.(String) -> String?): T =
  component.withValidator(uiDisposable, validate)

fun <T : WrappedTextComponent<*, *>> T.withNotEmptyValidator(uiDisposable: Disposable, name: String? = null): T =
  withValidator(uiDisposable) { notEmptyError(it, name) }

fun <T : WrappedTextComponent<*, *>> T.withPortValidator(uiDisposable: Disposable): T =
  withValidator(uiDisposable) { portError(it) }

fun <T : WrappedTextComponent<*, *>> T.withNumberValidatorOrEmpty(uiDisposable: Disposable): T =
  withValidator(uiDisposable) { numberOrEmptyError(it) }

fun <D : ConnectionData, T : WrappedTextComponent<D, *>> T.withProxyHostValidator(uiDisposable: Disposable,
                                                                                   proxyEnableComboBox: ComboBoxField<D, ProxyEnableType>): T =
  withValidator(uiDisposable) {
    // The check applies only in CUSTOM mode, and the combo box's value is read when the check
    // runs. An empty host is reported before the URL format is checked.
    if (proxyEnableComboBox.value != ProxyEnableType.CUSTOM) null
    else notEmptyError(it, null) ?: if (!BdtUrlUtils.isValidUrl(it)) MessagesBundle.message("proxy.host.format.error") else null
  }

fun <T : WrappedTextComponent<*, *>> T.withEmptyOrFileExistValidator(uiDisposable: Disposable, directory: Boolean): T =
  withValidator(uiDisposable) { emptyOrFileExistError(it, directory) }

/**
 * Text made only of whitespace fails; a name, when given, picks the named message.
 */
internal fun notEmptyError(text: String, name: String?): String? = when {
  text.isNotBlank() -> null
  name == null -> MessagesBundle.message("validator.notEmpty")
  else -> MessagesBundle.message("validator.notEmptyNamed", name)
}

internal fun portError(text: String): String? =
  if (text.trim().toIntOrNull()?.let { it in 0..65535 } == true) null else MessagesBundle.message("validator.port")

internal fun numberOrEmptyError(text: String): String? =
  if (text.isBlank() || text.trim().toLongOrNull() != null) null else MessagesBundle.message("validator.number")

internal fun emptyOrFileExistError(text: String, directory: Boolean): String? {
  if (text.isBlank()) return null
  // A relative path is resolved against the process's working directory.
  val file = File(text.trim())
  return when {
    !file.exists() -> MessagesBundle.message("validator.file.not.exist", text.trim())
    // When directory is false, any existing file or directory passes.
    directory && !file.isDirectory -> MessagesBundle.message("validator.not.directory", text.trim())
    else -> null
  }
}
