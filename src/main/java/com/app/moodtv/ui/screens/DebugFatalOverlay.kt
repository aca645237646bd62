/*
 * Shows a modal alert whenever GlobalDebugState holds a fatal message. A coroutine, started once
 * when the composable enters composition, polls that shared field and copies any change into local
 * Compose state, which triggers recomposition. While the value is null the composable returns
 * early and draws nothing. Dismissing the dialog or pressing its button clears both the global
 * field and the local state, so it stays closed until a new message is set.
 */
package com.app.moodtv.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.app.moodtv.GlobalDebugState
import kotlinx.coroutines.delay

@Composable
fun DebugFatalOverlay() {
    val fatalMessage = remember { mutableStateOf<String?>(null) }

    // Poll the global debug state and mirror its fatal message into compose state
    LaunchedEffect(Unit) {
        while (true) {
            val message = GlobalDebugState.fatalMessage
            // Comparing first skips redundant state writes when the message has not changed.
            if (message != fatalMessage.value) {
                fatalMessage.value = message
            }
            // Because of this interval, the dialog can appear up to 500 ms after the global
            // message is set.
            delay(500)
        }
    }

    val msg = fatalMessage.value ?: return

    AlertDialog(
        onDismissRequest = {
            GlobalDebugState.fatalMessage = null
            fatalMessage.value = null
        },
        title = { Text("تنبيه المطور") },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(text = msg)
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    GlobalDebugState.fatalMessage = null
                    fatalMessage.value = null
                }
            ) {
                Text("إغلاق")
            }
        },
        dismissButton = {}
    )
}
