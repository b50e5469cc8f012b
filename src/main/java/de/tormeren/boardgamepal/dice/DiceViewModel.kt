/*
 * Keeps the dice screen state in one StateFlow and changes it only through copy-based updates.
 * Public actions change the count, sides, pips, locks and sorting. Rerolls go through
 * startRerollAnimation, which runs one coroutine per die that swaps in random values at a per-die
 * step interval for about two seconds. Running jobs are tracked by die id in rollingJobs so that a
 * new roll, a shrink or a change of sides can cancel them. When sorting is enabled, a follow-up
 * coroutine re-sorts once a batch settles.
 */
package de.tormeren.boardgamepal.dice

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

/**
 * Each die rolls for as many whole steps as fit in this span, e.g. 2000 / 140 = 14 steps and 2000
 * / 260 = 7 steps.
 */
private const val TOTAL_ROLL_DURATION_MS = 2000L

private const val MIN_STEP_MS = 140

private const val MAX_STEP_MS = 260

class DiceViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(
        DiceUiState(
            dice = rollNewDice(count = 1, sides = 6)
        )
    )
    val uiState: StateFlow<DiceUiState> = _uiState.asStateFlow()

    /**
     * Holds the running roll coroutine for each die id; each job removes its own entry in its
     * finally block.
     */
    private val rollingJobs = mutableMapOf<Int, Job>()
    private var sortJob: Job? = null

    fun setDiceCount(count: Int) {
        // Counts outside 1..9 are clamped, e.g. 12 becomes 9 and 0 becomes 1.
        val newCount = count.coerceIn(1, 9)
        val state = _uiState.value
        val currentDice = state.dice

        if (newCount < currentDice.size) {
            // Removed dice may still be rolling, so their jobs are cancelled before the list is
            // truncated.
            currentDice.drop(newCount).forEach { die -> rollingJobs.remove(die.id)?.cancel() }
            _uiState.update {
                it.copy(
                    diceCount = newCount,
                    dice = currentDice.take(newCount)
                )
            }
        } else if (newCount > currentDice.size) {
            val addedCount = newCount - currentDice.size
            val added = List(addedCount) { offset ->
                val id = currentDice.size + offset
                Die(id = id, value = randomValue(state.sides))
            }
            _uiState.update {
                it.copy(
                    diceCount = newCount,
                    dice = currentDice + added
                )
            }
        } else {
            _uiState.update { it.copy(diceCount = newCount) }
        }
    }

    fun setSides(sides: Int) {
        // Pips are only shown on dice with at most six faces.
        val newShowPips = if (sides <= 6) _uiState.value.showPips else false
        // All dice are replaced with fresh unlocked ones and every rolling job is stopped before
        // the whole set animates with the new side count.
        val newDice = rollNewDice(count = _uiState.value.diceCount, sides = sides)
        cancelAllRollingJobs()
        _uiState.update {
            it.copy(sides = sides, showPips = newShowPips, dice = newDice)
        }
        startRerollAnimation(newDice.map { it.id })
    }

    fun setShowPips(showPips: Boolean) {
        if (!_uiState.value.pipsAvailable) return
        _uiState.update { it.copy(showPips = showPips) }
    }

    fun rerollAll() {
        // Locked dice keep their value; if every die is locked the list is empty and nothing
        // happens.
        val allIds = _uiState.value.dice.filter { !it.locked }.map { it.id }
        startRerollAnimation(allIds)
    }

    fun rerollSingle(id: Int) {
        val die = _uiState.value.dice.firstOrNull { it.id == id } ?: return
        if (die.locked) return
        startRerollAnimation(listOf(id))
    }

    fun toggleLock(id: Int) {
        // Locking a die mid-roll freezes its value, since the roll steps skip locked dice.
        _uiState.update { state ->
            state.copy(
                dice = state.dice.map { die ->
                    if (die.id == id) die.copy(locked = !die.locked) else die
                }
            )
        }
    }

    fun toggleSort() {
        val newValue = !_uiState.value.sortEnabled
        _uiState.update { it.copy(sortEnabled = newValue) }
        // Only enabling sorts at once; disabling keeps the current order.
        if (newValue) {
            performSort()
        }
    }

    fun showInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = true) }
    }

    fun dismissInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = false) }
    }

    private fun performSort() {
        val current = _uiState.value.dice
        // Sorts ascending by value, with locked dice first on ties, e.g. 3 unlocked, 3 locked, 1
        // becomes 1, 3 locked, 3 unlocked.
        val sorted = current.sortedWith(
            compareBy<Die> { it.value }.thenByDescending { it.locked }
        )
        val sameOrder = sorted.map { it.id } == current.map { it.id }
        // When the order is unchanged, isSorting is never set, so the controls stay unlocked.
        if (sameOrder) return

        // The previous timer is cancelled so it cannot clear isSorting early for this newer sort.
        sortJob?.cancel()
        _uiState.update { it.copy(dice = sorted, isSorting = true) }
        sortJob = viewModelScope.launch {
            delay(350L)
            _uiState.update { it.copy(isSorting = false) }
        }
    }

    private fun startRerollAnimation(targetIds: List<Int>) {
        if (targetIds.isEmpty()) return
        val sides = _uiState.value.sides

        // Cancelling here stops an earlier roll of the same die from stepping it further.
        targetIds.forEach { id -> rollingJobs[id]?.cancel() }

        // Roll a new step interval per die per roll so each reroll animates at its own pace.
        val stepMsById = targetIds.associateWith { Random.nextInt(MIN_STEP_MS, MAX_STEP_MS + 1) }

        _uiState.update { state ->
            state.copy(
                dice = state.dice.map { die ->
                    if (die.id in targetIds) die.copy(
                        isRolling = true,
                        slideDurationMs = stepMsById.getValue(die.id)
                    ) else die
                }
            )
        }

        val batchJobs = targetIds.map { id ->
            val stepMs = stepMsById.getValue(id)
            // There is at least one step even if stepMs exceeds the total duration.
            val steps = (TOTAL_ROLL_DURATION_MS / stepMs).toInt().coerceAtLeast(1)
            val job = viewModelScope.launch {
                try {
                    repeat(steps) { index ->
                        delay(stepMs.toLong())
                        // The last step writes the final value and clears isRolling.
                        val isLastStep = index == steps - 1
                        _uiState.update { state ->
                            state.copy(
                                dice = state.dice.map { die ->
                                    if (die.id == id && !die.locked) {
                                        die.copy(
                                            value = randomValue(sides),
                                            isRolling = !isLastStep,
                                            revision = die.revision + 1
                                        )
                                    } else die
                                }
                            )
                        }
                    }
                } finally {
                    // This runs on completion or cancellation, so a cancelled die does not stay
                    // marked as rolling.
                    _uiState.update { state ->
                        state.copy(
                            dice = state.dice.map { die ->
                                if (die.id == id) die.copy(isRolling = false) else die
                            }
                        )
                    }
                    rollingJobs.remove(id)
                }
            }
            rollingJobs[id] = job
            job
        }

        // After all dice of this reroll have settled, sort if sorting is enabled.
        viewModelScope.launch {
            // joinAll also returns when jobs are cancelled, so a sort can follow an interrupted
            // batch too.
            batchJobs.joinAll()
            if (_uiState.value.sortEnabled) {
                performSort()
            }
        }
    }

    private fun cancelAllRollingJobs() {
        // Iterates over a snapshot of the jobs, then empties the map.
        rollingJobs.values.toSet().forEach { it.cancel() }
        rollingJobs.clear()
    }

    private fun rollNewDice(count: Int, sides: Int): List<Die> =
        List(count) { id -> Die(id = id, value = randomValue(sides)) }

    /**
     * The upper bound is exclusive, so this yields 1..sides, e.g. 1..6 for six sides.
     */
    private fun randomValue(sides: Int): Int = Random.nextInt(1, sides + 1)

    override fun onCleared() {
        cancelAllRollingJobs()
        sortJob?.cancel()
        super.onCleared()
    }
}
