package cz.obranix.kiosk

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.datastore.preferences.core.edit
import cz.obranix.kiosk.di.kioskDataStore
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settings.SettingsRepository
import cz.obranix.kiosk.ui.MainActivity
import cz.obranix.kiosk.webview.KioskWebView
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Reads and drives the Compose screen of an activity under Robolectric (Compose's ui-test
 * artifacts are not served here): the semantics tree of the Compose root in the window.
 */

/**
 * Starts MainActivity as the launcher would, on [settings] stored in the app's DataStore (its one
 * instance lives as long as the JVM, so every launch starts from an empty store). Indeterminate
 * spinners get no animation to run.
 */
fun launchMainActivity(settings: KioskSettings = KioskSettings()): ActivityController<MainActivity> {
    val app = ApplicationProvider.getApplicationContext<KioskApplication>()
    runBlocking {
        app.kioskDataStore.edit { it.clear() }
        SettingsRepository(app.kioskDataStore).update { settings }
    }
    Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it; settle() }
}

private val launched = mutableListOf<ActivityController<MainActivity>>()

/**
 * Destroys the activities the test launched, then runs what they left on the main looper.
 * Robolectric drops that looper's messages between tests, and Compose's UI dispatcher, which lives
 * as long as the JVM, would wait for ever on a dropped one (the pre-auth countdown posts to it from
 * another thread at any time), so no later screen in the JVM would compose.
 */
fun closeActivities() {
    launched.onEach { it.close() }.clear()
    settle()
    idle(100)
}

/** The settings the app has stored. */
fun storedSettings(): KioskSettings = runBlocking {
    SettingsRepository(ApplicationProvider.getApplicationContext<KioskApplication>().kioskDataStore).settings.first()
}

/** Launches MainActivity on [settings] and opens the admin menu with the default PIN. */
fun openAdminMenu(settings: KioskSettings = KioskSettings()): MainActivity =
    launchMainActivity(settings).get().apply {
        enterPin("1234")
        awaitText("Admin menu")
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

/** The kiosk's WebView, once the Kiosk screen has created it. */
fun Activity.webView(): KioskWebView =
    window.decorView.find(KioskWebView::class.java) ?: error("No WebView on screen: ${texts()}")

private fun <T> View.find(type: Class<T>): T? = when {
    type.isInstance(this) -> type.cast(this)
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
    else -> null
}

fun Activity.nodes(): List<SemanticsNode> {
    val root = window.decorView.find(ViewRootForTest::class.java)?.semanticsOwner?.unmergedRootSemanticsNode
        ?: return emptyList()
    fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
    return walk(root)
}

fun <T> SemanticsNode.prop(key: SemanticsPropertyKey<T>): T? =
    if (key in config) config[key] else null

private fun SemanticsNode.texts(): List<String> =
    prop(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(prop(SemanticsProperties.EditableText)?.text)

/** Every text the screen shows. */
fun Activity.texts(): List<String> = nodes().flatMap { it.texts() }

/** The nearest node with [action], from the first node showing [text] that has one. */
fun <T> Activity.nodeWith(text: String, action: SemanticsPropertyKey<T>): SemanticsNode =
    nodes().filter { text in it.texts() }.firstNotNullOfOrNull { start ->
        generateSequence(start) { it.parent }.firstOrNull { it.prop(action) != null }
    } ?: error("No \"$text\" with ${action.name} on screen: ${texts()}")

fun Activity.shows(text: String) = texts().any { it.startsWith(text) }

/** Waits for [text] on screen, failing with what the screen shows instead. */
fun Activity.awaitText(text: String) {
    settle { shows(text) }
    check(shows(text)) { "expected \"$text\" in ${texts()}" }
}

/** Short taps in the bottom-left corner of the window: seven make the admin gesture. */
fun Activity.tapCorner(times: Int = 7) = repeat(times) {
    val down = SystemClock.uptimeMillis()
    val y = window.decorView.height - 20f
    dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20f, y, 0))
    dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 20f, y, 0))
    idle(100)
}

/** The admin gesture, then [pin] on the keypad and its check key. */
fun Activity.enterPin(pin: String) {
    tapCorner()
    awaitText("Enter admin PIN")
    pin.forEach { click(it.toString()) }
    click("✓")
    settle { shows("Admin menu") || shows("Incorrect PIN") }
}

/** Clicks the node showing [text], or its nearest clickable ancestor. */
fun Activity.click(text: String) {
    nodeWith(text, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
    settle()
}

/** Types [value] into the text field labelled [label]. */
fun Activity.type(label: String, value: String) {
    nodeWith(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    settle()
}
