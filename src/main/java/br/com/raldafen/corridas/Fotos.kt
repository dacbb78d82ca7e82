/*
 * Turns camera or picked images into square profile photos or large document images, encodes them
 * as JPEG data URIs, and fetches profile and delivery photos over HTTP into in-memory caches.
 * preparar and prepararDocumento share one pipeline: decode the bounds only, pick a power-of-two
 * sample size, decode, read the EXIF rotation, then crop or scale with a Matrix. baixar keeps the
 * cache and versoes maps in step so that a changed version string evicts the stale bitmap, and
 * esquecer clears both. mostrar and ampliar build on baixar to show a circular thumbnail that
 * opens a zoomable fullscreen dialog.
 */
package br.com.raldafen.corridas

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import android.util.LruCache
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.lifecycleScope
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fotos de perfil: tira (câmera frontal, via FileProvider), redimensiona, converte em base64
 * e mostra com cache por usuário. As fotos são servidas por foto.php.
 */
object Fotos {
    // Cache em memória por usuário e a versão de cada foto guardada
    private val cache = LruCache<Int, Bitmap>(16)
    /**
     * Holds the version string of each cached profile photo, only for photos fetched with a
     * non-blank version. The default LruCache sizeOf counts entries, so the cache above keeps at
     * most 16 bitmaps.
     */
    private val versoes = ConcurrentHashMap<Int, String>()

    /** URI (FileProvider) onde a câmera frontal grava o selfie. */
    fun novoDestino(ctx: Context): Uri {
        val dir = File(ctx.cacheDir, "fotos").apply { mkdirs() }
        // The file name is fixed, so every call returns the same URI and each new selfie
        // overwrites the last one.
        val arq = File(dir, "selfie.jpg")
        // The authority must match a FileProvider configured for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(ctx, ctx.packageName + ".arquivos", arq)
    }

    /** Pede a câmera frontal direto. */
    class TirarSelfie : ActivityResultContracts.TakePicture() {
        /**
         * The three extras only ask for the front camera. Whether it opens depends on the camera
         * app that handles the intent.
         */
        override fun createIntent(context: Context, input: Uri): Intent {
            return super.createIntent(context, input).apply {
                putExtra("android.intent.extras.CAMERA_FACING", 1)
                putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
            }
        }
    }

    /** Lê o URI (foto escolhida ou o selfie), recorta quadrado central e escala p/ 640. */
    fun preparar(ctx: Context, uri: Uri): Bitmap? {
        val cr = ctx.contentResolver
        // With inJustDecodeBounds, only outWidth and outHeight are filled, so no pixels are
        // allocated before the sample size is chosen.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        } catch (e: Exception) { return null }
        var amostra = 1
        // Doubles the sample while the halved longest side is still at least 900. For 4000x3000:
        // 2000 gives 2, 1000 gives 4, 500 stops, so the image decodes at about 1000x750.
        while (max(opts.outWidth, opts.outHeight) / (amostra * 2) >= 900) amostra *= 2
        val bruto = try {
            cr.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(
                    it,
                    null,
                    BitmapFactory.Options().apply { inSampleSize = amostra }
                )
            }
        } catch (e: Exception) {
            null
        } ?: return null
        // Any failure while reading EXIF makes the whole method return null, while a stream that
        // cannot be opened counts as no rotation.
        val graus = try {
            cr.openInputStream(uri)?.use {
                val ori = ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                when (ori) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { return null }
        return try {
            // Takes the centered square of the shorter side. A 1000x750 bitmap gives lado 750, x
            // 125 and y 0.
            val lado = min(bruto.width, bruto.height)
            val x = (bruto.width - lado) / 2
            val y = (bruto.height - lado) / 2
            val m = Matrix().apply { postRotate(graus) }
            // The matrix rotates the cropped square, and the result is then resized to exactly
            // 640x640.
            Bitmap.createScaledBitmap(Bitmap.createBitmap(bruto, x, y, lado, lado, m, true), 640, 640, true)
        } catch (e: Exception) {
            null
        }
    }

    /** Prepara uma imagem GRANDE de documento: lado até 1600px, SEM recorte quadrado, orientação corrigida, em base64. */
    fun prepararDocumento(ctx: Context, uri: Uri): String? {
        val cr = ctx.contentResolver
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        } catch (e: Exception) { return null }
        var amostra = 1
        // Same doubling as preparar but with a 1600 limit. 4000x3000 stops at amostra 2 and
        // decodes at 2000x1500.
        while (max(opts.outWidth, opts.outHeight) / (amostra * 2) >= 1600) amostra *= 2
        val bruto = try {
            cr.openInputStream(uri)?.use {
                BitmapFactory.decodeStream(
                    it,
                    null,
                    BitmapFactory.Options().apply { inSampleSize = amostra }
                )
            }
        } catch (e: Exception) {
            null
        } ?: return null
        // Unlike preparar, an EXIF read failure here falls back to no rotation instead of failing.
        val graus = try {
            cr.openInputStream(uri)?.use {
                when (ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }
            } ?: 0f
        } catch (e: Exception) { 0f }
        return try {
            // Only ever shrinks. For a 2000x1500 decode, f = 0.8 gives 1600x1200, while a smaller
            // image keeps f = 1.
            val f = min(1f, 1600f / max(bruto.width, bruto.height))
            val m = Matrix().apply { postRotate(graus); postScale(f, f) }
            base64(Bitmap.createBitmap(bruto, 0, 0, bruto.width, bruto.height, m, true))
        } catch (e: Exception) { null }
    }

