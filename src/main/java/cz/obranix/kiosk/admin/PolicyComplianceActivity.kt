/*
 * Completes the policy-compliance step of managed provisioning by logging it, returning RESULT_OK
 * and finishing at once, without showing any UI.
 */
package cz.obranix.kiosk.admin

import android.app.Activity
import android.os.Bundle
import org.slf4j.LoggerFactory

class PolicyComplianceActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.info("Managed provisioning: policy compliance step finished")
        setResult(RESULT_OK)
        finish()
    }
}

private val logger = LoggerFactory.getLogger(PolicyComplianceActivity::class.java)
