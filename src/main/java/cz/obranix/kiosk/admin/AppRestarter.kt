package cz.obranix.kiosk.admin

/**
 * Relaunches the kiosk app — kills the current process and starts a fresh one.
 */
fun interface AppRestarter {
    /**
     * Implementations may end the process, so callers should not rely on this returning.
     */
    fun restart()
}
