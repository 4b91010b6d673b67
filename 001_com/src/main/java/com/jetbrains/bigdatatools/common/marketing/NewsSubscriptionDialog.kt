/*
 * Shows a modal dialog that collects an email address and three opt-in choices, then posts them in
 * the background. show builds the panel through getComponent, which fills the lateinit fields that
 * the validator and both send methods read. After OK, sendInfo runs sendForm and then sendConsents
 * on a pooled thread. While sending fails, sendInfo reschedules itself using a retry counter kept
 * in the object.
 */
package com.jetbrains.bigdatatools.common.marketing

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper.OK_EXIT_CODE
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.bigdatatools.common.settings.buildValidator
import com.jetbrains.bigdatatools.common.util.MessagesBundle.message
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.StringEntity
import org.apache.http.impl.client.HttpClientBuilder
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object NewsSubscriptionDialog {
  /**
   * Assigned only inside getComponent, so reading these fields before show has built the panel
   * throws.
   */
  private lateinit var newsletterCheckBox: JBCheckBox
  private lateinit var blogCheckBox: JBCheckBox
  private lateinit var feedbackCheckBox: JBCheckBox

  private lateinit var email: JBTextField

  private fun getComponent() = panel {
    row(message("news.subscription.dialog.text")) {
    }.bottomGap(BottomGap.SMALL)
    row {
      newsletterCheckBox = checkBox(message("news.subscription.dialog.tips.checkbox")).apply {
        component.isSelected = true
      }.component
    }
    row {
      blogCheckBox = checkBox(message("news.subscription.dialog.blog.checkbox")).apply {
        component.isSelected = true
      }.component
    }
    row {
      feedbackCheckBox = checkBox(message("news.subscription.dialog.feedback.checkbox")).apply {
        component.isSelected = true
      }.component
    }.bottomGap(BottomGap.SMALL)
    panel {
      row(message("news.subscription.dialog.email")) {
        email = textField().align(AlignX.FILL).component
      }
    }
    row {
      comment(message("news.subscription.dialog.comment"))
    }
  }

  fun isEmail(str: String): Boolean {
    if (str.isBlank())
      return false
    val p = Pattern.compile("^(.+)@(.+)$")
    val m = p.matcher(str)
    return m.matches()
  }

  fun show() {
    val dialog = DialogBuilder()
    dialog.addCancelAction()
    dialog.setCenterPanel(getComponent())
    dialog.setTitle(message("news.subscription.dialog.title"))
    dialog.setPreferredFocusComponent(email)
    dialog.addOkAction().apply {
      text = message("news.subscription.dialog.action")
    }

    // This uses the same isEmail test as the OK operation, so the error shown and the refusal to
    // close always agree.
    val validator = email.buildValidator({ email.text }) { text ->
      if (isEmail(text) == false) {
        return@buildValidator message("news.subscription.dialog.email.invalid")
      }
      null
    }

    val emailValidator = ComponentValidator(dialog).withValidator(validator).installOn(email)

    // The dialog closes with OK only for a valid address. Otherwise the error appears at once, and
    // the document listener re-checks it as the user types.
    dialog.setOkOperation {
      if (isEmail(email.text)) {
        dialog.dialogWrapper.close(OK_EXIT_CODE)
      }
      else {
        emailValidator.revalidate()
        emailValidator.andRegisterOnDocumentListener(email)
      }
    }
    // showAndGet is true only for OK_EXIT_CODE, so cancelling sends nothing.
    if (dialog.showAndGet())
      sendInfo()
  }

  private fun sendForm(): Boolean {
    // Escape the user input so it cannot break out of the JSON string
    val escapedEmail = email.text.replace("\\", "\\\\").replace("\"", "\\\"")
    val json = StringBuilder().apply {
      append("{")
      append("\"formid\":5645,")
      append("\"email\":\"${escapedEmail}\",")
      append("\"privacyConsent\": true,")
      append("\"bigDataToolsNewsletter\": ${newsletterCheckBox.isSelected},")
      append("\"bigDataToolsEvaluation\": ${blogCheckBox.isSelected},")
      append("\"surveyPanel\": ${feedbackCheckBox.isSelected}")
      append("}")
    }

    val client = HttpClientBuilder.create().build()
    val post = HttpPost("https://forms-service.example/marketo").apply {
      addHeader("content-type", "application/json")
      entity = StringEntity(json.toString(), Charsets.UTF_8)
    }

    // use closes the response and the client even if execute throws, and any status other than 200
    // counts as failure.
    return client.use {
      val response = it.execute(post)
      response.use { r -> r.statusLine.statusCode == 200 }
    }
  }

  private fun sendConsents(): Boolean {
    // privacy is always requested, and each checked box adds one more type. The address is
    // URL-encoded, so a+b@c goes out as a%2Bb%40c.
    val url = StringBuilder("https://account.example/services/acceptAgreement?email=${URLEncoder.encode(email.text, "UTF-8")}&type=privacy").apply {
      if (newsletterCheckBox.isSelected)
        append("&type=mkt.newsletter.common")
      if (blogCheckBox.isSelected)
        append("&type=mkt.newsletter.nurturing")
      if (feedbackCheckBox.isSelected)
        append("&type=mkt.survey.panel")
    }

    val client = HttpClientBuilder.create().build()
    val post = HttpPost(url.toString())

    return client.use {
      val response = it.execute(post)
      response.use { r -> r.statusLine.statusCode == 200 }
    }
  }

  private var failSendCount = 0

  private fun sendInfo() {
    if (email.text.isEmpty() or email.text.isBlank())
      return
    ApplicationManager.getApplication().executeOnPooledThread {
      var successfullySent = false
      try {
        successfullySent = sendForm()
        // && skips sendConsents when the form post failed, and an exception from either call
        // leaves the result false.
        successfullySent = successfullySent && sendConsents()
      }
      catch (e: Exception) {
        successfullySent = false
      }
      // Retry a few times with a growing delay
      if (!successfullySent && failSendCount <= 3) {
        failSendCount++
        val reSendDelay = when (failSendCount) {
          1 -> 10L
          2 -> 60L
          else -> 180L
        }
        // Each retry rereads the text field and check boxes as they are at that moment.
        AppExecutorUtil.getAppScheduledExecutorService().schedule({
                                                                    sendInfo()
                                                                  }, reSendDelay, TimeUnit.SECONDS)
      }
      else {
        // Reached on success and when retries run out, so a later failure starts again from 10
        // seconds.
        failSendCount = 0
      }
    }
  }
}
