/*
 * Robolectric tests that the preroll tags switch to their rdp variants once the stored US Privacy
 * string marks a sale opt-out, and that screen names fall back to the category.
 */
package com.torneren.android.app.utils.content

import android.preference.PreferenceManager
import com.hearst.magnumapi.network.model.data.Meta
import com.torneren.android.app.application.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric starts the app's Application, so Application.INSTANCE is set and the default
 * preferences start empty in each test.
 */
@RunWith(RobolectricTestRunner::class)
class MetaUtilsTest {

    /**
     * Each tag and its rdp variant differ only by a suffix, so each assertion shows which branch
     * was taken.
     */
    private val meta = Meta(preroll_tagV2 = "live", preroll_tag_rdp = "live-rdp", preroll_vod = "vod", preroll_vod_rdp = "vod-rdp")

    /** Stores the IAB US Privacy string as a consent tool does. */
    private fun usPrivacy(value: String?) =
        PreferenceManager.getDefaultSharedPreferences(Application.INSTANCE.context).edit()
            .putString("IABUSPrivacy_String", value).commit()

    @Test
    fun prerollTagFollowsSaleOptOut() {
        // With no privacy string stored yet, the plain tag is expected.
        assertEquals("live", meta.getPrerollTag())
        // Third character N: no opt-out, so the tag stays plain.
        usPrivacy("1YNN")
        assertEquals("live", meta.getPrerollTag())
        // Third character Y is the opt-out, so the rdp tag is expected.
        usPrivacy("1YYN")
        assertEquals("live-rdp", meta.getPrerollTag())
    }

    @Test
    fun prerollVodTagFollowsSaleOptOut() {
        usPrivacy("1YNN")
        assertEquals("vod", meta.getPrerollVodTag())
        usPrivacy("1YYN")
        assertEquals("vod-rdp", meta.getPrerollVodTag())
    }

    @Test
    fun screenNamePrefersScreenNameThenCategory() {
        assertEquals("/home", getScreenNameFromMeta(Meta(analytics_screenname = "/home", analytics_cat = "news")))
        // An empty screen name falls back to the category, with a leading slash added.
        assertEquals("/news", getScreenNameFromMeta(Meta(analytics_screenname = "", analytics_cat = "news")))
        // Both empty gives an empty name, not a lone slash.
        assertEquals("", getScreenNameFromMeta(Meta(analytics_screenname = "", analytics_cat = "")))
        // A null Meta gives an empty name, not null.
        assertEquals("", getScreenNameFromMeta(null))
    }
}
