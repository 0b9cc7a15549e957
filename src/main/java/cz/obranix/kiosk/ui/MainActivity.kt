/*
 * Hosts the Compose UI. It shows a spinner until the ViewModel's settings arrive, then the screen
 * that matches the current screen state. Lock task is engaged by a settings-keyed effect and again
 * on every resume, using the stored flags or the defaults true and false. Touches go through
 * normal view dispatch first and then to the admin gesture detector, and each ACTION_DOWN is
 * reported as user activity. A log export or QR scan request that must wait for a launcher result
 * parks its callback in a pending field, and the launcher clears that field before invoking the
 * callback.
 */
package cz.obranix.kiosk.ui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import cz.obranix.kiosk.admin.AdminGestureDetector
import cz.obranix.kiosk.admin.LockTaskController
import cz.obranix.kiosk.ui.screens.AdminMenuScreen
import cz.obranix.kiosk.ui.screens.ErrorScreen
import cz.obranix.kiosk.ui.screens.KioskScreen
import cz.obranix.kiosk.ui.screens.PinEntryScreen
import cz.obranix.kiosk.ui.theme.ReleaseStationKioskTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.slf4j.LoggerFactory

/**
 * This package is passed to prepareForExternalLaunch before Settings opens, and it is excluded
 * when a launcher is picked, so the launcher action never lands in Settings.
 */
private const val ANDROID_SETTINGS_PACKAGE = "com.android.settings"

private val logger = LoggerFactory.getLogger(MainActivity::class.java)

