/*
 * Answers the provisioning-mode step of managed provisioning by returning RESULT_OK with
 * EXTRA_PROVISIONING_MODE set to PROVISIONING_MODE_FULLY_MANAGED_DEVICE, then finishing without
 * showing UI.
 */
package cz.obranix.kiosk.admin

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import org.slf4j.LoggerFactory

class ProvisioningModeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.info("Managed provisioning: requesting fully-managed-device mode")
        setResult(
            RESULT_OK,
            Intent().putExtra(DevicePolicyManager.EXTRA_PROVISIONING_MODE, DevicePolicyManager.PROVISIONING_MODE_FULLY_MANAGED_DEVICE),
        )
        // Finishing right after setResult hands the chosen mode straight back to the caller.
        finish()
    }
}

private val logger = LoggerFactory.getLogger(ProvisioningModeActivity::class.java)