    fun base64(bmp: Bitmap): String {
        val bos = ByteArrayOutputStream()
        // JPEG at quality 85. NO_WRAP keeps the base64 on one line so the data URI stays unbroken.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos)
        return "data:image/jpeg;base64," +
                Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * isCircular clips the bitmap to a circle for avatar display.
     */
    fun redonda(ctx: Context, bmp: Bitmap): Drawable =
        RoundedBitmapDrawableFactory.create(ctx.resources, bmp).apply { isCircular = true }

    /** Esquece a cache desta foto (após trocar), pra recarregar a nova logo. */
    fun esquecer(uid: Int) {
        // Both maps must be cleared, or a later baixar could return the old bitmap or compare
        // against an old version.
        cache.remove(uid)
        versoes.remove(uid)
    }

    // Fotos de entrega: ficam só na memória (cache LRU).
    private val cacheEntrega = LruCache<Int, Bitmap>(24)

    suspend fun baixarEntrega(fotoId: Int): Bitmap? {
        // Non-positive ids never hit the network. A cached bitmap is returned with no freshness
        // check, since delivery photos carry no version.
        if (fotoId <= 0) return null
        cacheEntrega.get(fotoId)?.let { return it }
        val bmp = withContext(Dispatchers.IO) {
            var c: HttpURLConnection? = null
            try {
                // Drops the last path segment of the API URL, so "a/b/c" becomes "a/b".
                val base = BuildConfig.API_URL.substringBeforeLast('/')
                c = URL("$base/entrega_foto.php?id=$fotoId").openConnection() as HttpURLConnection
                Api.sessao.token?.let { c.setRequestProperty("X-Token", it) }
                c.connectTimeout = 10000; c.readTimeout = 20000
                // Non-200 responses, decode failures and exceptions all yield null, so nothing is
                // cached and the next call tries again.
                if (c.responseCode != 200) return@withContext null
                c.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) { null } finally { c?.disconnect() }
        } ?: return null
        cacheEntrega.put(fotoId, bmp)
        return bmp
    }

    /** Baixa a foto do servidor (memória > rede). Versão muda quando a foto muda. */
    suspend fun baixar(uid: Int, versao: String? = null): Bitmap? {
        if (uid <= 0) return null
        // Evicts only when both the requested and the stored version are known and differ. A
        // bitmap cached without a version is reused until esquecer runs.
        if (!versao.isNullOrBlank() && versoes[uid] != null && versoes[uid] != versao) cache.remove(uid)
        cache.get(uid)?.let { return it }
        val b = withContext(Dispatchers.IO) {
            var c: HttpURLConnection? = null
            try {
                val base = BuildConfig.API_URL.substringBeforeLast('/')
                // Without a version, the current time makes each request URL unique.
                val v = if (!versao.isNullOrBlank()) versao else System.currentTimeMillis().toString()
                c = URL(
                    "$base/foto.php?u=$uid&v=$v"
                ).openConnection() as HttpURLConnection
                // Turns off the HTTP cache so a changed photo on the server is not served from a
                // stale local copy.
                c.useCaches = false
                Api.sessao.token?.let { c.setRequestProperty("X-Token", it) }
                c.connectTimeout = 10000; c.readTimeout = 15000
                if (c.responseCode != 200) return@withContext null
                c.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } finally {
                c?.disconnect()
            }
        } ?: return null
        cache.put(uid, b)
        // The version is recorded only after a successful download, so a failed fetch leaves the
        // previous version in place.
        if (!versao.isNullOrBlank()) versoes[uid] = versao
        return b
    }

    /** Carrega a foto no alvo. Tocar amplia a foto com zoom. */
    fun mostrar(act: AppCompatActivity, alvo: ImageView, uid: Int, versao: String? = null) {
        // Runs in the activity's lifecycle scope, so the load is cancelled with the activity. On
        // failure, the view and its click listener are left unchanged.
        act.lifecycleScope.launch {
            val b = baixar(uid, versao) ?: return@launch
            alvo.setImageDrawable(redonda(act, b))
            alvo.setOnClickListener { ampliar(act, b) }
        }
    }

    /** Abre a foto grande (fullscreen escuro). Beliscar = zoom, toque simples = desfaz o zoom ou fecha. */
    fun ampliar(ctx: Context, bmp: Bitmap) {
        val dlg = Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val img = ImageView(ctx).apply {
            setImageBitmap(bmp)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundColor(0xF00A0E14.toInt())
            contentDescription = "Foto ampliada"
        }
        // Shared by the pinch listener and the tap handler, so each sees the other's changes to
        // the zoom.
        var escala = 1f
        val detector = ScaleGestureDetector(
            ctx,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(g: ScaleGestureDetector): Boolean {
                    // Multiplies the running scale by each gesture step and clamps it to the range
                    // 1 to 4.
                    escala = (escala * g.scaleFactor).coerceIn(1f, 4f)
                    img.scaleX = escala
                    img.scaleY = escala; return true
                }
            })
        img.setOnTouchListener { v, e ->
            detector.onTouchEvent(e)
            // A tap counts as a single-finger lift within 250 ms of touch-down while no pinch is
            // in progress. The handler returns true, so the view consumes every event.
            if (e.actionMasked == MotionEvent.ACTION_UP && e.eventTime - e.downTime < 250 &&
                e.pointerCount == 1 && !detector.isInProgress
            ) {
                if (escala > 1.05f) {
                    // Resets the tracked scale at once while the animation brings the view back,
                    // so the next pinch starts from 1.
                    escala = 1f; img.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                } else {
                    // performClick lets the view report the click before the dialog closes.
                    v.performClick(); dlg.dismiss()
                }
            }; true
        }
        dlg.setContentView(img)
        dlg.show()
    }
}
