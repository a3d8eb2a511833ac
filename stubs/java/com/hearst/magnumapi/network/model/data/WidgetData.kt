// Stand-in for the API library's WidgetData model, which can't be had here.
package com.hearst.magnumapi.network.model.data

data class WidgetData(
    val location: String? = null,
    val temperature: String? = null,
    val condition: String? = null
)
