/*
 * Checks three admin rules on their own: the hidden corner tap gesture, the PIN store and the
 * coupling between two kiosk settings. The gesture test feeds synthetic down and up pairs straight
 * into AdminGestureDetector and counts the completions it reports. The two store tests first clear
 * the shared DataStore, because it outlives single tests, and then read back through PinManager
 * and SettingsRepository.
 */
package cz.obranix.kiosk.admin

import android.view.MotionEvent
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import cz.obranix.kiosk.di.kioskDataStore
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settings.PinManager
import cz.obranix.kiosk.settings.SettingsRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the admin jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AdminRulesTest {
    /**
     * The app-wide kioskDataStore from the Robolectric application; each test that uses it clears
     * it before starting.
     */
    private val store = ApplicationProvider.getApplicationContext<android.content.Context>().kioskDataStore

    @Test
    fun gestureCountsOnlyShortTapsInTheCornerWithShortGaps() {
        var opened = 0
        val detector = AdminGestureDetector(onGestureCompleted = { opened++ })
        // Density 2 makes the box 192 px in a 1000 px tall window.
        fun tap(x: Float = 10f, y: Float = 990f, pressMs: Long = 50, gapMs: Long = 0, upAction: Int = MotionEvent.ACTION_UP) {
            // The events carry downTime 0 and eventTime pressMs, so the press length comes from
            // the event times, while the gap between taps can only come from the real clock, hence
            // the sleep before each tap.
            Thread.sleep(gapMs)
            // The window height is 1000 px and the density is 2.
            detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 1000, 2f)
            detector.onTouchEvent(MotionEvent.obtain(0, pressMs, upAction, x, y, 0), 1000, 2f)
        }
        // Six good taps are not yet enough; the seventh, after the four bad ones, completes the
        // gesture.
        repeat(6) { tap() }
        // At 200 px from the left edge the tap is outside the 192 px box.
        tap(x = 200f)
        // 1000 − 800 = 200 px above the bottom edge, so it is outside the box, which spans y 808
        // to 1000.
        tap(y = 800f)
        tap(pressMs = 600)
        tap(upAction = MotionEvent.ACTION_CANCEL)
        // The four bad taps are ignored without dropping the six counted taps, since the single
        // good tap below completes the run.
        assertEquals(0, opened)
        tap()
        assertEquals(1, opened)
        repeat(6) { tap() }
        // A 2.1 s gap restarts the count, and this tap becomes the first of a new run, so six more
        // make the seven that open the menu again.
        tap(gapMs = 2_100)
        assertEquals(1, opened)
        repeat(6) { tap() }
        assertEquals(2, opened)
    }

    @Test
    fun pinIsSeededVerifiedAndReset() = runBlocking {
        store.edit { it.clear() }
        val pins = PinManager(store)
        // With the store empty, the empty string is rejected but DEFAULT_PIN is accepted, so the
        // default PIN is in force without any setup call.
        assertFalse(pins.verify(""))
        assertTrue(pins.verify(PinManager.DEFAULT_PIN))
        assertFalse(pins.verify("4321"))
        // After the reset the new PIN verifies and the default no longer does.
        pins.resetPin("987654")
        assertTrue(pins.verify("987654"))
        assertFalse(pins.verify(PinManager.DEFAULT_PIN))
    }

    @Test
    fun powerButtonLockIsStoredOffWhileLockTaskIsOff() = runBlocking {
        store.edit { it.clear() }
        val repository = SettingsRepository(store)
        assertEquals(KioskSettings(), repository.settings.first())
        repository.update { it.copy(lockPowerButton = true) }
        assertTrue(repository.settings.first().lockPowerButton)
        // Switching lock task off forces lockPowerButton to false within the same update, even
        // though that update also asks for true.
        repository.update { it.copy(lockTaskEnabled = false, lockPowerButton = true) }
        assertEquals(KioskSettings(lockTaskEnabled = false, lockPowerButton = false), repository.settings.first())
    }
}
