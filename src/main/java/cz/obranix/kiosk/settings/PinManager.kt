package cz.obranix.kiosk.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger(PinManager::class.java)

/**
 * Manages the admin PIN: seeding, verification, and reset.
 *
 * The PIN is persisted as a PBKDF2-HMAC-SHA256 hash together with the salt, both Base64-encoded.
 * The raw PIN is never stored.
 */
@Singleton
class PinManager @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {

    /**
     * Verifies whether [candidate] matches the stored PIN.
     * If no PIN is stored yet, the default PIN is seeded, then verification proceeds.
     */
    suspend fun verify(candidate: String): Boolean {
        if (candidate.isEmpty()) {
            logger.info("PIN verification: failed")
            return false
        }

        val prefs = dataStore.data.first()
        val encodedSalt = prefs[PIN_SALT]
        val encodedHash = prefs[PIN_HASH]

        if (encodedSalt == null || encodedHash == null) {
            logger.debug("Seeding default admin PIN on first run")
            setPin(DEFAULT_PIN)
            return verify(candidate)
        }

        val storedHash = Base64.getDecoder().decode(encodedHash)
        val salt = Base64.getDecoder().decode(encodedSalt)
        val candidateHash = derive(candidate, salt)

        return MessageDigest.isEqual(candidateHash, storedHash)
            .also { matched ->
                logger.info("PIN verification: ${if (matched) "success" else "failed"}")
            }
    }

    /**
     * Resetting the PIN is a storage write only; it does not require PIN entry first.
     * No PIN value is logged.
     */
    suspend fun resetPin(newPin: String) {
        setPin(newPin)
        logger.info("Admin PIN reset")
    }

    /** Overwrites the stored PIN. No PIN value is logged. */
    private suspend fun setPin(pin: String) {
        val salt = ByteArray(SALT_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val hash = derive(pin, salt)
        dataStore.edit { prefs ->
            prefs[PIN_SALT] = Base64.getEncoder().encodeToString(salt)
            prefs[PIN_HASH] = Base64.getEncoder().encodeToString(hash)
        }
    }

    /** Derives a PBKDF2-HMAC-SHA256 hash of [pin] with [salt]. */
    private fun derive(pin: String, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(pin.toCharArray(), salt, ITERATIONS, KEY_LENGTH_BITS)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    companion object {
        const val DEFAULT_PIN = "1234"

        private const val SALT_LENGTH_BYTES = 16
        private const val ITERATIONS = 120000
        private const val KEY_LENGTH_BITS = 256

        private val PIN_SALT = stringPreferencesKey("admin_pin_salt")
        private val PIN_HASH = stringPreferencesKey("admin_pin_hash")
    }
}
