/*
 * Shows the driver's vehicles, lets them choose which approved vehicle is in use, register a new
 * one with an optional CRLV upload, and pick the payment forms they accept. onCreate wires the
 * buttons and calls carregar, whose "veiculos" response sets exigeCrlv, emCorrida and the form's
 * minimum year before drawing the vehicle list and the payment checkboxes. The use, remove and
 * register actions each send one request and redraw the list from the "veiculos" array in their
 * own response. exigeCrlv starts as true, so opening the form before carregar succeeds still
 * demands the CRLV.
 */
package br.com.raldafen.corridas

import android.os.Bundle
import android.widget.CheckBox
import br.com.raldafen.corridas.databinding.ActivityVeiculosBinding
import br.com.raldafen.corridas.databinding.ItemVeiculoBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONArray
import org.json.JSONObject

class VeiculosActivity : BaseActivity() {

    internal lateinit var binding: ActivityVeiculosBinding
    private lateinit var form: FormVeiculo
    /**
     * Copied from "em_corrida" in carregar; while true, usar refuses to switch vehicles. It stays
     * false until a successful load.
     */
    private var emCorrida = false

    override fun mostrarErro(msg: String) {
        mostrar(binding.progresso, false)
        mensagem(binding.txtErro, msg)
    }

    /**
     * Built at construction with this activity; errors it reports go to the new-vehicle error
     * text. Its dados map holds the uploaded documents that salvar sends, and only a successful
     * save clears it.
     */
    private val seletor = SeletorDocumentos(this) { mensagem(binding.txtErroNovo, it) }
    private val docCrlv = listOf(SeletorDocumentos.Doc("crlv", "Documento do veículo (CRLV)"))
    /**
     * A missing "exigir_crlv" key keeps this true, as does a failed load.
     */
    private var exigeCrlv = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVeiculosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configurarBarra(binding.barra, "Meus veículos", true)

        form = FormVeiculo(binding.formNovo)
        binding.btnNovo.setOnClickListener { abrirNovo(true) }
        binding.btnCancelarNovo.setOnClickListener { abrirNovo(false) }
        binding.btnSalvar.setOnClickListener { salvar() }
        binding.btnSalvarFormas.setOnClickListener { salvarFormas() }

