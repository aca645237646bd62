/*
 * Gson request body whose movieId is written under the JSON key post_id.
 */
package com.app.moodtv.data.remote.model

import com.google.gson.annotations.SerializedName

data class FavoriteRequest(
    @SerializedName("post_id") val movieId: Long,
)
