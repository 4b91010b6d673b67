/*
 * Shows a login page in an embedded browser dialog and collects the browser's cookies when the
 * dialog is closed. showAndWaitCookies calls show with callbacks that set shared local variables
 * and clear a waiting flag. It then polls that flag. The close action of the dialog gathers
 * cookies through OAuth2CefCookieVisitor and reports them as a success.
 */
package com.jetbrains.bigdatatools.common.connection.oauth

import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JCEFHtmlPanel
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.handler.CefResourceRequestHandler
import org.cef.misc.BoolRef
import org.cef.network.CefCookie
import org.cef.network.CefRequest

object OAuth2 {

  /**
   * Polls once a second until a callback runs. With no success result it throws, using the failure
   * message, which may be null. An empty cookie list becomes null.
   */
  fun showAndWaitCookies(uri: String): List<CefCookie>? {
    val isWaiting: AtomicBoolean = AtomicBoolean(true)
    var success: OAuth2SuccessResult? = null
    var fail: OAuth2FailResult? = null

    show(uri,
         onSuccess = {
           success = it
           isWaiting.set(false)
         }, onFail = {
           fail = it
           isWaiting.set(false)
         })

    while (isWaiting.get()) {
      Thread.sleep(1000)
    }
    val successRes = success
    if (successRes == null) {
      throw Exception(fail?.errorMessage)
    }
    return successRes.cookies.let { if (it.isEmpty()) null else it }
  }

  fun show(url: String, onSuccess: (OAuth2SuccessResult) -> Unit, onFail: (OAuth2FailResult) -> Unit) {
    val dialogBuilder = DialogBuilder()
    val cefPanel = JCEFHtmlPanel(url)
    // The browser panel is disposed together with the dialog.
    Disposer.register(dialogBuilder, cefPanel)

    val stopOnNext = AtomicBoolean(false)
    cefPanel.jbCefClient.addRequestHandler(object : CefRequestHandlerAdapter() {
      override fun getResourceRequestHandler(browser: CefBrowser,
                                             frame: CefFrame,
                                             request: CefRequest,
                                             isNavigation: Boolean,
                                             isDownload: Boolean,
                                             requestInitiator: String?,
                                             disableDefaultHandling: BoolRef?): CefResourceRequestHandler? {
        val requestUrl = request.url
        if (requestUrl.contains("oauth2/idpresponse?state=")) {
          stopOnNext.set(true)
        }
        // Returning null leaves every request to the browser's default handling.
        return null
      }
    }, cefPanel.cefBrowser)

    dialogBuilder.setCenterPanel(cefPanel.component)

    dialogBuilder.addCancelAction()
    // Closing or cancelling the dialog counts as success and passes on whatever cookies the
    // browser holds at that moment.
    dialogBuilder.setCancelOperation {
      val cookies = collectCookies(cefPanel)
      onSuccess(OAuth2SuccessResult(url, "", cookies))
      dialogBuilder.dialogWrapper.close(DialogWrapper.OK_EXIT_CODE)
    }
    // This shows the dialog and returns when the dialog is closed.
    dialogBuilder.showAndGet()
  }

  private fun collectCookies(cefPanel: JCEFHtmlPanel): List<CefCookie> {
    val visitor = OAuth2CefCookieVisitor()
    cefPanel.jbCefCookieManager.cefCookieManager.visitAllCookies(visitor)
    // This waits at most 10 seconds. After a timeout it returns whatever cookies have arrived so
    // far.
    visitor.semaphore.await(10, TimeUnit.SECONDS)
    return visitor.cookies.toList()
  }
}
