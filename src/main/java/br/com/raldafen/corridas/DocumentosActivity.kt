/*
 * Shows the document upload screen. On creation it fetches the public config and the current user,
 * keeps only the documents for the user's type that are still pending, and passes them to
 * SeletorDocumentos to build the list. The send button stays disabled until that list exists.
 * Pressing it asks the selector which documents are missing, then posts the selector's collected
 * data and opens MainActivity on success. When nothing is pending, it goes straight to
 * MainActivity.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityDocumentosBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

class DocumentosActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDocumentosBinding
    /**
     * The error callback reads binding lazily, so it only works after onCreate has inflated the
     * layout.
     */
    private val seletor = SeletorDocumentos(this) { mensagem(binding.txtErro, it) }
    private var pendentes: List<SeletorDocumentos.Doc> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDocumentosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.barra.txtTituloBarra.text = "Documentos"
        mostrar(binding.barra.btnMenu, false)

        binding.btnEnviar.isEnabled = false
        binding.btnEnviar.setOnClickListener { enviar() }

        lifecycleScope.launch {
            try {
                // só os documentos do tipo do usuário listados em docs_pendentes aparecem aqui
                val cfg = Api.chamar("config_publica")
                val docsPorTipo = cfg.optJSONObject("documentos")
                val eu = Api.chamar("eu")
                val u = eu.optJSONObject("usuario") ?: return@launch
                val lista = SeletorDocumentos.lerLista(docsPorTipo?.optJSONArray(u.optString("tipo")))
                val pend = u.optJSONArray("docs_pendentes")
                // A missing docs_pendentes array gives an empty set, so no document is kept and
                // the screen moves on.
                val pendSet = (0 until (pend?.length() ?: 0)).map { pend!!.getString(it) }.toSet()
                pendentes = lista.filter { it.tipo in pendSet }

                val recusa = u.optString("motivo_recusa")
                // The "null" comparison covers optString returning the literal text for a JSON
                // null field.
                if (recusa.isNotBlank() && recusa != "null") {
                    mensagem(binding.txtErro, "Seu cadastro foi recusado: $recusa. Envie os documentos de novo.")
                }

                if (pendentes.isEmpty()) { seguir(); return@launch } // nada a enviar: entra direto
                seletor.montar(binding.listaDocs, pendentes)
                binding.btnEnviar.isEnabled = true
            } catch (e: Exception) {
                mensagem(binding.txtErro, e.message ?: "Sem conexão com o servidor.")
            }
        }
    }

    private fun enviar() {
        // Sending is refused while any pending document still has no file chosen.
        val falta = seletor.faltando(pendentes)
        if (falta.isNotEmpty()) {
            mensagem(binding.txtErro, "Falta: " + falta.joinToString(", ") { it.nome })
            return
        }
        binding.btnEnviar.isEnabled = false
        binding.btnEnviar.text = "Enviando…"
        lifecycleScope.launch {
            try {
                val docsObj = JSONObject()
                // Each selector entry becomes one key of documentos, mapping the document type to
                // its base64 content.
                for ((tipo, b64) in seletor.dados) docsObj.put(tipo, b64)
                val r = Api.chamarComArquivos("enviar_documentos", JSONObject().put("documentos", docsObj))
                if (r.optBoolean("ok")) seguir() else mensagem(binding.txtErro, r.optString("msg"))
            } catch (e: Exception) {
                mensagem(binding.txtErro, e.message ?: "Sem conexão com o servidor.")
            } finally {
                // This runs after both success and failure, so a failed send leaves the button
                // usable for a retry.
                binding.btnEnviar.isEnabled = true
                binding.btnEnviar.text = "Enviar documentos"
            }
        }
    }

    private fun seguir() {
        // Clearing the task keeps Back from returning to this screen.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
