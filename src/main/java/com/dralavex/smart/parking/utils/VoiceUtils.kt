package com.dralavex.smart.parking.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/** Speaks texts aloud with the system's text-to-speech, in Chinese. */
class VoiceUtils private constructor() {
    private var tts: TextToSpeech? = null
    private var ready = false
    private var pending: String? = null

    /** Speaks text, starting the speech engine on first use (the text waits until it is ready). */
    fun initmTts(context: Context?, text: String) {
        if (ready) {
            speak(text)
            return
        }
        pending = text
        if (tts == null && context != null) {
            tts = TextToSpeech(context.applicationContext) { status ->
                ready = status == TextToSpeech.SUCCESS
                if (ready) {
                    tts?.language = Locale.CHINA
                    pending?.let { speak(it) }
                }
                pending = null
            }
        }
    }

    private fun speak(text: String) {
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, "VoiceUtils")
    }

    companion object {
        private val INSTANCE by lazy { VoiceUtils() }

        @JvmStatic
        fun getInstance(): VoiceUtils = INSTANCE
    }
}