        carregar()
    }

    /**
     * Toggles between the new-vehicle box and the button that opens it. Closing clears the form
     * fields but not seletor.dados, so uploads survive a cancel.
     */
    private fun abrirNovo(abrir: Boolean) {
        mostrar(binding.boxNovo, abrir)
        mostrar(binding.btnNovo, !abrir)
        mensagem(binding.txtErroNovo, null)
        if (abrir) {
            // o CRLV só entra no seletor quando é exigido
            mostrar(binding.tituloCrlv, exigeCrlv)
            seletor.montar(binding.listaDocs, if (exigeCrlv) docCrlv else emptyList())
            // The scroll is posted so it runs after layout, when boxNovo.top reflects the box that
            // was just made visible.
            binding.rolagem.post { binding.rolagem.smoothScrollTo(0, binding.boxNovo.top) }
        } else {
            form.limpar()
        }
    }

    private fun carregar() = executar {
        val resp = api("veiculos")
        mostrar(binding.progresso, false)
        // On failure the flags, the list and the payment forms keep their previous values.
        if (!resp.optBoolean("ok")) { mensagem(binding.txtErro, resp.optString("msg")); return@executar }

        exigeCrlv = resp.optBoolean("exigir_crlv", true)
        emCorrida = resp.optBoolean("em_corrida")
        // optInt yields 0 when "ano_minimo" is absent.
        form.anoMinimo = resp.optInt("ano_minimo")

        desenhar(resp.optJSONArray("veiculos") ?: JSONArray())
        val ativas = resp.optJSONArray("formas_ativas") ?: JSONArray()
        desenharFormas(ativas, resp.optJSONArray("formas_aceitas") ?: JSONArray())
        binding.txtAvisoRepasse.text = "💰 " + resp.optString("aviso_repasse")
    }

    /**
     * Rebuilds every row from scratch on each call. A row gets its radio state, description and
     * status. Only rows not in use get a click handler to usar, and the remove button is hidden on
     * the row in use.
     */
    internal fun desenhar(lista: JSONArray) {
        binding.listaVeiculos.removeAllViews()
        for (i in 0 until lista.length()) {
            val v = lista.getJSONObject(i)
            val b = ItemVeiculoBinding.inflate(layoutInflater, binding.listaVeiculos, false)

            val emUso = v.optBoolean("em_uso")
            val situacao = v.optString("situacao")
            val icone = if (v.optString("tipo") == "moto") "🏍️" else "🚗"
            val entrega = v.optString("servico") == "entregas"

            b.rbUsar.isChecked = emUso
            // Only "aprovado" enables the radio; any other situacao leaves it disabled and dimmed
            // to 0.45 alpha.
            b.rbUsar.isEnabled = situacao == "aprovado"
            b.rbUsar.text = if (emUso) "✓ Em uso" else "Usar"
            b.rbUsar.alpha = if (situacao == "aprovado") 1f else 0.45f

            b.txtTipoServico.text =
                "$icone ${v.optString("tipo_nome")} · ${if (entrega) "📦 " else ""}${v.optString("servico_nome")}"

            // Model and colour are joined first and dropped when both are blank. If texto yields
            // "Gol" for modelo, null for cor, "2015" for ano and "ABC1D23" for placa, the line
            // reads "Gol · 2015 · ABC1D23".
            b.txtDescricao.text = listOfNotNull(
                "${texto(v, "modelo") ?: ""} ${texto(v, "cor") ?: ""}".trim().ifBlank { null },
                texto(v, "ano"),
                texto(v, "placa")
            ).joinToString(" · ")

            // emUso is tested first, so a vehicle in use shows "Em uso agora" whatever its
            // situacao. Any situacao other than aprovado or recusado falls to the "em análise"
            // text.
            val (textoSituacao, corSituacao) = when {
                emUso ->
                    Pair("✅ Em uso agora", R.color.ok)
                situacao == "aprovado" ->
                    Pair("Aprovado. Toque para usar", R.color.suave)
                situacao == "recusado" ->
                    Pair("❌ Recusado" + (texto(v, "motivo_recusa")?.let { ": $it" } ?: ""), R.color.erro)
                else ->
                    Pair("⏳ Em análise pela administração", R.color.suave)
            }
            b.txtSituacao.text = textoSituacao
            b.txtSituacao.setTextColor(cor(corSituacao))

            mostrar(b.btnRemover, !emUso)
            b.btnRemover.setOnClickListener { remover(v) }

            if (!emUso) {
                b.root.setOnClickListener { usar(v) }
            }
            binding.listaVeiculos.addView(b.root)
        }
    }

    /**
     * Guards run in order: "analise", then "recusado", then an active ride, each ending with a
     * toast. Only after these does the confirmation open, and its message depends on whether the
     * service is deliveries.
     */
    private fun usar(v: JSONObject) {
        if (v.optString("situacao") == "analise") {
            toast("Esse veículo ainda está em análise pela administração."); return
        }
        if (v.optString("situacao") == "recusado") {
            toast("Esse veículo foi recusado. Cadastre de novo com o documento correto."); return
        }
        if (emCorrida) { toast("Termine a corrida atual antes de trocar de veículo."); return }

        val entrega = v.optString("servico") == "entregas"
        MaterialAlertDialogBuilder(this)
            .setTitle("Usar ${v.optString("tipo_nome").lowercase()} ${v.optString("placa")}?")
            .setMessage(if (entrega)
                "Você vai receber pedidos de ENTREGA. Lembre: ao chegar para retirar, tire de 1 a 3 fotos antes de iniciar; ao entregar, tire de 1 a 3 fotos antes de encerrar."
                else "Você vai receber pedidos para LEVAR PASSAGEIROS.")
            .setPositiveButton("Usar este") { _, _ -> executar {
                // optInt sends 0 if the vehicle has no "id".
                val resp = api("veiculo_usar", JSONObject().put("id", v.optInt("id")))
                if (!resp.optBoolean("ok")) { mensagem(binding.txtErro, resp.optString("msg")); return@executar }
                mensagem(binding.txtErro, null)
                mensagem(binding.txtOk, "Pronto! Agora você está usando: " + v.optString("tipo_nome") +
                    " · " + v.optString("servico_nome") + ".")
                desenhar(resp.optJSONArray("veiculos") ?: JSONArray())
            } }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * Confirms, posts the id, then redraws from the returned list. txtErro is set on failure but
     * is not cleared on success.
     */
    private fun remover(v: JSONObject) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Remover este veículo?")
            .setMessage("${v.optString("tipo_nome")} ${v.optString("placa")} · ${v.optString("servico_nome")}")
            .setPositiveButton("Remover") { _, _ -> executar {
                val resp = api("veiculo_remover", JSONObject().put("id", v.optInt("id")))
                if (!resp.optBoolean("ok")) { mensagem(binding.txtErro, resp.optString("msg")); return@executar }
                desenhar(resp.optJSONArray("veiculos") ?: JSONArray())
            } }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * The form's own check runs first. The CRLV check runs only when that check passed and
     * exigeCrlv is true. The button is disabled while sending, and finally restores it even after
     * a failed response returns early.
     */
    private fun salvar() {
        var erro = form.conferir()
        if (erro == null && exigeCrlv && seletor.faltando(docCrlv).isNotEmpty())
            erro = "Envie o documento do veículo (CRLV)."
        if (erro != null) { mensagem(binding.txtErroNovo, erro); return }
        mensagem(binding.txtErroNovo, null)
        binding.btnSalvar.isEnabled = false; binding.btnSalvar.text = "Enviando…"
        executar {
            try {
                val resp = api("veiculo_novo",
                    form.preencher(JSONObject()).put("documentos", JSONObject(seletor.dados)), true)
                if (!resp.optBoolean("ok")) { mensagem(binding.txtErroNovo, resp.optString("msg")); return@executar }
                // Clearing dados after closing the box means the next registration starts without
                // the previous uploads.
                abrirNovo(false); seletor.dados.clear()
                mensagem(binding.txtOk, resp.optString("msg")
                    .ifBlank { "Veículo cadastrado! Ele fica em análise até a administração aprovar." })
                desenhar(resp.optJSONArray("veiculos") ?: JSONArray())
                binding.rolagem.post { binding.rolagem.smoothScrollTo(0, 0) }
            } finally { binding.btnSalvar.isEnabled = true; binding.btnSalvar.text = "Cadastrar veículo" }
        }
    }

    /**
     * Maps each payment form code to its checkbox. desenharFormas rebuilds it and salvarFormas
     * reads it.
     */
    private val caixasFormas = mutableMapOf<String, CheckBox>()

    private fun desenharFormas(ativas: JSONArray, aceitas: JSONArray) {
        // The set of codes the driver already accepts decides which boxes start checked.
        val marcadas = (0 until aceitas.length()).map { aceitas.getString(it) }.toSet()
        binding.listaFormas.removeAllViews(); caixasFormas.clear()
        for (i in 0 until ativas.length()) {
            val f = ativas.getJSONObject(i)
            val codigo = f.optString("forma")
            val cb = CheckBox(this).apply {
                text = f.optString("nome") + if (f.optBoolean("online"))
                    "  (pago pelo app, repasse na segunda)" else "  (você recebe na hora)"
                textSize = 15f
                isChecked = codigo in marcadas
            }
            caixasFormas[codigo] = cb
            binding.listaFormas.addView(cb)
        }
        // The box is shown only when at least one payment form is active.
        mostrar(binding.boxFormas, ativas.length() > 0)
    }

    private fun salvarFormas() {
        // If nothing is checked, a toast is shown and no request is sent.
        val marcadas = caixasFormas.filterValues { it.isChecked }.keys
        if (marcadas.isEmpty()) { toast("Marque pelo menos uma forma de pagamento."); return }
        executar {
            // Codes are sent in the order desenharFormas inserted them, which is their order in
            // the "formas_ativas" array.
            val resp = api("mot_formas", JSONObject().put("formas", JSONArray(marcadas.toList())))
            if (!resp.optBoolean("ok")) { mensagem(binding.txtErro, resp.optString("msg")); return@executar }
            mensagem(binding.txtErro, null); mensagem(binding.txtOk, "Formas de pagamento salvas.")
        }
    }
}
