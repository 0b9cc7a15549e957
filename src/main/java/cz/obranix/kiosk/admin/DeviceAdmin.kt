package cz.obranix.kiosk.admin

import android.app.admin.DeviceAdminReceiver

/**
 * The app's device admin receiver. LockTaskController names it as the admin component of every
 * DevicePolicyManager call; its policies are declared in res/xml/device_admin_policies.xml.
 */
class DeviceAdmin : DeviceAdminReceiver()
