/*
 * Collects between a minimum and a maximum number of camera photos for one ride stage, either
 * pickup ("coleta") or delivery, shows them in three fixed slots, and uploads them all in one
 * request. abrir builds the launch intent, and onCreate reads the ride id, stage and limits from
 * it, reloads photos kept in a cache JSON file after recreation, and opens the camera on first
 * entry. Each capture goes through the TakePicture contract into one cache file and is turned by
 * Fotos.prepararDocumento into a string added to fotos. desenhar then redraws the slots and
 * rewrites the JSON file. enviar posts the list as "mot_fotos", and on success deletes the file
 * and finishes with RESULT_OK.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import br.com.raldafen.corridas.databinding.ActivityFotosEntregaBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** Fotos obrigatórias do momento da Coleta (encomenda retirada) e da
 *  Entrega (destino + encomenda/recebedor), enviadas todas juntas de uma vez. */
class FotosEntregaActivity : BaseActivity() {
    companion object {
        const val EXTRA_CORRIDA = "corrida_id"; const val EXTRA_ETAPA = "etapa"
        const val EXTRA_MIN = "min"; const val EXTRA_MAX = "max"
        /**
         * The limits are not checked here: onCreate clamps them, so the minimum is at least 1 and
         * the maximum at least the minimum.
         */
        fun abrir(ctx: Context, corridaId: Int, etapa: String, min: Int, max: Int) =
            Intent(ctx, FotosEntregaActivity::class.java)
                .putExtra(EXTRA_CORRIDA, corridaId).putExtra(EXTRA_ETAPA, etapa)
                .putExtra(EXTRA_MIN, min).putExtra(EXTRA_MAX, max)
    }

    private lateinit var b: ActivityFotosEntregaBinding
    private var corridaId = 0; private var etapa = "coleta"; private var minimo = 1; private var maximo = 3
    /**
     * Uri of the cache file the camera writes into; onSaveInstanceState keeps it so the capture
     * result can still be read if the activity is recreated while the camera is open.
     */
    private var destino: Uri? = null
    private val fotos = mutableListOf<String>()   // data-URLs, na ordem

