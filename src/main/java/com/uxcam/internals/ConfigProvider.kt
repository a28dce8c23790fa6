package com.uxcam.internals

/** The jobs the upload service knows by name. */
class ConfigProvider private constructor() {

    val actions: List<String> = listOf(ACTION_UPLOAD_SESSIONS)

    companion object {
        const val ACTION_UPLOAD_SESSIONS = "upload_sessions"

        private val shared by lazy { ConfigProvider() }

        @JvmStatic
        fun getInstance(): ConfigProvider = shared
    }
}
