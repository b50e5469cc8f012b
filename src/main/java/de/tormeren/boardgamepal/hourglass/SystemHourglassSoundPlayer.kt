package de.tormeren.boardgamepal.hourglass

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.media.SoundPool
import android.net.Uri
import android.util.Log

import de.tormeren.boardgamepal.settings.HourglassSoundOption
import de.tormeren.boardgamepal.settings.HourglassSoundPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * [HourglassSoundPlayer] backed by Android's [SoundPool] for short expiry sounds, with a
 * [MediaPlayer] fallback while the sound isn't loaded yet.
 *
 * The expiry sound (selected in [HourglassSoundPreferences]) is loaded from the URI resolved for
 * the current [HourglassSoundOption] (the system alarm tone for
 * [HourglassSoundOption.SYSTEM_DEFAULT], or the user-selected URI for [HourglassSoundOption.CUSTOM]).
 */
class SystemHourglassSoundPlayer(
    private val applicationContext: Context,
) : HourglassSoundPlayer {
    /**
     * Dedicated [CoroutineScope] for asynchronous sound operations (loading into [SoundPool],
     * resolving system tones, or starting the fallback [MediaPlayer]).
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A single stream with alarm usage, so playback follows the alarm volume that isSoundMuted
     * checks.
     */
    private val soundPool = SoundPool
        .Builder()
        .setMaxStreams(1)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
        ).build()

    /**
     * Stays null until a load completes successfully.
     */
    @Volatile private var loadedSoundId: Int? = null

    /** The [HourglassSoundOption] that [loadedSoundId] was loaded from, used to detect when the selected option changed and the buffer must be reloaded. */
    @Volatile private var loadedForOption: HourglassSoundOption? = null

    /**
     * -1 matches no sample id, so completions are ignored until a load has been issued.
     */
    @Volatile private var pendingLoadId: Int = -1

    /** The stream id of the most recently started expiry sound, used to stop it from [stop]. */
    @Volatile private var activeStreamId: Int = 0

    /** A fallback [MediaPlayer], started when the sound isn't ready in the [SoundPool] when the public API is called, and released after completion. */
    @Volatile private var fallbackPlayer: MediaPlayer? = null

    init {
        // Only the latest load is accepted. Completions of earlier loads are not adopted.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0 && sampleId == pendingLoadId) {
                // The sample loaded before is replaced, so it leaves the pool.
                loadedSoundId?.let { soundPool.unload(it) }
                loadedSoundId = sampleId
                loadedForOption = pendingForOption
            } else if (status != 0) {
                Log.w(TAG, "SoundPool failed to load expiry sound, status=$status")
            } else {
                // An earlier load that finished late is not adopted, so it leaves the pool.
                soundPool.unload(sampleId)
            }
            // Cleared when the latest load completes, including a failure, so a later prepare()
            // can retry; an earlier load finishing late leaves the latest one pending.
            if (sampleId == pendingLoadId) pendingForOption = null
        }
    }

    /**
     * Declared after init. The listener reads it only on later load completions, so its null
     * initializer has already run.
     */
    @Volatile private var pendingForOption: HourglassSoundOption? = null

    override fun prepare() {
        val option = HourglassSoundPreferences.soundOption
        if (option == HourglassSoundOption.NONE) return
        // Skips the load when this option is already loaded or still loading.
        if (loadedForOption == option || pendingForOption == option) return

        val uri = resolveUri(option) ?: return
        scope.launch {
            try {
                // A null descriptor loads nothing. use closes the descriptor once load() has been
                // issued.
                applicationContext.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                    pendingForOption = option
                    pendingLoadId = soundPool.load(afd.fileDescriptor, afd.startOffset, afd.length, 1)
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load expiry sound into SoundPool", e)
            }
        }
    }

    override fun playExpirySound() {
        val option = HourglassSoundPreferences.soundOption
        if (option == HourglassSoundOption.NONE) return

        // A buffer loaded for a different option is never played. The MediaPlayer fallback plays
        // instead.
        val soundId = loadedSoundId?.takeIf { loadedForOption == option }
        if (soundId != null) {
            // Full left/right volume, priority 1, no loop (plays once), normal rate.
            activeStreamId =
                soundPool.play(
                    soundId,
                    1f,
                    1f,
                    1,
                    0,
                    1f,
                )
        } else {
            // Runs on IO because MediaPlayer.prepare() blocks until the source is ready.
            scope.launch {
                val uri = resolveUri(option) ?: return@launch
                try {
                    val player =
                        MediaPlayer().apply {
                            setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build(),
                            )
                            setDataSource(applicationContext, uri)
                            setOnCompletionListener {
                                // Forget the finished player so stop() doesn't touch a released instance
                                if (fallbackPlayer === it) fallbackPlayer = null
                                it.release()
                            }
                            prepare()
                            start()
                        }
                    // Stored only after start(). If setup throws, the player is never stored.
                    fallbackPlayer = player
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to play fallback expiry sound", e)
                }
            }
        }
    }

    override fun isSoundMuted(): Boolean {
        // NONE plays nothing, so it is never reported as muted.
        if (HourglassSoundPreferences.soundOption == HourglassSoundOption.NONE) return false

        val audioManager =
            applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val isVolumeDown =
            audioManager.getStreamVolume(AudioManager.STREAM_ALARM) == 0
        val isRingerSoundOff =
            audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
        // Either a zero alarm volume or a silent ringer counts as muted.
        return isVolumeDown || isRingerSoundOff
    }

    /**
     * Resolves the URI of the expiry sound for the given [option]:
     * - [HourglassSoundOption.SYSTEM_DEFAULT]: the system alarm tone ([RingtoneManager.TYPE_ALARM]).
     * - [HourglassSoundOption.CUSTOM]: the user-selected URI persisted in [HourglassSoundPreferences], or `null` if none is set.
     * - [HourglassSoundOption.NONE]: `null`.
     *
     * @param option The [HourglassSoundOption] to resolve a URI for.
     */
    private fun resolveUri(option: HourglassSoundOption): Uri? =
        when (option) {
            HourglassSoundOption.SYSTEM_DEFAULT ->
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            HourglassSoundOption.CUSTOM ->
                HourglassSoundPreferences.customSoundUri?.let(Uri::parse)
            HourglassSoundOption.NONE -> null
        }

    override fun stop() {
        // Stops both paths, since either one may be playing.
        soundPool.stop(activeStreamId)

        fallbackPlayer?.let { player ->
            if (player.isPlaying) player.stop()
            // Released even when already finished, then forgotten so no released player is reused.
            player.release()
        }
        fallbackPlayer = null
    }

    private companion object {
        private const val TAG = "HourglassSoundPlayer"
    }
}
