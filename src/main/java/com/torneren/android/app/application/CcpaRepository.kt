package com.torneren.android.app.application

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads the user's CCPA choice as stored on the device: the IAB US Privacy string.
 */
class CcpaRepository(private val context: Context) {

    /**
     * Returns whether the user opted out of the sale of personal data: the third character of
     * the US Privacy string is 'Y'.
     */
    @Suppress("DEPRECATION")
    fun hasUserOptedOutOfSale(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABUSPrivacy_String", null)?.getOrNull(2) == 'Y'
}
