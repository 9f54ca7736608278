/*
 * Records microphone audio into the file named by path and plays clips back. start() builds a
 * fresh MediaRecorder for each take, and stop() releases it, so recorder holds the current take
 * only between those two calls; getAmplitude() reads that same recorder. Playback always goes
 * through the one player field: open() resets it and loads a new file, and close() stops and
 * resets it without releasing it. getAudioLength reads a file's duration without touching either
 * of them.
 */
package com.zenvatro.kschat.util

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import java.io.IOException
import kotlin.math.log10

/**
 * Records voice messages to an AMR file with MediaRecorder and plays clips with one MediaPlayer
 * that is reused for every clip.
 */
class MyAudioRecorder(private var path: String?) {

    companion object {
        /**
         * The length of the audio file at path in ms, or 0 when it cannot be read.
         */
        fun getAudioLength(path: String?): Int {
            // A null or empty path returns 0 before any retriever is created, so nothing needs
            // releasing.
            if (path.isNullOrEmpty()) return 0
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                // The duration comes back as a string of milliseconds; a missing or non-numeric
                // value gives 0.
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toIntOrNull() ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
                0
            } finally {
                // This runs on success and on failure alike, so the native retriever is freed
                // either way.
                retriever.release()
            }
        }
    }

    private var recorder: MediaRecorder? = null

    /**
     * Stopped and reset by close(), never released, so it stays usable for the next clip.
     */
    val player: MediaPlayer = MediaPlayer()

    fun setPath(path: String?) {
        this.path = path
    }

    /**
     * Starts recording into the current path. MediaRecorder throws IOException or
     * IllegalStateException when it cannot be prepared or started.
     */
    @Throws(IOException::class, IllegalStateException::class)
    fun start() {
        val mediaRecorder = MediaRecorder()
        // The recorder is stored before it is configured, so if prepare() or start() throws,
        // stop() can still find it and release it.
        recorder = mediaRecorder
        // MediaRecorder needs this order: source, then output format, then encoder and file, then
        // prepare() before start().
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        mediaRecorder.setOutputFile(path)
        mediaRecorder.prepare()
        mediaRecorder.start()
    }

    /**
     * Ends the recording and frees the recorder. Does nothing when not recording.
     */
    fun stop() {
        val mediaRecorder = recorder ?: return
        // The field is cleared first, so a second stop() or a later getAmplitude() finds no
        // recorder.
        recorder = null
        try {
            mediaRecorder.stop()
        } finally {
            // release() runs even when stop() throws, as MediaRecorder does when too little was
            // recorded; the exception still reaches the caller.
            mediaRecorder.release()
        }
    }

    /**
     * The loudness since the last call in decibels (0 to about 90), or 0 when not recording.
     */
    fun getAmplitude(): Double {
        val amplitude = recorder?.maxAmplitude ?: return 0.0
        // maxAmplitude resets on each read. The guard keeps log10 away from 0. For example, 1000
        // gives 60 dB and 32767 gives about 90.3.
        return if (amplitude > 1) 20 * log10(amplitude.toDouble()) else 0.0
    }

    /**
     * Plays the file at path from the start. listener is called when it ends.
     */
    fun open(path: String?, listener: MediaPlayer.OnCompletionListener?) {
        try {
            // reset() returns the player to its idle state whatever it was doing, and
            // setDataSource requires that state.
            player.reset()
            player.setDataSource(path)
            player.setOnCompletionListener(listener)
            // prepare() is synchronous, so start() can follow at once; only IOException is caught
            // here.
            player.prepare()
            player.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Stops playback.
     */
    fun close() {
        if (player.isPlaying) {
            player.stop()
        }
        // reset() runs even when nothing is playing, which leaves the player idle for the next
        // open().
        player.reset()
    }
}
