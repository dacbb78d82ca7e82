/*
 * Plays short notification sounds from raw resources through one shared MediaPlayer, so a new
 * sound cuts off the one still playing. Any exception while setting up or starting just leaves the
 * app silent for that call.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

/** Sons curtos do app: "você ficou online", "você ficou offline" e "chegou corrida". */
object Sons {
    private var tocando: MediaPlayer? = null

    fun online(ctx: Context) = tocar(ctx, R.raw.online)
    fun offline(ctx: Context) = tocar(ctx, R.raw.offline)
    fun corrida(ctx: Context) = tocar(ctx, R.raw.corrida)

    private fun tocar(ctx: Context, som: Int) {
        try {
            // Stops a sound still in progress; a player that already ended released itself and
            // cleared the reference in its listener.
            tocando?.release()
            val mp = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                ctx.applicationContext.resources.openRawResourceFd(som).use { afd ->
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                }
                // The identity check keeps an older player that ends late from clearing the
                // reference to a newer one.
                setOnCompletionListener { it.release(); if (tocando === it) tocando = null }
                setOnErrorListener { p, _, _ -> p.release(); if (tocando === p) tocando = null; true }
                prepare()
                start()
            }
            tocando = mp
        } catch (_: Exception) {
            // sem som agora, ok
        }
    }
}
