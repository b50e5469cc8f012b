/*
 * Holds the life-counter screen state in one StateFlow and saves counters and digit count through
 * a repository. On creation it loads a stored snapshot in the background and replaces the default
 * counters and digit count with it. Each counter or digit-count change first updates the state and
 * then calls persist, which saves a snapshot of the current values. Dialog show and dismiss
 * methods only toggle flags and save nothing.
 */
package de.tormeren.boardgamepal.lifepoints

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LifePointsViewModel(
    private val repository: LifePointsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(LifePointsUiState())
    val uiState: StateFlow<LifePointsUiState> = _uiState.asStateFlow()

    /**
     * Source of ids for new counters; it is restored from the snapshot so that new ids do not
     * reuse the ids of stored counters.
     */
    private var nextCounterId = 0

    init {
        viewModelScope.launch {
            // A null result means nothing was stored, so the defaults from LifePointsUiState()
            // stay in place.
            val stored = repository.load() ?: return@launch
            nextCounterId = stored.nextCounterId
            // The stored digit count is clamped into MIN_DIGIT_COUNT..MAX_DIGIT_COUNT before it
            // reaches the UI; the counters are taken as stored, with no clamping.
            _uiState.update { state ->
                state.copy(
                    counters = stored.counters,
                    digitCount = stored.digitCount.coerceIn(MIN_DIGIT_COUNT, MAX_DIGIT_COUNT),
                )
            }
        }
    }

    /**
     * The snapshot is built inside the coroutine, so it reads the state at the moment the
     * coroutine runs, not at the moment persist is called.
     */
    private fun persist() {
        viewModelScope.launch {
            repository.save(
                LifePointsSnapshot(
                    nextCounterId = nextCounterId,
                    digitCount = _uiState.value.digitCount,
                    counters = _uiState.value.counters,
                )
            )
        }
    }

    fun showAddDialog() {
        _uiState.update { it.copy(showAddDialog = true) }
    }

    fun dismissAddDialog() {
        _uiState.update { it.copy(showAddDialog = false) }
    }

    fun addCounter(name: String, startValue: Int) {
        // Input such as "  Alice  " becomes "Alice" and is then cut to the maximum length; blank
        // or taken names return without a save and leave the dialog open.
        val trimmed = name.trim().take(MAX_LIFE_COUNTER_NAME_LENGTH)
        if (trimmed.isBlank()) return
        if (isLifeCounterNameTaken(trimmed, _uiState.value.counters.map { it.name })) return
        // The id is post-incremented, so the first counter gets id 0 and nextCounterId becomes 1;
        // the start value is clamped, so with a maxValue of 999 a start of 1200 becomes 999.
        val counter = LifeCounter(
            id = nextCounterId++,
            name = trimmed,
            value = startValue.coerceIn(0, _uiState.value.maxValue),
        )
        _uiState.update { it.copy(counters = it.counters + counter, showAddDialog = false) }
        persist()
    }

    fun increaseDigitCount() {
        // When the limit is reached, the state stays unchanged, but persist still runs.
        _uiState.update { state ->
            if (!state.canIncreaseDigits) state else state.copy(digitCount = state.digitCount + 1)
        }
        persist()
    }

    fun decreaseDigitCount() {
        _uiState.update { state ->
            if (!state.canDecreaseDigits) state else state.copy(digitCount = state.digitCount - 1)
        }
        persist()
    }

    /**
     * Only the counter with a matching id changes; an unknown id leaves the list as it is.
     */
    fun rotateCounterDigit(counterId: Int, position: Int, delta: Int) {
        _uiState.update { state ->
            val updated = state.counters.map { counter ->
                if (counter.id != counterId) return@map counter
                counter.copy(value = rotateDigit(counter.value, position, delta))
            }
            state.copy(counters = updated)
        }
        persist()
    }

    fun adjustCounter(counterId: Int, delta: Int) {
        _uiState.update { state ->
            val updated = state.counters.map { counter ->
                if (counter.id != counterId) return@map counter
                // Unlike rotateDigit, adjustValue receives the current maxValue.
                counter.copy(value = adjustValue(counter.value, delta, state.maxValue))
            }
            state.copy(counters = updated)
        }
        persist()
    }

    fun showResetDialog() {
        _uiState.update { it.copy(showResetDialog = true) }
    }

    fun dismissResetDialog() {
        _uiState.update { it.copy(showResetDialog = false) }
    }

    fun confirmReset(value: Int) {
        _uiState.update { state ->
            val bounded = value.coerceIn(0, state.maxValue)
            state.copy(
                counters = state.counters.map { it.copy(value = bounded) },
                showResetDialog = false,
            )
        }
        persist()
    }

    fun requestEditCounter(counter: LifeCounter) {
        _uiState.update { it.copy(counterPendingEdit = counter) }
    }

    fun dismissEditCounter() {
        _uiState.update { it.copy(counterPendingEdit = null) }
    }

    fun confirmEditCounter(name: String) {
        val pending = _uiState.value.counterPendingEdit ?: return
        val trimmed = name.trim().take(MAX_LIFE_COUNTER_NAME_LENGTH)
        // The edited counter's own name is left out, so confirming with an unchanged name passes
        // the check.
        val otherNames = _uiState.value.counters.filterNot { it.id == pending.id }.map { it.name }
        if (trimmed.isBlank() || isLifeCounterNameTaken(trimmed, otherNames)) return
        _uiState.update { state ->
            val updated = state.counters.map { counter ->
                if (counter.id != pending.id) return@map counter
                counter.copy(name = trimmed)
            }
            state.copy(counters = updated, counterPendingEdit = null)
        }
        persist()
    }

    fun confirmDeleteCounter() {
        // Deletion targets the counter pending edit and does nothing when no counter is pending.
        val pending = _uiState.value.counterPendingEdit ?: return
        _uiState.update { state ->
            state.copy(
                counters = state.counters.filterNot { it.id == pending.id },
                counterPendingEdit = null,
            )
        }
        persist()
    }

    fun showInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = true) }
    }

    fun dismissInfoDialog() {
        _uiState.update { it.copy(showInfoDialog = false) }
    }

    companion object {
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application context is passed so the repository does not keep an Activity
                // alive.
                LifePointsViewModel(DataStoreLifePointsRepository(context.applicationContext))
            }
        }
    }
}
