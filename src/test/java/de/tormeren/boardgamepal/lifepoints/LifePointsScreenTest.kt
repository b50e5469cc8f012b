/*
 * Exercises the life points screen through MainActivity as a user would: adding counters in a
 * dialog, turning digit wheels by swipe and by step buttons, changing the digit count, renaming,
 * deleting, resetting, and reloading in a fresh activity. Nodes are found by string resources, so
 * the tests follow whatever labels the current locale gives. Before each test, the shared
 * DataStore is emptied through the same repository the app reads. Wheel digits are read from the
 * semantics tree, and shown joins them into the value in view.
 */
package de.tormeren.boardgamepal.lifepoints

import android.content.Context
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import de.tormeren.boardgamepal.MainActivity
import de.tormeren.boardgamepal.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The life points job, used through MainActivity as a person would. */
@RunWith(AndroidJUnit4::class)
// Not wider than 320dp: on a wider screen a wrap-content dialog window is measured twice per pass,
// and a text field in it then keeps asking for layout, so Compose under Robolectric never idles.
@Config(qualifiers = "w320dp-h891dp")
class LifePointsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Uses the same per-process DataStore as the app, so tests can seed saved state and read it
     * back.
     */
    private val repository = DataStoreLifePointsRepository(context)

    // The DataStore is one per process, so a former test's counters would still be there.
    @Before
    fun clearStore() = runBlocking {
        // An empty snapshot, with the default digit count and ids starting at 0, restores a fresh
        // screen.
        repository.save(LifePointsSnapshot(nextCounterId = 0, digitCount = DEFAULT_DIGIT_COUNT, counters = emptyList()))
    }

    private fun s(id: Int) = context.getString(id)

    private fun openLifePoints() {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(s(R.string.home_tile_life_points)))
        rule.onNodeWithText(s(R.string.home_tile_life_points)).performClick()
    }

    /**
     * Only clicks the opener and then runs the steps; it neither waits for the dialog nor checks
     * that it opened.
     */
    private fun dialog(open: SemanticsNodeInteraction, block: () -> Unit) {
        open.performClick()
        block()
    }

    private fun type(id: Int, text: String) {
        rule.onNodeWithText(s(id)).performTextReplacement(text)
    }

    private fun tap(id: Int) {
        rule.onNodeWithText(s(id)).performClick()
    }

    private fun addCounter(name: String, value: String) = dialog(rule.onNodeWithText(s(R.string.action_add_player))) {
        type(R.string.life_points_name_label, name)
        type(R.string.life_points_start_value_label, value)
        tap(R.string.common_action_ok)
    }

    /**
     * Searched in the unmerged tree, so each wheel node keeps its own children, which shown reads
     * the texts from.
     */
    private fun wheels() = rule.onAllNodesWithContentDescription(s(R.string.cd_life_points_digit_wheel), useUnmergedTree = true)

    /** The digits the wheels show, left to right: the middle one of each wheel's three. */
    private fun shown(): String {
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        // texts gathers a node's own Text entries and then its children's, depth first; each wheel
        // must give exactly three, and index 1 is used. For two wheels in view showing 1 and 9,
        // this yields "19".
        return wheels().fetchSemanticsNodes().joinToString("") { texts(it).also { t -> assertEquals(3, t.size) }[1] }
    }

    private fun step(label: String) = rule.onNodeWithText(label).performClick()

    @Test
    fun countersStepRotateResizeRenameDeleteAndReset() {
        openLifePoints()
        // With the default digit count, 19 fills two wheels.
        addCounter("Ann", "19")
        assertEquals("19", shown())

        // A taken name (any case) shows its hint and keeps OK disabled.
        dialog(rule.onNodeWithText(s(R.string.action_add_player))) {
            type(R.string.life_points_name_label, "ann")
            rule.onNodeWithText(s(R.string.life_points_duplicate_name_error)).assertExists()
            // OK stays disabled while the name clashes.
            rule.onNodeWithText(s(R.string.common_action_ok)).assertIsNotEnabled()
            tap(R.string.action_cancel)
        }

        // Dragging the ones wheel up turns 9 to 0 without touching the tens.
        wheels()[1].performTouchInput { swipeUp() }
        assertEquals("10", shown())
        step("+5")
        step("-1")
        // 10 + 5 − 1 = 14.
        assertEquals("14", shown())

        // Two digits hold at most 99.
        repeat(18) { step("+5") }
        // 14 + 18 × 5 would be 104, so the value stops at 99.
        assertEquals("99", shown())
        // One more wheel lifts the limit, so 99 + 5 now gives 104.
        rule.onNodeWithText(s(R.string.cd_increase_digits)).performClick()
        step("+5")
        assertEquals("104", shown())
        // 104 would not fit into two digits.
        val fewer = rule.onNodeWithText(s(R.string.cd_decrease_digits))
        fewer.assertIsNotEnabled()
        step("-5")
        // At 99 every value fits in two digits again, so the button is enabled and drops a wheel.
        fewer.assertIsEnabled().performClick()
        assertEquals("99", shown())

        addCounter("Bob", "5")
        // Ann's name is the clickable node that opens her edit dialog.
        dialog(rule.onNode(hasText("Ann") and hasClickAction())) {
            type(R.string.life_points_name_label, "Cat")
            tap(R.string.common_action_ok)
        }
        // No node keeps the old name after the rename.
        rule.onAllNodesWithText("Ann").assertCountEquals(0)
        rule.onNodeWithText("Cat").assertExists()

        dialog(rule.onNode(hasText("Bob") and hasClickAction())) {
            // The checkbox is ticked before Delete is tapped.
            tap(R.string.life_points_delete_player_checkbox_label)
            tap(R.string.action_delete)
        }
        rule.onAllNodesWithText("Bob").assertCountEquals(0)
        // The remaining counter, now Cat, keeps 99 after Bob is removed.
        assertEquals("99", shown())

        dialog(rule.onNodeWithText(s(R.string.life_points_reset_button))) {
            type(R.string.life_points_start_value_label, "40")
            tap(R.string.common_action_ok)
        }
        // Reset sets the remaining counter to the typed start value.
        assertEquals("40", shown())
    }

    @Test
    fun countersAndDigitsSurviveANewActivity() {
        openLifePoints()
        // Three wheels are added first, so that 123 fits.
        rule.onNodeWithText(s(R.string.cd_increase_digits)).performClick()
        addCounter("Ann", "123")
        // The save runs in the view model's scope, which ends with the activity.
        // Its DataStore edit also needs the main looper, which waitForIdle runs.
        rule.waitUntil(5_000) { rule.waitForIdle(); runBlocking { repository.load() }?.counters?.size == 1 }
        // Destroying the first activity ends its view model, so anything shown afterwards must
        // come from storage.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)

        // use closes the second scenario when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use {
            openLifePoints()
            // Waits until the loaded counter is composed before reading the wheels.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Ann").fetchSemanticsNodes().isNotEmpty() }
            // Both the third wheel and the value came back from storage.
            assertEquals("123", shown())
        }
    }
}
