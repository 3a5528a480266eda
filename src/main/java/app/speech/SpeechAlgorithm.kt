/*
 * Runs one speech-recognition session as a DetectorAlgorithm. start creates a recognizer and
 * listens, and a main-looper timer stops listening when the window ends. The first result or error
 * goes to the weakly held detector, and then stop destroys the recognizer. pause cancels the
 * session and its timer, and resume listens again on the same recognizer.
 */
package app.speech

import algorithm.DetectorAlgorithm
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import detection.Detector
import java.lang.ref.WeakReference

/**
 * Listens with the SpeechRecognizer for [listenDurationMillis] and reports what was heard, or the
 * recognizer's error code. With [variableListening], [speechCloseDetection] ms of silence also end
 * listening, unless [ignoreSilenceDuration]. Runs on the main thread.
 */
class SpeechAlgorithm(
    private val context: Context?,
    private val language: String,
    private val listenDurationMillis: Long,
    private val speechCloseDetection: Long?,
    private val variableListening: Boolean,
    private val ignoreSilenceDuration: Boolean
) : DetectorAlgorithm, RecognitionListener {
    override var listener: WeakReference<Detector>? = null
    private var recognizer: SpeechRecognizer? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each listen posts this runnable, and stop and pause remove it. stopListening lets the
     * recognizer finish with the speech heard so far.
     */
    private val endOfWindow = Runnable { recognizer?.stopListening() }

    override fun start() {
        // A second start while a recognizer exists does nothing, so only one session runs at a
        // time.
        if (recognizer != null) return
        // Without a context no recognizer can be created, so ERROR_CLIENT is reported and nothing
        // starts.
        val context = context ?: return run { listener?.get()?.onError(this, SpeechRecognizer.ERROR_CLIENT) }
        recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply { setRecognitionListener(this@SpeechAlgorithm) }
        listen()
        listener?.get()?.onStart(this)
    }

    private fun listen() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        // The silence length is sent only when variable listening is on, silence is not ignored
        // and a value is given.
        if (variableListening && !ignoreSilenceDuration && speechCloseDetection != null) {
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, speechCloseDetection)
        }
        recognizer?.startListening(intent)
        handler.postDelayed(endOfWindow, listenDurationMillis)
    }

    override fun stop() {
        handler.removeCallbacks(endOfWindow)
        // A null recognizer means stop already ran, so the method returns before notifying.
        // Because onResults and onError both call stop, a later stop call reports nothing twice.
        recognizer?.destroy() ?: return
        recognizer = null
        listener?.get()?.onStop(this)
        listener?.get()?.onCleanup(this)
    }

    override fun pause() {
        handler.removeCallbacks(endOfWindow)
        recognizer?.cancel()
        listener?.get()?.onPause(this)
    }

    override fun resume() {
        listen()
        listener?.get()?.onResume(this)
    }

    override fun onResults(results: Bundle?) {
        val heard = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        listener?.get()?.onDetected(this, heard)
        stop()
    }

    override fun onError(error: Int) {
        listener?.get()?.onError(this, error)
        stop()
    }

    override fun onReadyForSpeech(params: Bundle?) {}
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}
    override fun onPartialResults(partialResults: Bundle?) {}
    override fun onEvent(eventType: Int, params: Bundle?) {}
}
