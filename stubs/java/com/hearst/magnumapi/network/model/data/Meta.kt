// Stand-in for the API library's Meta model, which can't be had here.
package com.hearst.magnumapi.network.model.data

data class Meta(
    val preroll_firetv: String? = null,
    val preroll_firetv_dvr: String? = null,
    val preroll_tagV2: String? = null,
    val preroll_tag_rdp: String? = null,
    val preroll_vod: String? = null,
    val preroll_vod_rdp: String? = null,
    val analytics_screenname: String? = null,
    val analytics_cat: String? = null
)
