package com.zalvibex.app

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class BiometricTest : AppTest() {

    private fun launchLocked(sensor: Boolean) {
        Prefs(app).biometricEnabled = true
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(sensor)
        config()
        launch()
    }

    @Test
    fun nothingLoadsUntilThePromptSucceeds() {
        launchLocked(true)
        assertEquals("", overlayText) // startFlow shows "Connecting…" at once
        assertNull(shadowOf(web).lastLoadedUrl)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        loaded("$base/site")
    }

    @Test
    fun promptErrorFinishesTheActivity() {
        launchLocked(true)
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BIOMETRIC_ERROR_USER_CANCELED, "cancel")
        until { activity.isFinishing }
    }

    @Test
    fun withoutSensorTheFlowStartsAtOnce() {
        launchLocked(false)
        loaded("$base/site")
    }
}