    /**
     * When permission is granted, the capture is retried through abrirCamera, which checks the
     * maximum again.
     */
    private val pedirCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) abrirCamera() else mensagem(b.txtErro, "Permita a câmera para fotografar a entrega.")
    }
    private val fotografar = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val uri = destino ?: return@registerForActivityResult
        if (!ok) return@registerForActivityResult
        val dado = Fotos.prepararDocumento(this, uri)
        if (dado == null) { mensagem(b.txtErro, "Não foi possível usar essa foto. Tente de novo."); return@registerForActivityResult }
        // When the list is already full, a capture that succeeded is discarded without any
        // message.
        if (fotos.size < maximo) fotos.add(dado)
        mensagem(b.txtErro, null)
        desenhar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityFotosEntregaBinding.inflate(layoutInflater); setContentView(b.root)

        corridaId = intent.getIntExtra(EXTRA_CORRIDA, 0)
        etapa = intent.getStringExtra(EXTRA_ETAPA) ?: "coleta"
        // Example: extras min=0, max=2 give minimo 1 and maximo 2, while min=4, max=3 give minimo
        // 4 and maximo 4.
        minimo = intent.getIntExtra(EXTRA_MIN, 1).coerceAtLeast(1)
        maximo = intent.getIntExtra(EXTRA_MAX, 3).coerceAtLeast(minimo)
        // This runs before any pending capture result is delivered, so the fotografar callback
        // finds the Uri again.
        savedInstanceState?.getString("destino")?.let { destino = Uri.parse(it) }

        // Se a tela foi recriada (rotação, app fechado no meio), recarrega as fotos que já tirou.
        if (savedInstanceState != null) restaurar()

        val coleta = etapa == "coleta"
        configurarBarra(b.barra, if (coleta) "Fotos da retirada" else "Fotos da entrega", comVoltar = true)
        b.txtTitulo.text = if (coleta) "📦 Chegou para retirar?" else "📦 Chegou ao destino?"
        b.txtInstrucao.text = (if (coleta)
            "Antes de iniciar a entrega, fotografe a encomenda que você está retirando (e, se quiser, o local)."
        else
            "Antes de encerrar, fotografe a encomenda entregue (e, se quiser, o local ou quem recebeu).") +
            "\nMínimo de $minimo e máximo de $maximo fotos."
        b.btnEnviar.text = if (coleta) "Enviar fotos e iniciar entrega" else "Enviar fotos e encerrar entrega"

        b.btnTirar.setOnClickListener { abrirCamera() }
        b.btnEnviar.setOnClickListener { enviar() }
        // Tocar no botão de uma foto tirada a remove (pra trocar).
        listOf(b.tirar1, b.tirar2, b.tirar3).forEachIndexed { i, v ->
            v.setOnClickListener { if (i < fotos.size) { fotos.removeAt(i); desenhar() } }
        }
        // This first draw also writes the JSON file, because desenhar calls guardar.
        desenhar()
        // Já abre a câmera sozinho ao entrar.
        // Não reabre se foi recriado (já abriu antes).
        if (savedInstanceState == null) abrirCamera()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        destino?.let { outState.putString("destino", it.toString()) }
    }

    override fun mostrarErro(msg: String) { mensagem(b.txtErro, msg) }

    // ---- câmera ----
    private fun abrirCamera() {
        // The maximum is checked before the permission, so a full list never triggers a permission
        // prompt.
        if (fotos.size >= maximo) { mensagem(b.txtErro, "Máximo de $maximo fotos. Toque no ✕ de uma foto para trocar."); return }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pedirCamera.launch(Manifest.permission.CAMERA); return
        }
        try {
            val dir = File(cacheDir, "fotos").apply { mkdirs() }
            // Every capture overwrites the same file, which is only safe because each result is
            // converted to a string before the next capture.
            val arquivo = File(dir, "entrega.jpg")
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException, which this catch does not handle.
            val uri = FileProvider.getUriForFile(this, "$packageName.arquivos", arquivo)
            destino = uri
            fotografar.launch(uri)
        } catch (e: ActivityNotFoundException) {
            mensagem(b.txtErro, "Nenhum app de câmera encontrado neste celular.")
        }
    }

    // ---- persistência parcial ----
    // As fotos já tiradas ficam guardadas em arquivo, um JSON por corrida+etapa,
    // para não se perderem se a tela for recriada no meio.
    private val arquivoFotos get() = File(cacheDir, "fotos/entrega_${corridaId}_$etapa.json")

    /**
     * The whole list is rewritten each time, so the file always mirrors fotos after a redraw, even
     * when the list is empty.
     */
    private fun guardar() {
        try {
            arquivoFotos.parentFile?.mkdirs()
            val arr = JSONArray(); fotos.forEach { arr.put(it) }
            arquivoFotos.writeText(arr.toString())
        } catch (_: Exception) {}   // falhar em guardar não derruba a tela
    }

    /**
     * The list is cleared only after parsing succeeds, so a missing or broken file leaves fotos as
     * it was; entries beyond maximo are dropped.
     */
    private fun restaurar() {
        try {
            val arr = JSONArray(arquivoFotos.readText())
            fotos.clear()
            for (i in 0 until minOf(arr.length(), maximo)) fotos.add(arr.getString(i))
        } catch (_: Exception) {}   // sem arquivo = nada a recarregar
    }

    /** Decodifica uma data-URL pra miniatura (amostrada, leve). */
    private fun miniatura(dado: String): Bitmap? = try {
        // Keeps only the part after the first comma; a string with no comma is decoded whole.
        val b64 = dado.substringAfter(",")
        val bytes = Base64.decode(b64, Base64.DEFAULT)
        // A sample size of 4 shrinks each side to a quarter, so a 4000x3000 photo decodes at about
        // 1000x750.
        val opts = BitmapFactory.Options().apply { inSampleSize = 4 }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
    } catch (_: Exception) { null }

    // ---- listagem / ui ----
    private fun desenhar() {
        val imagens = arrayOf(b.img1, b.img2, b.img3)
        val vazios = arrayOf(b.vazio1, b.vazio2, b.vazio3)
        val trocas = arrayOf(b.tirar1, b.tirar2, b.tirar3)
        val slots = arrayOf(b.slot1, b.slot2, b.slot3)
        // There are always three slots; any slot at an index of maximo or higher is hidden.
        for (i in 0..2) {
            mostrar(slots[i], i < maximo)
            val tem = i < fotos.size
            mostrarFoto(imagens[i], if (tem) fotos[i] else null)
            mostrar(vazios[i], !tem)
            mostrar(trocas[i], tem)         // o botão de remover só aparece em slot com foto
        }
        val n = fotos.size
        guardar()   // persiste a cada foto tirada/removida
        b.txtContagem.text = if (n == 0) "Nenhuma foto ainda (obrigatório pelo menos $minimo)"
        else "$n de $maximo ${if (n == 1) "foto" else "fotos"}"
        mostrar(b.btnTirar, n < maximo)
        b.btnTirar.text = if (n == 0) "📷 Tirar foto" else "📷 Tirar mais uma foto"
        // Sending is allowed only once the minimum is reached.
        b.btnEnviar.isEnabled = n >= minimo
    }

    /** Mostra a foto tirada (miniatura); tocar nela a amplia. */
    private fun mostrarFoto(v: ImageView, dado: String?) {
        // The click listener is cleared as well, so tapping an empty slot cannot enlarge a photo
        // that was removed.
        if (dado == null) { v.setImageDrawable(null); v.setOnClickListener(null); return }
        val bmp = miniatura(dado)
        v.setImageBitmap(bmp)
        // If decoding failed, bmp is null and a tap does nothing.
        v.setOnClickListener { bmp?.let { Fotos.ampliar(this, it) } }
    }

    private fun enviar() {
        // The button is already disabled below the minimum, but this check still guards direct
        // calls.
        if (fotos.size < minimo) { mensagem(b.txtErro, "Tire pelo menos $minimo foto."); return }
        b.btnEnviar.isEnabled = false; b.btnTirar.isEnabled = false
        // The label changes with the stage, so it is saved here and restored in finally.
        val rotuloEnviar = b.btnEnviar.text
        b.btnEnviar.text = "Enviando fotos…"
        executar {
            try {
                val dados = JSONObject().put("id", corridaId).put("etapa", etapa)
                    .put("fotos", JSONArray().apply { fotos.forEach { put(it) } })
                val r = api("mot_fotos", dados, comArquivos = true)
                // Returning from the block still runs finally, which restores the buttons so the
                // driver can retry.
                if (!r.optBoolean("ok")) { mensagem(b.txtErro, r.optString("msg")); return@executar }
                // Enviou com sucesso: a lista guardada não serve mais.
                arquivoFotos.delete()
                // The stage and ride id are sent back so the caller can tell which step was
                // completed.
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_ETAPA, etapa).putExtra(EXTRA_CORRIDA, corridaId))
                finish()
            } finally {
                b.btnEnviar.text = rotuloEnviar
                // Send is enabled again only while the list still meets the minimum.
                b.btnEnviar.isEnabled = fotos.size >= minimo
                b.btnTirar.isEnabled = true
            }
        }
    }
}
