package com.app.moodtv.data.remote.model

/**
 * Title for display: drops the site's "دانلود فیلم" / "دانلود سریال" prefix and surrounding
 * spaces. A null title gives an empty string.
 */
fun String?.cleanTitle(): String = this
    ?.replace("دانلود فیلم", "")
    ?.replace("دانلود سریال", "")
    ?.trim()
    .orEmpty()
