/*
 * Hosts PlayerActionBar on its own inside MainActivity and records every button callback in a
 * list, so the click order and the wiring can be checked together. It then flips showReset through
 * snapshot state and checks that only the add button remains while the content slot keeps
 * rendering.
 */
package de.tormeren.boardgamepal.common

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** PlayerActionBar: each button calls its own action; without showReset only add is offered. */
@RunWith(AndroidJUnit4::class)
class PlayerActionBarTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun buttonsCallTheirActionsAndResetIsHiddenOnRequest() {
        // Records callback names in call order, so a button wired to the wrong callback, or one
        // that fires twice, changes the list.
        val calls = mutableListOf<String>()
        // Snapshot state read inside setContent, so writing it later recomposes the bar.
        var showReset by mutableStateOf(true)
        // No screen of the app hosts the bar, so the test puts it in MainActivity in place of the shell.
        rule.runOnUiThread {
            // Replaces the activity's whole content, so only the bar and its slot are on screen.
            rule.activity.setContent {
                PlayerActionBar(
                    addLabel = "Add", resetLabel = "Reset", deleteAllLabel = "Delete all",
                    showReset = showReset,
                    onAdd = { calls += "add" }, onReset = { calls += "reset" },
                    onDeleteAll = { calls += "delete" },
                ) { Text("middle") }
            }
        }
        rule.onNodeWithContentDescription("Add").performClick()
        rule.onNodeWithContentDescription("Reset").performClick()
        rule.onNodeWithContentDescription("Delete all").performClick()
        // One entry per click, in click order.
        assertEquals(listOf("add", "reset", "delete"), calls)
        rule.onNodeWithText("middle").assertExists()

        // The rule waits for recomposition before the next query; hiding reset also hides delete
        // all.
        showReset = false
        rule.onNodeWithContentDescription("Reset").assertDoesNotExist()
        rule.onNodeWithContentDescription("Delete all").assertDoesNotExist()
        rule.onNodeWithContentDescription("Add").assertExists()
    }
}
