/*
 * Builds the moods the UI offers, each with a Persian title and subtitle, an emoji and a color
 * palette. createStatic matches a slug against built-in branches, some with alias slugs, and uses
 * a generic film branch for anything else. fromCategory turns a server category into a Mood by
 * taking the static mood for its slug and then overriding the subtitle, palette and background
 * image with any non-blank values the category supplies. A category color becomes a full palette
 * through paletteFromHex, and the static palette stays whenever that parsing fails.
 */
package com.app.moodtv.ui.model

import androidx.compose.ui.graphics.Color
import com.app.moodtv.data.remote.model.MovieCategoryDto

data class Mood(
    val categoryId: Long?,
    val code: String,
    val titleFa: String,
    val subtitleFa: String,
    val emoji: String,
    val palette: MoodPalette,
    val backgroundUrl: String? = null,
) {
    companion object {
        /**
         * These are the five built-in moods, each with a null categoryId, and each slug hits its
         * own branch of createStatic rather than the fallback.
         */
        val defaults: List<Mood> = listOf(
            createStatic("energy", "انرژی دارم"),
            createStatic("homee", "خانوادگی"),
            createStatic("calm", "آرامش"),
            createStatic("tafakor", "تفکر"),
            createStatic("solo", "تنهایی")
        )

        fun fromCategory(category: MovieCategoryDto): Mood {
            // A missing or blank slug becomes "energy", so such a category gets the energy emoji
            // and subtitle and, unless its own color parses, the energy colors.
            val slug = category.slug.orEmpty().ifBlank { "energy" }
            // A missing or blank name gets a fixed placeholder title instead of an empty one.
            val name = category.name.orEmpty().ifBlank { "بدون عنوان" }
            val mood = createStatic(slug, name)
            // The emoji always comes from the slug match. A blank tagline keeps the static
            // subtitle, a color that paletteFromHex cannot parse returns null so the static
            // palette is kept, and a blank or missing image leaves backgroundUrl null.
            return mood.copy(
                categoryId = category.id,
                subtitleFa = category.tagline.takeUnless { it.isNullOrBlank() } ?: mood.subtitleFa,
                palette = category.color.takeUnless { it.isNullOrBlank() }?.let { paletteFromHex(it) } ?: mood.palette,
                backgroundUrl = category.image.takeUnless { it.isNullOrBlank() }
            )
        }

        /**
         * Every mood built here has a null categoryId, so only fromCategory links a mood to a
         * server category.
         */
        fun createStatic(slug: String, name: String): Mood {
            // Matching is case-insensitive, so "Home" picks the family branch, yet code keeps the
            // slug exactly as it was passed in.
            return when (slug.lowercase()) {
                "energy" -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "آماده\u200cای بسوزی؟", emoji = "🔥",
                    palette = MoodPalette(
                        background = Color(0xFF0E0404), elevated = Color(0xFF3E0A10),
                        stroke = Color(0xFF8B2212), accent = Color(0xFFFFB703),
                        accentSoft = Color(0xFFFFE2A8)
                    )
                )
                "solo", "sad" -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "فقط تو و یه فیلم خوب", emoji = "🌙",
                    palette = MoodPalette(
                        background = Color(0xFF06050F), elevated = Color(0xFF14112A),
                        stroke = Color(0xFF251E4A), accent = Color(0xFFBFA7FF),
                        accentSoft = Color(0xFFE2D6FF)
                    )
                )
                "tafakor", "think" -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "ذهنت رو به چالش بکش", emoji = "🤔",
                    palette = MoodPalette(
                        background = Color(0xFF050810), elevated = Color(0xFF0F1E3A),
                        stroke = Color(0xFF1A3B6A), accent = Color(0xFF2EC4FF),
                        accentSoft = Color(0xFF9EE8FF)
                    )
                )
                "calm" -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "نفس عمیق بکش و لذت ببر", emoji = "🌊",
                    palette = MoodPalette(
                        background = Color(0xFF040C15), elevated = Color(0xFF0E2636),
                        stroke = Color(0xFF1A4060), accent = Color(0xFF77D4FF),
                        accentSoft = Color(0xFFC8EDFF)
                    )
                )
                "family", "home", "homee" -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "لحظه\u200cای گرم کنار عزیزان", emoji = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67",
                    palette = MoodPalette(
                        background = Color(0xFF031008), elevated = Color(0xFF083021),
                        stroke = Color(0xFF0E5A35), accent = Color(0xFF4BE3A6),
                        accentSoft = Color(0xFFB4F7DD)
                    )
                )
                else -> Mood(
                    categoryId = null, code = slug, titleFa = name,
                    subtitleFa = "یه انتخاب ویژه", emoji = "🎬",
                    palette = MoodPalette(
                        background = Color(0xFF060D15), elevated = Color(0xFF0E2636),
                        stroke = Color(0xFF1D3A54), accent = Color(0xFF77D4FF),
                        accentSoft = Color(0xFFC8EDFF)
                    )
                )
            }
        }

        /**
         * Any parsing failure is caught and gives null, for example "#zz0000" or more hex digits
         * than a Long holds, so callers fall back to their own palette.
         */
        private fun paletteFromHex(hex: String): MoodPalette? = try {
            val baseHex = hex.trim().removePrefix("#")
            // The OR forces full alpha, so the accent is always opaque even if the value carries
            // its own alpha byte. The channels below come only from the low 24 bits.
            val baseLong = (baseHex.toLong(16) or 0xFF000000)
            val base = Color(baseLong.toInt())
            // Each channel is a value from 0 to 255. The darker surfaces scale it down by fixed
            // fractions, and accentSoft blends it toward white.
            val red = (baseLong shr 16 and 0xFF).toInt()
            val green = (baseLong shr 8 and 0xFF).toInt()
            val blue = (baseLong and 0xFF).toInt()
            // Example: "#FF8000" gives red=255, green=128, blue=0. Background is (0.04, 0.02, 0),
            // elevated is (0.18, 0.09, 0), stroke is (0.38, 0.19, 0), and accentSoft is about
            // (1.0, 0.70, 0.40), a 60% blend toward white.
            MoodPalette(
                background = Color((red * 0.04f / 255).coerceIn(0f, 1f), (green * 0.04f / 255).coerceIn(0f, 1f), (blue * 0.04f / 255).coerceIn(0f, 1f)),
                elevated = Color((red * 0.18f / 255).coerceIn(0f, 1f), (green * 0.18f / 255).coerceIn(0f, 1f), (blue * 0.18f / 255).coerceIn(0f, 1f)),
                stroke = Color((red * 0.38f / 255).coerceIn(0f, 1f), (green * 0.38f / 255).coerceIn(0f, 1f), (blue * 0.38f / 255).coerceIn(0f, 1f)),
                accent = base, accentSoft = Color((red / 255f * 0.6f + 0.4f).coerceIn(0f,1f), (green / 255f * 0.6f + 0.4f).coerceIn(0f,1f), (blue / 255f * 0.6f + 0.4f).coerceIn(0f,1f))
            )
        } catch (e: Exception) { null }
    }
}
