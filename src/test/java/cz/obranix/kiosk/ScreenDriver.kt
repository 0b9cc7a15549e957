package cz.obranix.kiosk

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.test.core.app.ApplicationProvider
import cz.obranix.kiosk.ui.MainActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Reads and drives the Compose screen of an activity under Robolectric (Compose's ui-test
 * artifacts are not served here): the semantics tree of the Compose root in the window.
 */

/** Starts MainActivity as the launcher would; indeterminate spinners get no animation to run. */
fun launchMainActivity(): ActivityController<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<KioskApplication>()
    Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
}

/** Runs the main looper for [millis] of its clock, letting other threads finish their part. */
fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Idles the main looper until [done] holds (DataStore and export work run on other threads). */
fun settle(done: () -> Boolean = { true }) {
    repeat(200) {
        idle()
        if (done()) {
            Thread.sleep(20)
            idle()
            return
        }
        Thread.sleep(20)
    }
    idle()
}

private fun View.composeRoot(): ViewRootForTest? = when {
    this is ViewRootForTest -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).composeRoot() }
    else -> null
}

fun Activity.nodes(): List<SemanticsNode> {
    val root = window.decorView.composeRoot()?.semanticsOwner?.unmergedRootSemanticsNode
        ?: return emptyList()
    fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
    return walk(root)
}

private fun <T> SemanticsNode.prop(key: SemanticsPropertyKey<T>): T? =
    if (key in config) config[key] else null

private fun SemanticsNode.texts(): List<String> =
    prop(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(prop(SemanticsProperties.EditableText)?.text)

/** Every text the screen shows. */
fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

private fun Activity.node(text: String): SemanticsNode =
    nodes().firstOrNull { text in it.texts() } ?: error("No \"$text\" on screen: ${texts()}")

/** Clicks the node showing [text], or its nearest clickable ancestor. */
fun Activity.click(text: String) {
    var n: SemanticsNode? = node(text)
    while (n != null && n.prop(SemanticsActions.OnClick) == null) n = n.parent
    checkNotNull(n) { "\"$text\" is not clickable" }.config[SemanticsActions.OnClick].action!!()
    settle()
}

/** Types [value] into the text field labelled [label]. */
fun Activity.type(label: String, value: String) {
    var n: SemanticsNode? = node(label)
    while (n != null && n.prop(SemanticsActions.SetText) == null) n = n.parent
    checkNotNull(n).config[SemanticsActions.SetText].action!!(androidx.compose.ui.text.AnnotatedString(value))
    settle()
}
