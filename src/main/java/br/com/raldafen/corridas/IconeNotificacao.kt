package br.com.raldafen.corridas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Logo do app em bitmap colorido, pra usar como largeIcon das notificacoes.
 * Decodificado uma vez e reutilizado em todas as notificacoes.
 */
object IconeNotificacao {

    /**
     * Volatile so a bitmap cached by one thread is seen by others.
     */
    @Volatile private var cache: Bitmap? = null

    fun grande(ctx: Context): Bitmap? {
        cache?.let { return it }
        return try {
            val res = ctx.applicationContext.resources
            val bmp = BitmapFactory.decodeResource(res, R.drawable.ic_notificacao_grande)
            // A null decode result is stored but skipped by the check above, so decoding is
            // retried on the next call.
            cache = bmp
            bmp
        } catch (_: Exception) {
            null
        }
    }
}
