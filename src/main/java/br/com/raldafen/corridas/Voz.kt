package br.com.raldafen.corridas

import android.content.Context
import android.media.AudioAttributes
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Fala textos via TextToSpeech no canal de navegação.
 * Enquanto o motor não está pronto, os textos ficam numa fila e são
 * falados assim que a inicialização termina (ou descartados se falhar; aí a próxima
 * fala cria outro motor).
 */
object Voz {

    private val fila = mutableListOf<String>()
    private var tts: TextToSpeech? = null
    private var pronto = false
    private var falhou = false
    private val faladas = mutableMapOf<String, Long>()

    fun falar(ctx: Context, texto: String) {
        val t = tts
        if (t != null && pronto) { dizer(t, texto); return }
        fila.add(texto)
        // The engine is already initializing, so the queued text is spoken by the init callback.
        // Only a call with no engine, or after a failed one, creates one.
        if (t != null && !falhou) return
        t?.shutdown(); falhou = false
        tts = TextToSpeech(ctx.applicationContext) { status ->
            // With no engine installed the failure comes inside the constructor, before tts is set.
            val motor = tts
            if (status == TextToSpeech.SUCCESS && motor != null) {
                val r = motor.setLanguage(Locale("pt", "BR"))
                // A negative result means pt-BR is missing or unsupported, so generic Portuguese
                // is tried instead.
                if (r < 0) motor.setLanguage(Locale("pt"))
                motor.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                pronto = true
                val pendentes = fila.toList()
                fila.clear()
                pendentes.forEach { dizer(motor, it) }
            } else {
                fila.clear()
                falhou = true
            }
        }
    }

    /** Fala o texto só se a mesma chave não foi falada nos últimos 30 minutos. */
    fun falarUmaVez(ctx: Context, chave: String, texto: String) {
        val agora = System.currentTimeMillis()
        // Keys older than 1,800,000 ms (30 min) are purged first, so the same key can be spoken
        // again after that.
        faladas.entries.removeAll { agora - it.value > 1_800_000 }
        if (faladas.containsKey(chave)) return
        faladas[chave] = agora
        falar(ctx, texto)
    }

    private fun dizer(t: TextToSpeech, texto: String) {
        // QUEUE_ADD waits for the current speech to finish. Identical texts get the same utterance
        // id.
        try { t.speak(texto, TextToSpeech.QUEUE_ADD, null, "vaioz_${texto.hashCode()}") } catch (_: Exception) {}
    }
}
