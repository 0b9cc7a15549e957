/*
 * Extends WebView so soft-keyboard input reaches activity tracking. It wraps the input connection
 * that the base WebView creates, and calls onActivity before it forwards each commit, composing
 * update, deletion or key event unchanged. onActivity can be set or cleared at any time; while it
 * is null, input passes through without a callback.
 */
package cz.obranix.kiosk.webview

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.webkit.WebView

class KioskWebView(context: Context) : WebView(context) {
    // Invoked for soft-keyboard input arriving through the InputConnection (committed
    // and composing text, deletions and key events sent through the connection), so
    // activity tracking also sees keyboard-driven interaction.
    var onActivity: (() -> Unit)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // If the base view offers no input connection, null is returned, and keyboard input then
        // raises no activity callback.
        val base = super.onCreateInputConnection(outAttrs) ?: return null
        // The true flag makes the wrapper mutable, as InputConnectionWrapper defines it. Each
        // override calls onActivity first and then returns the base connection's result untouched.
        return object : InputConnectionWrapper(base, true) {
            override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
                onActivity?.invoke()
                return super.commitText(text, newCursorPosition)
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                onActivity?.invoke()
                return super.deleteSurroundingText(beforeLength, afterLength)
            }

            override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
                onActivity?.invoke()
                return super.setComposingText(text, newCursorPosition)
            }

            override fun sendKeyEvent(event: KeyEvent): Boolean {
                onActivity?.invoke()
                return super.sendKeyEvent(event)
            }
        }
    }
}
