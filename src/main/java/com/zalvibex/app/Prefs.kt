package com.zalvibex.app

import android.content.Context

class Prefs(context: Context) {

    private val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    var lastWorkingUrl: String?
        get() = sp.getString("last_working_url", null)
        set(value) = sp.edit().putString("last_working_url", value).apply()

    var biometricEnabled: Boolean
        get() = sp.getBoolean("biometric_enabled", false)
        set(value) = sp.edit().putBoolean("biometric_enabled", value).apply()

    var fcmToken: String?
        get() = sp.getString("fcm_token", null)
        set(value) = sp.edit().putString("fcm_token", value).apply()
}
