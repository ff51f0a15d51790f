package com.common.dxlib.utils

/**
 * Logging entry points; output is switched off, so every call is a no-op.
 */
object DLog {
    /**
     * Parameters are accepted and ignored, so callers may pass any tag object and message without
     * cost beyond building the string.
     */
    fun d(o: Any, text: String) {
    }

    fun e(o: Any, text: String) {
    }

    fun w(o: Any, text: String) {
    }

    fun i(o: Any, text: String) {
    }
}
