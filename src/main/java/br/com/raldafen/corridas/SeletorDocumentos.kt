/*
 * Lets the user supply each requested document either by taking a photo or by picking an image or
 * PDF, and keeps the result for each document type in dados as a data URL string. montar builds
 * one row per Doc, and each row's buttons record the row's type in tipoAtual before launching the
 * camera or the file picker. The shared result callbacks then read tipoAtual to know which type
 * the returned content belongs to. Every accepted result goes through guardar, which stores the
 * data and updates the matching row's status text.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import br.com.raldafen.corridas.databinding.ItemDocumentoBinding

import java.io.File

import org.json.JSONArray

// Seleção de documentos por foto (câmera) ou arquivo (imagem ou PDF).
// O resultado de cada tipo fica em dados como data URL.
class SeletorDocumentos(
    private val act: AppCompatActivity,
    private val aoErro: (String) -> Unit
) {
    // Documento pedido: tipo (chave) e nome exibido.
    data class Doc(val tipo: String, val nome: String)

    // tipo -> dado em data URL (imagem ou PDF).
    val dados = LinkedHashMap<String, String>()

    /**
     * Row bindings keyed by type, rebuilt on every montar call; if a type has no row, guardar
     * still stores the data and only the status update is skipped.
     */
    private val linhas = mutableMapOf<String, ItemDocumentoBinding>()
    private var tipoAtual: String? = null
    private var destinoFoto: Uri? = null

    /**
     * The result is ignored when no type or destination was set or the capture was cancelled;
     * otherwise Fotos.prepararDocumento turns the captured file into the stored value, and a null
     * from it reports an error.
     */
    private val fotografar = act.registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val t = tipoAtual ?: return@registerForActivityResult
        val dest = destinoFoto ?: return@registerForActivityResult
        if (!ok) return@registerForActivityResult
        val dado = Fotos.prepararDocumento(act, dest)
        if (dado == null) aoErro("Não foi possível usar essa foto. Tente de novo.")
        else guardar(t, dado, "Foto pronta ✅")
    }

    private val escolherArquivo =
        act.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            val t = tipoAtual ?: return@registerForActivityResult
            if (uri == null) return@registerForActivityResult
            val tipoArquivo = act.contentResolver.getType(uri) ?: ""
            // Only content whose resolver type is exactly application/pdf is read raw; any other
            // or unknown type is handed to Fotos.prepararDocumento as an image.
            if (tipoArquivo == "application/pdf") {
                val bytes = act.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                // 8_388_608 is 8 × 1024 × 1024 bytes; the whole file is read into memory before
                // this check, and an unreadable stream (null bytes) gets the same message.
                if (bytes == null || bytes.size > 8_388_608) {
                    aoErro("PDF grande demais (máximo 8 MB)."); return@registerForActivityResult
                }
                val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                guardar(t, "data:application/pdf;base64,$b64", "PDF: ${nomeArquivo(uri)} ✅")
            } else {
                val dado = Fotos.prepararDocumento(act, uri)
                if (dado == null) aoErro("Esse arquivo não é uma imagem ou PDF válido.")
                else guardar(t, dado, "Imagem: ${nomeArquivo(uri)} ✅")
            }
        }

    /**
     * When permission is granted, abrirCamera runs again and now passes its permission check; a
     * denial only reports the error.
     */
    private val pedirCamera = act.registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) abrirCamera() else aoErro("Permita a câmera para fotografar o documento.")
    }

    fun montar(lista: LinearLayout, docs: List<Doc>) {
        lista.removeAllViews()
        linhas.clear()
        // Descarta dados de tipos que não estão mais na lista.
        dados.keys.retainAll(docs.map { it.tipo }.toSet())
        docs.forEach { doc ->
            val item = ItemDocumentoBinding.inflate(act.layoutInflater, lista, false)
            item.txtNomeDoc.text = doc.nome
            if (dados.containsKey(doc.tipo)) item.txtStatusDoc.text = "Pronto ✅"
            // The type must be set before launching, because the shared callbacks read it to
            // decide where the result goes.
            item.btnFotografar.setOnClickListener { tipoAtual = doc.tipo; abrirCamera() }
            item.btnArquivo.setOnClickListener {
                tipoAtual = doc.tipo
                try { escolherArquivo.launch(arrayOf("image/*", "application/pdf")) }
                catch (_: ActivityNotFoundException) { aoErro("Nenhum app de arquivos encontrado.") }
            }
            linhas[doc.tipo] = item
            lista.addView(item.root)
        }
    }

    /**
     * Keeps the order of docs; an empty result means every listed type has stored data.
     */
    fun faltando(docs: List<Doc>): List<Doc> = docs.filter { !dados.containsKey(it.tipo) }

    private fun guardar(tipo: String, dado: String, texto: String) {
        dados[tipo] = dado
        linhas[tipo]?.txtStatusDoc?.text = texto
    }

    private fun abrirCamera() {
        if (act.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pedirCamera.launch(Manifest.permission.CAMERA); return
        }
        try {
            val dir = File(act.cacheDir, "fotos").apply { mkdirs() }
            // Every photo goes to the same cache file, so each capture overwrites the previous
            // one.
            val arquivo = File(dir, "documento.jpg")
            val uri = FileProvider.getUriForFile(act, "${act.packageName}.arquivos", arquivo)
            destinoFoto = uri
            fotografar.launch(uri)
        } catch (_: ActivityNotFoundException) { aoErro("Nenhum app de câmera encontrado.") }
    }

    /**
     * Falls back to "arquivo" when the query returns no cursor or no row, or throws.
     */
    private fun nomeArquivo(uri: Uri): String {
        return try {
            act.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else "arquivo" } ?: "arquivo"
        } catch (_: Exception) { "arquivo" }
    }

    companion object {
        // Lê a lista de documentos de um JSONArray (campos "tipo" e "nome").
        fun lerLista(arr: JSONArray?): List<Doc> {
            if (arr == null) return emptyList()
            return (0 until arr.length()).map {
                // getJSONObject throws if an entry is not an object, so one bad entry fails the
                // whole list.
                val o = arr.getJSONObject(it)
                Doc(o.optString("tipo"), o.optString("nome"))
            }
        }
    }
}
