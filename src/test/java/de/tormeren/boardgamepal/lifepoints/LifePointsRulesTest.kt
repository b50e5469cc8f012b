/*
 * Checks the life points rules directly, without any screen: rotating and replacing digits,
 * clamping values, deciding when the digit count may shrink, and rejecting bad stored snapshots.
 * The last test writes raw text into the life points DataStore, so the repository's load path
 * meets the same input that fails to decode.
 */
package de.tormeren.boardgamepal.lifepoints

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class LifePointsRulesTest {
    @Test
    fun digitsRotateAndReplaceInPlace() {
        // Wrap-around without carry, both ways, at any position.
        assertEquals(10, rotateDigit(19, 0, 1))
        assertEquals(19, rotateDigit(10, 0, -1))
        // Position 1 is the tens: 7 + 3 = 10 wraps to 0 and the hundreds keep 4, giving 402.
        assertEquals(402, rotateDigit(472, 1, 3))
        // Position 2 of 5 holds an implicit 0; one step down wraps it to 9, giving 905.
        assertEquals(905, rotateDigit(5, 2, -1))
        assertEquals(492, withDigit(472, 1, 9))
        // Setting the thousands of 5 to 2 fills the positions between with zeros: 2005.
        assertEquals(2005, withDigit(5, 3, 2))
    }

    @Test
    fun valuesClampAndDigitCountShrinksOnlyWhenAllFit() {
        assertEquals(55, adjustValue(50, 5, 99))
        // 98 + 5 would be 103, so the value is held at the maximum 99.
        assertEquals(99, adjustValue(98, 5, 99))
        // 3 − 5 stops at 0.
        assertEquals(0, adjustValue(3, -5, 99))
        fun counters(vararg values: Int) = values.mapIndexed { i, v -> LifeCounter(i, "C$i", v) }
        // Three digits may drop to two only if every value fits: 99 and 0 fit, but 100 does not.
        assertTrue(canDecreaseDigitCount(3, counters(99, 0)))
        assertFalse(canDecreaseDigitCount(3, counters(5, 100)))
        assertTrue(canDecreaseDigitCount(2, emptyList()))
        // At MIN_DIGIT_COUNT the count never shrinks, even with no counters.
        assertFalse(canDecreaseDigitCount(MIN_DIGIT_COUNT, emptyList()))
    }

    @Test
    fun garbageSnapshotThrowsAndLoadsAsNull() = runBlocking {
        val context: Context = ApplicationProvider.getApplicationContext()
        val repository = DataStoreLifePointsRepository(context)
        for (garbage in listOf("", "not json", "[1]", """{"version":1,"counters":[]}""")) {
            assertTrue(runCatching { decodeLifePointsSnapshot(garbage) }.isFailure)
            context.lifePointsDataStore.edit { it[KEY_SNAPSHOT] = garbage }
            // load turns the same decoding failure into null instead of throwing.
            assertNull(repository.load())
        }
    }
}
