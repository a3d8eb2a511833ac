// Stand-in for the API library's AppGson, which can't be had here.
package com.hearst.magnumapi.network.gson

import com.google.gson.Gson

object AppGson {
    val CUSTOM: Gson = Gson()
}