/**
 * The single Activity of this app. It serves as a host for Compose and
 * forwards only raw, framework-level concerns (window flags, lock task, runtime
 * permissions and touch events) to the [KioskViewModel].
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var lockTaskController: LockTaskController

    // The ViewModel is retained across recreate(), so the screen state and a pending retry survive
    // the recreation triggered by recreateActivityEvents.
    private val viewModel: KioskViewModel by viewModels()

    // These hold the admin screen's callback while a permission dialog or the scanner is open.
    // Each launcher below reads the field and clears it before calling it, so a callback runs at
    // most once.
    private var pendingExportResult: ((Boolean) -> Unit)? = null
    private var pendingScanResult: ((QrScanOutcome) -> Unit)? = null

    // The callback reads viewModel only when a gesture completes, long after construction, so the
    // lazy viewModels delegate is ready by then.
    private val adminGestureDetector: AdminGestureDetector =
        AdminGestureDetector(onGestureCompleted = { viewModel.onAdminGestureCompleted() })

    // Callback for when the user grants/denies the storage permission needed for the
    // "Export Logs" feature
    private val requestStoragePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { granted ->
            val pending = pendingExportResult
            // The field is cleared before branching, so neither outcome leaves a stale callback
            // behind for a later result.
            pendingExportResult = null
            if (granted) {
                logger.info("Storage permission granted for log export")
                // When permission is granted, export proceeds with the parked callback. If no
                // callback was parked, nothing is exported.
                pending?.let { viewModel.exportLogs(it) }
            } else {
                logger.info("Storage permission denied for log export")
                pending?.invoke(false)
            }
        }

    // Callback for when the user grants/denies the camera permission needed for the QR scanner
    private val requestCameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { granted ->
            if (granted) {
                logger.info("Camera permission granted for QR scan")
                launchQrScanner()
            } else {
                logger.info("Camera permission denied for QR scan")
                // also returns the old value after clearing the field, so the denial is reported
                // exactly once.
                pendingScanResult.also { pendingScanResult = null }
                    ?.invoke(QrScanOutcome.CAMERA_PERMISSION_DENIED)
            }
        }

    // Callback for when the QR scan result returns from the camera
    private val scanQrLauncher: ActivityResultLauncher<ScanOptions> =
        registerForActivityResult(
            ScanContract(),
        ) { result: ScanIntentResult ->
            val pending = pendingScanResult
            pendingScanResult = null
            val contents = result.contents
            // ScanContract reports a cancelled or backed-out scan as null contents, so the admin
            // screen gets CANCELLED.
            if (contents == null) {
                logger.debug("QR scan cancelled by user")
                pending?.invoke(QrScanOutcome.CANCELLED)
            } else {
                logger.debug("QR scan returned data, handing off to ViewModel")
                // The raw payload goes to the ViewModel unparsed, and the ViewModel reports the
                // final outcome through the same callback.
                pending?.let { viewModel.applyScannedQrConfig(contents, it) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("MainActivity created")
        // Keep screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        enterImmersiveMode()
        setContent {
            ReleaseStationKioskTheme {
                val settingsState by viewModel.settings.collectAsState()
                val screenState by viewModel.screenState.collectAsState()

                // Recreate the Activity whenever the ViewModel reports a WebView crash
                LaunchedEffect(viewModel) {
                    viewModel.recreateActivityEvents.collect {
                        logger.warn("Recreating Activity after a WebView crash")
                        recreate()
                    }
                }

                // Engage LockTask on the first available settings load, and again whenever
                // the lock task or power button lock settings change
                val lockTaskEnabled = settingsState?.lockTaskEnabled ?: true
                // The fallbacks match SettingsRepository's defaults. If the stored values equal
                // the defaults, the effect keys do not change when settings first load, and the
                // effect does not run a second time.
                val lockPowerButton = settingsState?.lockPowerButton ?: false
                // The effect reruns only when one of the two flags changes. Other settings
                // changes, such as a new URL, do not re-engage lock task.
                LaunchedEffect(lockTaskEnabled, lockPowerButton) {
                    logger.debug(
                        "Settings changed: ${
                            if (lockTaskEnabled) "engaging" else "releasing"
                        } lock task",
                    )
                    lockTaskController.engageLockTask(
                        this@MainActivity,
                        lockTaskEnabled,
                        lockPowerButton,
                    )
                }

                val settings = settingsState
                // settings is null only until the first DataStore value arrives (stateIn's initial
                // value), so no screen renders with guessed settings.
                if (settings == null) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    }
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        when (val state = screenState) {
                            is KioskUiState.Kiosk -> KioskScreen(
                                kioskUrl = settings.kioskUrl,
                                ignoreSslErrors = settings.ignoreSslErrors,
                                userActivityEvents = viewModel.userActivityEvents,
                                onUserActivity = viewModel::onUserActivity,
                                onError = viewModel::showError,
                                onSuccess = viewModel::onPageLoadedSuccessfully,
                                modifier = Modifier.fillMaxSize(),
                            )

                            is KioskUiState.PinEntry -> PinEntryScreen(
                                pinRejectedEvents = viewModel.pinRejectedEvents,
                                onSubmit = viewModel::onPinSubmitted,
                                onCancel = viewModel::onPinEntryCancelled,
                                modifier = Modifier.fillMaxSize(),
                            )

                            is KioskUiState.AdminMenu -> AdminMenuScreen(
                                settings = settings,
                                onUpdateSettings = { newSettings ->
                                    viewModel.updateSettings { newSettings }
                                },
                                onChangePin = viewModel::changePin,
                                onScanQrCode = ::onScanQrCodeRequested,
                                onOpenAndroidSettings = {
                                    lockTaskController.prepareForExternalLaunch(
                                        this@MainActivity,
                                        ANDROID_SETTINGS_PACKAGE,
                                    )
                                    startActivity(Intent(Settings.ACTION_SETTINGS))
                                },
                                onOpenAndroidLauncher = ::onOpenAndroidLauncherRequested,
                                onRestartApp = viewModel::restartApp,
                                onExportLogs = ::onExportLogsRequested,
                                onExitAdmin = viewModel::onExitAdmin,
                                modifier = Modifier.fillMaxSize(),
                            )

                            is KioskUiState.Error -> ErrorScreen(
                                error = state.error,
                                onRetry = viewModel::retry,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // settings.value can still be null on the first resume, which happens before the first
        // emission. The defaults then engage lock task without the power button lock.
        val lockTaskEnabled = viewModel.settings.value?.lockTaskEnabled ?: true
        val lockPowerButton = viewModel.settings.value?.lockPowerButton ?: false
        logger.debug(
            "onResume: ${
                if (lockTaskEnabled) "engaging" else "releasing"
            } lock task",
        )
        lockTaskController.engageLockTask(
            this,
            lockTaskEnabled,
            lockPowerButton,
        )
    }

    /**
     * Forwards raw touch events to both the screensaver timeout (via
     * [KioskViewModel.onUserActivity]) and the Admin gesture detector.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN counts as activity, so a drag or long press produces one event rather
        // than one per move.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            viewModel.onUserActivity()
        }
        // Views receive the event first. The detector then sees every event, whatever the result,
        // so a consumed touch still counts toward the admin gesture.
        val result = super.dispatchTouchEvent(ev)
        // Window height and density are read on every event, so a resize or rotation takes effect
        // without rebuilding the detector.
        adminGestureDetector.onTouchEvent(
            ev = ev,
            windowHeightPx = window.decorView.height,
            density = resources.displayMetrics.density,
        )
        return result
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-hide system bars whenever the window regains focus
        if (hasFocus) {
            enterImmersiveMode()
        }
    }

    /**
     * Handles a user-initiated log export request from the Admin menu, requesting
     * the `WRITE_EXTERNAL_STORAGE` runtime permission first if it is needed and
     * has not been granted yet on this device.
     */
    @Suppress("InlinedApi")
    private fun onExportLogsRequested(onResult: (Boolean) -> Unit) {
        logger.debug("Log export requested")
        // From API 29 export proceeds directly, and the permission checks below apply only to
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29+ needs no storage permission
            logger.debug("Log export: no storage permission needed (API 29+)")
            viewModel.exportLogs(onResult)
            return
        }
        // Device owner self-grants storage permission — no system dialog needed
        if (lockTaskController.grantPermissionAsDeviceOwner(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            logger.debug("Storage permission self-granted as Device Owner")
            viewModel.exportLogs(onResult)
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            logger.debug("Storage permission already granted")
            viewModel.exportLogs(onResult)
        } else {
            logger.debug("Requesting storage permission at runtime")
            // The callback is parked only on the runtime-request path, and
            // requestStoragePermissionLauncher resolves it.
            pendingExportResult = onResult
            requestStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Launches the QR scanner flow from the Admin menu, requesting the
     * `CAMERA` runtime permission first if it has not been granted yet.
     */
    private fun onScanQrCodeRequested(onResult: (QrScanOutcome) -> Unit) {
        logger.debug("QR scan requested")
        // The callback is stored before any branch, because both the scanner and the camera denial
        // path read it from this field.
        pendingScanResult = onResult
        // Device owner self-grants camera — no system dialog needed
        if (lockTaskController.grantPermissionAsDeviceOwner(Manifest.permission.CAMERA)) {
            logger.debug("Camera permission self-granted as Device Owner")
            launchQrScanner()
            return
        }
        val granted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA,
        ) == PackageManager.PERMISSION_GRANTED
        if (granted) {
            logger.debug("Camera permission already granted")
            launchQrScanner()
        } else {
            logger.debug("Requesting camera permission at runtime")
            // On grant, the permission launcher starts the scanner. On denial, it reports
            // CAMERA_PERMISSION_DENIED through the parked callback.
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Launches the first other Home-category launcher found on this device,
     * skipping this app and the system Settings app.
     */
    private fun onOpenAndroidLauncherRequested() {
        val homeIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        // Candidates are checked in the order queryIntentActivities returns them, and the first
        // one that is neither this app nor Settings wins.
        val candidate = packageManager.queryIntentActivities(homeIntent, 0)
            .map { it.activityInfo }
            .firstOrNull { it.packageName != packageName && it.packageName != ANDROID_SETTINGS_PACKAGE }
        if (candidate == null) {
            logger.warn("No other Home-category launcher found on this device")
            return
        }
        logger.debug("Opening Android launcher: ${candidate.packageName}/${candidate.name}")
        // The target package is prepared before startActivity, the same order used for the
        // Settings shortcut.
        lockTaskController.prepareForExternalLaunch(this, candidate.packageName)
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME)
            // An explicit component makes this start the chosen launcher rather than resolving
            // HOME again, which could return to this app.
            component = ComponentName(candidate.packageName, candidate.name)
        }
        startActivity(launcherIntent)
    }

    private fun launchQrScanner() {
        // The scan is limited to QR codes, runs silently, and keeps the current orientation.
        scanQrLauncher.launch(
            ScanOptions()
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                .setBeepEnabled(false)
                .setOrientationLocked(true),
        )
    }

    private fun enterImmersiveMode() {
        // Drawing edge to edge lets the content fill the space the hidden bars leave, instead of
        // leaving inset gaps.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
