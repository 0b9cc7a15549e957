/*
 * Checks KioskConfigQrParser.parse directly against a fixed set of current settings. Keys missing
 * from the payload keep their current values, unknown keys are ignored and a missing or different
 * "v" is flagged. Each kind of bad input maps to its own QrConfigError.
 */
package cz.obranix.kiosk.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrParserTest {
    /**
     * Each flag here differs from the second payload's values, so the test can tell a copied value
     * from a parsed one.
     */
    private val current = KioskSettings("https://old.test/", ignoreSslErrors = true, lockPowerButton = false, lockTaskEnabled = true)

    @Test
    fun absentFieldsKeepCurrentValuesAndVersionOtherThanOneIsFlagged() {
        // The missing "v" sets versionMismatch, the missing pin gives null and "extra" is ignored.
        assertEquals(
            QrConfigParseResult.Success(current.copy(kioskUrl = "https://new.test/x"), null, versionMismatch = true),
            KioskConfigQrParser.parse("""{"url":"https://new.test/x","extra":1}""", current),
        )
        // An upper-case scheme is accepted and the URL is kept exactly as written.
        assertEquals(
            QrConfigParseResult.Success(KioskSettings("HTTP://new.test", false, true, false), "12345678", versionMismatch = false),
            KioskConfigQrParser.parse("""{"v":1,"url":"HTTP://new.test","ssl":false,"pwr":true,"lck":false,"pin":"12345678"}""", current),
        )
    }

    @Test
    fun eachFailureHasItsReason() {
        fun reason(raw: String) = (KioskConfigQrParser.parse(raw, current) as QrConfigParseResult.Failure).reason
        assertEquals(QrConfigError.INVALID_JSON, reason("{"))
        // A field of the wrong type counts as INVALID_JSON, not as a separate error.
        assertEquals(QrConfigError.INVALID_JSON, reason("""{"v":1,"url":"https://a.test","ssl":"yes"}"""))
        assertEquals(QrConfigError.MISSING_OR_INVALID_URL, reason("""{"v":1}"""))
        assertEquals(QrConfigError.MISSING_OR_INVALID_URL, reason("""{"v":1,"url":"javascript:alert(1)"}"""))
        // An https URL with an empty host is rejected like a missing one.
        assertEquals(QrConfigError.MISSING_OR_INVALID_URL, reason("""{"v":1,"url":"https:///path"}"""))
        // Nine digits is over the limit of 8; the next case fails on a letter.
        assertEquals(QrConfigError.INVALID_PIN, reason("""{"v":1,"url":"https://a.test","pin":"123456789"}"""))
        assertEquals(QrConfigError.INVALID_PIN, reason("""{"v":1,"url":"https://a.test","pin":"12a4"}"""))
    }
}
