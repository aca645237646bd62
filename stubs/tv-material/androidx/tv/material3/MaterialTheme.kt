// Stand-in for androidx.tv:tv-material, which Maven Central does not serve. It holds only the
// members ui/theme/Theme.kt calls, each handing on to androidx.compose.material3.
package androidx.tv.material3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun MaterialTheme(colorScheme: ColorScheme, typography: Typography, content: @Composable () -> Unit) =
    androidx.compose.material3.MaterialTheme(colorScheme = colorScheme, typography = typography, content = content)

/**
 * Unlike tv-material, where every color is optional, all three are required and return material3's
 * ColorScheme.
 */
fun darkColorScheme(primary: Color, secondary: Color, tertiary: Color): ColorScheme =
    androidx.compose.material3.darkColorScheme(primary = primary, secondary = secondary, tertiary = tertiary)

fun lightColorScheme(primary: Color, secondary: Color, tertiary: Color): ColorScheme =
    androidx.compose.material3.lightColorScheme(primary = primary, secondary = secondary, tertiary = tertiary)
