package com.app.moodtv

import android.view.KeyEvent
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test fun showsOneMoodPerCategory() {
        waitFor("انرژی دارم")
        println("FIRST SCREEN: " + screenTexts())
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        println("AFTER LEFT: " + screenTexts())
        assertTrue(shows("خانوادگی"))
    }
}
