package cz.obranix.kiosk.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.obranix.kiosk.admin.AppRestarter
import cz.obranix.kiosk.health.ConnectionHealthController
import cz.obranix.kiosk.health.EscalationDecision
import cz.obranix.kiosk.logging.LogExporter
import cz.obranix.kiosk.settings.KioskConfigQrParser
import cz.obranix.kiosk.settings.KioskSettings
import cz.obranix.kiosk.settings.PinManager
import cz.obranix.kiosk.settings.QrConfigParseResult
import cz.obranix.kiosk.settings.SettingsRepository
import cz.obranix.kiosk.webview.KioskError
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

/**
 * Logger is named after KioskViewModel, so its lines share that category.
 */
private val logger = LoggerFactory.getLogger(KioskViewModel::class.java)

/**
 * Owns the shared kiosk-UI state machine. The Activity *observes* [screenState] and
 * renders the matching screen — the ViewModel never touches the view hierarchy.
 *
 * It also persists [settings] (and PIN changes / resets) and surfaces admin-only
 * actions such as manual restart and log export, so the UI keeps no direct
 * reference to the Application or the repositories.
 *
 * WebView failures reported via [showError] are routed through the
 * [ConnectionHealthController], which decides between scheduling an automatic
 * retry ([autoRetryJob]) and escalating to an activity recreation
 * ([recreateActivityEvents]). A pending retry is cancelled on a clean page load
 * or a manual retry.
 */
class KioskViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val pinManager: PinManager,
    private val connectionHealthController: ConnectionHealthController,
    private val appRestarter: AppRestarter,
    private val logExporter: LogExporter,
) : ViewModel() {

    /**
     * Shared settings stream for the whole Activity. The upstream subscription is
     * kept for 5 s after the last collector goes away, then torn down.
     */
    val settings: StateFlow<KioskSettings?> = settingsRepository.settings
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), initialValue = null)

    /**
     * The UI starts on the Kiosk screen.
     */
    private val _screenState = MutableStateFlow<KioskUiState>(KioskUiState.Kiosk)
    val screenState: StateFlow<KioskUiState> = _screenState.asStateFlow()

    /**
     * Delayed auto-reload after an error. Kept so a clean page load or a manual
     * retry can cancel it before it fires.
     */
    private var autoRetryJob: Job? = null

    /**
     * Tells the Activity the recreation threshold was hit. The ViewModel cannot
     * recreate its own Activity, so the Activity observes this and recreates itself.
     */
    private val _recreateActivityEvents = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val recreateActivityEvents: SharedFlow<Unit> = _recreateActivityEvents.asSharedFlow()

    /**
     * Emitted when the user submits a wrong PIN. The PIN entry view reacts to it,
     * since its animations live in the view.
     */
    private val _pinRejectedEvents = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val pinRejectedEvents: SharedFlow<Unit> = _pinRejectedEvents.asSharedFlow()

    /** Emitted on any user input the Activity reports via [onUserActivity]. */
    private val _userActivityEvents = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val userActivityEvents: SharedFlow<Unit> = _userActivityEvents.asSharedFlow()

    /** The Activity calls this for every user input it dispatches. Non-suspending. */
    fun onUserActivity() {
        // With replay 0 and a buffer of 1, tryEmit never suspends; an event emitted while nothing
        // collects is dropped, as is one arriving while the single buffer slot is still full.
        _userActivityEvents.tryEmit(Unit)
    }

    /**
     * Move to a different screen — a single, logged bookkeeping point for every
     * state change. Logs the new state and, when given, *why* the transition
     * happened ([reason]).
     */
    private fun navigateTo(state: KioskUiState, reason: String? = null) {
        // The when has no else branch, so a new KioskUiState subtype must get a label here before
        // this compiles.
        val label = when (state) {
            KioskUiState.Kiosk -> "Kiosk"
            KioskUiState.PinEntry -> "PinEntry"
            KioskUiState.AdminMenu -> "AdminMenu"
            is KioskUiState.Error -> "Error(${state.error.code})"
        }
        logger.info(if (reason != null) "Navigating to $label ($reason)" else "Navigating to $label")
        _screenState.value = state
    }

    fun showError(error: KioskError) {
        // Log only the symbolic code, not the error description.
        logger.debug("Error surfaced to UI: ${error.code}")
        // The error screen is shown before escalation is decided, so it appears even when the
        // decision is to recreate the Activity.
        navigateTo(KioskUiState.Error(error))

        // Count this failure and decide the escalation level.
        when (val decision = connectionHealthController.handleError(error)) {
            is EscalationDecision.ScheduleRetry ->
                scheduleAutoRetry(decision.delayMs)
            is EscalationDecision.RecreateActivity ->
                // The Activity observes this and recreates itself.
                _recreateActivityEvents.tryEmit(Unit)
        }
    }

    /**
     * The Activity reports a clean main-frame load finish; cancel a pending
     * auto-reload.
     */
    fun onPageLoadedSuccessfully() {
        // Only the pending retry is cancelled; the screen state is left unchanged.
        autoRetryJob?.cancel()
    }

    /**
     * Manual retry from the error screen. Cancels a pending auto-reload and returns
     * to the Kiosk screen so a fresh page load can replace the failed one.
     */
    fun retry() {
        // Cancelled first so the pending auto-retry cannot trigger a second navigation after this
        // one.
        autoRetryJob?.cancel()
        navigateTo(KioskUiState.Kiosk, reason = "manual retry")
    }

    private fun scheduleAutoRetry(delayMs: Long) {
        // Only one auto-retry may be pending, so a second error before the first fires replaces
        // the timer with the new delay rather than queueing another navigation.
        autoRetryJob?.cancel()
        autoRetryJob = viewModelScope.launch {
            delay(delayMs)
            // Clearing the reference before navigating means a later cancel() from a page load,
            // retry or admin gesture finds nothing pending, instead of holding a job that has
            // already fired.
            autoRetryJob = null
            navigateTo(KioskUiState.Kiosk, reason = "auto-retry")
        }
    }

    fun onAdminGestureCompleted() {
        logger.info("Admin gesture completed; opening PIN entry")
        // An admin action has taken over from a pending retry.
        autoRetryJob?.cancel()
        // Cancelled so a pending auto-retry cannot pull the user out of PIN entry back to the
        // Kiosk screen.
        navigateTo(KioskUiState.PinEntry)
    }

    fun onPinEntryCancelled() {
        navigateTo(KioskUiState.Kiosk)
    }

    /**
     * Verify [candidate] via [pinManager]. On success move to the admin menu; on
     * failure emit on [pinRejectedEvents] and stay. The PIN is a secret, so it is
     * never included in a log line.
     */
    fun onPinSubmitted(candidate: String) {
        logger.debug("PIN submitted for verification")
        // Each submission launches its own check, so two quick submissions can both navigate or
        // both emit a rejection.
        viewModelScope.launch {
            if (pinManager.verify(candidate)) {
                navigateTo(KioskUiState.AdminMenu)
            } else {
                _pinRejectedEvents.tryEmit(Unit)
            }
        }
    }

    fun onExitAdmin() {
        navigateTo(KioskUiState.Kiosk)
    }

    /**
     * Applies [transform] to the persisted settings. Fire-and-forget; the UI sees
     * the change through [settings].
     */
    fun updateSettings(transform: (KioskSettings) -> KioskSettings) {
        logger.debug("Settings update requested")
        // An update still in flight when the ViewModel is cleared is cancelled along with
        // viewModelScope.
        viewModelScope.launch { settingsRepository.update(transform) }
    }

    /**
     * Persist a new Admin PIN via [pinManager]. [onResult] runs once the reset has
     * completed.
     */
    fun changePin(newPin: String, onResult: () -> Unit) {
        logger.debug("PIN change requested")
        // The work runs in viewModelScope, so if the ViewModel is cleared before the reset
        // finishes, onResult is never called.
        viewModelScope.launch {
            pinManager.resetPin(newPin)
            onResult()
        }
    }

    /** Relaunches the app immediately via [appRestarter]. */
    fun restartApp() {
        logger.info("Manual restart requested from Admin Menu")
        appRestarter.restart()
    }

    /**
     * Exports the app logs via [logExporter] and reports whether it succeeded to
     * [onResult].
     */
    fun exportLogs(onResult: (Boolean) -> Unit) {
        logger.debug("Log export requested")
        viewModelScope.launch { onResult(logExporter.export()) }
    }

    /**
     * Applies a scanned config QR [raw] payload. Parsing can fail, so the decision
     * flows through [KioskConfigQrParser]'s sealed result: on success the whole
     * settings snapshot is persisted in ONE [SettingsRepository.update] (never
     * field-by-field), an included PIN is reset, and the result is reported to
     * [onResult].
     *
     * The current settings are read from [settings]; default settings are used if
     * no value has arrived yet.
     */
    fun applyScannedQrConfig(raw: String, onResult: (QrScanOutcome) -> Unit) {
        viewModelScope.launch {
            logger.debug("Applying scanned QR config")
            // The settings flow is only collected while something subscribes, so this value may
            // still be null (defaults are used) or may lag the stored settings.
            val current = settings.value ?: KioskSettings()
            when (val result = KioskConfigQrParser.parse(raw, current)) {
                is QrConfigParseResult.Failure -> {
                    // Log only the reason, never the raw QR payload.
                    logger.warn("QR config not applied: reason=${result.reason}")
                    onResult(result.reason.toScanOutcome())
                }
                is QrConfigParseResult.Success -> {
                    // One persist of the parsed settings snapshot.
                    settingsRepository.update { result.settings }
                    logger.info("QR config settings persisted")
                    // Reset the PIN if the payload carried one.
                    result.newPin?.let { pinManager.resetPin(it) }
                    onResult(
                        if (result.versionMismatch) QrScanOutcome.APPLIED_WITH_VERSION_WARNING
                        else QrScanOutcome.APPLIED,
                    )
                }
            }
        }
    }
}
