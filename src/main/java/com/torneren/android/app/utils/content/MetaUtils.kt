package com.torneren.android.app.utils.content

import com.hearst.magnumapi.network.model.data.Meta
import com.torneren.android.app.BuildConfig
import com.torneren.android.app.application.Application
import com.torneren.android.app.utils.kotlinextensions.logForTesting

/**
 * Compared with BuildConfig.FLAVOR_stores. On that flavor screen names get a "/firetv" prefix:
 * with analytics_screenname empty and analytics_cat "news" the result is "/firetv/news", otherwise
 * "/news". A non-null Meta with both fields empty gives just "/firetv"; a null Meta gives "".
 */
private const val FIRETV_FLAVOR = "fireTv"

/**
 * Extracts the appropriate preroll tag from a [Meta] object.
 *
 * @return the appropriate preroll tag from a [Meta] object based on the user's sale opt-out and
 * app flavor.
 */
fun Meta.getPrerollTag(): String =
    if (BuildConfig.FLAVOR_stores == FIRETV_FLAVOR) {
        // The flavor is checked before the sale opt-out, so Fire TV builds always use this tag
        // whatever the opt-out state. A null tag becomes an empty string.
        preroll_firetv.orEmpty()
    } else if (Application.INSTANCE.ccpaRepository.hasUserOptedOutOfSale()) {
        logForTesting("Using meta.preroll_tag_rdp\n\n${preroll_tag_rdp.orEmpty()}")
        preroll_tag_rdp.orEmpty()
    } else {
        logForTesting("Using meta.preroll_tagV2\n\n${preroll_tagV2.orEmpty()}")
        preroll_tagV2.orEmpty()
    }

/**
 * Extracts the appropriate preroll vod tag from a [Meta] object.
 *
 * @return the appropriate preroll vod tag from a [Meta] object based on the user's sale opt-out
 * and app flavor.
 */
fun Meta.getPrerollVodTag(): String =
    if (BuildConfig.FLAVOR_stores == FIRETV_FLAVOR) {
        // Same order as getPrerollTag: the Fire TV flavor wins over the opt-out check, and a null
        // tag becomes "".
        preroll_firetv_dvr.orEmpty()
    } else if (Application.INSTANCE.ccpaRepository.hasUserOptedOutOfSale()) {
        logForTesting("Using meta.preroll_vod_rdp\n\n${preroll_vod_rdp.orEmpty()}")
        preroll_vod_rdp.orEmpty()
    } else {
        logForTesting("Using meta.preroll_vod\n\n${preroll_vod.orEmpty()}")
        preroll_vod.orEmpty()
    }

/**
 * Utility function to get screen name from a [Meta] object.
 *
 * @param meta object from which to extract screen name
 * @return screen name
 */
fun getScreenNameFromMeta(meta: Meta?): String = if (meta != null) {
    "${if (FIRETV_FLAVOR == BuildConfig.FLAVOR_stores) "/firetv" else ""}${
        meta.analytics_screenname.takeUnless { screenName ->
            screenName.isNullOrEmpty()
        } ?: meta.analytics_cat.takeUnless { screenCat ->
            screenCat.isNullOrEmpty()
        }?.let {
            "/$it"
        } ?: ""
    }"
} else {
    ""
}
