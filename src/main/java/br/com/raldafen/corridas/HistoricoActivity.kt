/*
 * Shows the signed-in user's ride history. onCreate sets up the screen and calls carregar, which
 * fetches "historico", adds one inflated row per ride to b.lista and writes a summary line. Status
 * labels and colors come from the status map, and sessao.tipo decides whether rows show the
 * passenger side or the driver side. A row's cancel button opens the dialog in cancelar, which
 * calls the API and then recarregar, which clears the rows before loading again.
 */
package br.com.raldafen.corridas

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import br.com.raldafen.corridas.databinding.ActivityHistoricoBinding
import br.com.raldafen.corridas.databinding.ItemCorridaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Job
import org.json.JSONArray
import org.json.JSONObject

class HistoricoActivity : BaseActivity() {
    private lateinit var b: ActivityHistoricoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityHistoricoBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, "Minhas corridas", true)
        carregar()
    }

    /**
     * Hides the spinner and shows the message in the empty-state text, so an error replaces the
     * list's placeholder.
     */
    override fun mostrarErro(msg: String) {
        mostrar(b.progresso, false); mensagem(b.txtVazio, msg)
    }

    /**
     * Server status mapped to label, background color and text color; statuses missing here fall
     * back to the raw text with theme colors.
     */
    private val status = mapOf(
        "aguardando_pagamento" to Triple("Aguardando pagamento", 0xFFE8EEFF.toInt(), 0xFF23408E.toInt()),
        "solicitada" to Triple("Procurando motorista", 0xFFFFF4CC.toInt(), 0xFF7A5B00.toInt()),
        "aceita" to Triple("Motorista a caminho", 0xFFFFF4CC.toInt(), 0xFF7A5B00.toInt()),
        "em_andamento" to Triple("Em viagem", 0xFFFFF4CC.toInt(), 0xFF7A5B00.toInt()),
        "finalizada" to Triple("Finalizada", 0xFFE3F4EB.toInt(), 0xFF14603D.toInt()),
        "cancelada" to Triple("Cancelada", 0xFFFBE7E5.toInt(), 0xFFB42318.toInt())
    )

    private fun recarregar() {
        // carregar only appends rows, so without clearing first a reload would show every ride
        // twice.
        b.lista.removeAllViews()
        mostrar(b.txtResumo, false); mostrar(b.txtVazio, false); mostrar(b.progresso, true)
        carregar()
    }

    private fun carregar(): Job = executar {
        val j = api("historico")
        mostrar(b.progresso, false)
        // A missing "corridas" array counts as empty and leads to the empty-state message.
        val lista = j.optJSONArray("corridas") ?: JSONArray()
        val motorista = sessao.tipo == "motorista"
        if (lista.length() == 0) {
            mensagem(
                b.txtVazio,
                if (motorista) "Nenhuma corrida ainda. Fique online para receber seu primeiro pedido."
                else "Nenhuma corrida ainda. Peça sua primeira corrida dentro de Osasco."
            )
            return@executar
        }
        var finalizadas = 0; var canceladas = 0; var soma = 0.0
        for (i in 0 until lista.length()) {
            val c = lista.getJSONObject(i)
            // "encerrada_antes" = interrompida antes do destino.
            val antes = c.optString("status") == "finalizada" && c.optString("encerrada_antes") == "1"
            // A finished ride that ended early shows and counts as cancelled, but it is still
            // added to soma, because that check reads the raw status.
            val st = if (antes) "cancelada" else c.optString("status")
            if (st == "cancelada") canceladas++
            if (c.optString("status") == "finalizada") {
                // With valor_final 12.0 and encerrada_antes "1", canceladas rises by one,
                // finalizadas stays the same, and a passenger's soma still grows by 12.0.
                if (!antes) finalizadas++
                soma += if (motorista) ganho(c) else (num(c, "valor_final") ?: 0.0)
            }

            val linha = ItemCorridaBinding.inflate(layoutInflater, b.lista, false)
            val prefixo = (if (c.optString("veiculo_tipo") == "moto") "🏍️ " else "") +
                (if (c.optString("servico") == "entregas") "📦 Entrega · " else "")
            linha.txtData.text = prefixo + dataBr(texto(c, "criada_em"))
            val (txt, fundo, corTexto) = status[st] ?: Triple(st, cor(R.color.fundo), cor(R.color.suave))
            linha.txtStatus.text = txt
            linha.txtStatus.setTextColor(corTexto)
            linha.txtStatus.background = GradientDrawable().apply {
                cornerRadius = dp(this@HistoricoActivity, 20).toFloat(); setColor(fundo)
            }
            linha.txtOrigem.text = texto(c, "origem_end")
            linha.txtDestino.text = texto(c, "destino_end")
            val quem = if (motorista) "Passageiro: ${texto(c, "pas_nome") ?: ""}"
                       else (texto(c, "mot_nome")?.let { "Motorista: $it" } ?: "Sem motorista")
            val nota = num(c, "nota_motorista")?.toInt() ?: 0
            linha.txtPessoa.text = if (nota > 0) "$quem, nota $nota★" else quem

            // The passenger row falls back from valor_final to valor_estimado, then to 0.0, while
            // the summary only adds valor_final.
            val vr = if (motorista) ganho(c) else (num(c, "valor_final") ?: num(c, "valor_estimado") ?: 0.0)
            linha.txtValor.text = moeda(vr)

            // Pagamento, paradas e observação numa linha só embaixo.
            val pg = mapOf("pix" to "Pix", "cartao" to "Cartão",
                "dinheiro" to "Dinheiro", "bem" to "Cartão BEM")[c.optString("forma_pagamento")]
            val nParadas = texto(c, "qtd_paradas")?.toIntOrNull() ?: 0
            val extras = listOfNotNull(
                pg,
                if (nParadas > 0) "$nParadas ${if (nParadas == 1) "parada" else "paradas"}" else null,
                if (antes) "cancelada durante a viagem · cobrado o trecho feito" else null
            )
            // Extras go on a second line of txtPessoa; Pix with two stops gives "Pix · 2 paradas".
            if (extras.isNotEmpty()) linha.txtPessoa.text =
                linha.txtPessoa.text.toString() + "\n" + extras.joinToString(" · ")

            // Horários das etapas.
            val ini = texto(c, "iniciada_em"); val fim = texto(c, "finalizada_em")
            // Without iniciada_em nothing is shown, and the end time only appears after a start
            // time.
            val horarios = ini?.let { "▶ Início ${dataBr(it)}" + (fim?.let { "\n■ Fim ${dataBr(it)}" } ?: "") }
            mensagem(linha.txtHorarios, horarios)

            mostrar(linha.btnTrajeto, ini != null || c.optString("status") == "finalizada")
            linha.btnTrajeto.text = if (c.optString("servico") == "entregas")
                "🗺️ Ver trajeto e 📷 fotos da entrega" else "🗺️ Ver trajeto no mapa"
            // c is a new value on each pass, so each row's listener opens its own ride id.
            linha.btnTrajeto.setOnClickListener {
                startActivity(TrajetoActivity.abrir(this@HistoricoActivity, c.optInt("id")))
            }

            // Primeiro nome da outra pessoa da corrida, passado ao chat.
            val nMsgs = c.optInt("qtd_mensagens")
            mostrar(linha.btnConversa, nMsgs > 0)
            linha.btnConversa.text = "💬 Ver conversa ($nMsgs ${if (nMsgs == 1) "mensagem" else "mensagens"})"
            // Takes the first word of the trimmed name ("Ana Maria" gives "Ana"); a missing name
            // gives null.
            val outroNome = (if (motorista) texto(c, "pas_nome") else texto(c, "mot_nome"))
                ?.trim()?.split(" ")?.firstOrNull()
            linha.btnConversa.setOnClickListener {
                startActivity(ChatActivity.abrir(this@HistoricoActivity, c.optInt("id"), outroNome))
            }

            // Uses the derived status, so a ride cancelled mid-trip gets no cancel button.
            if (st in setOf("aguardando_pagamento", "solicitada", "aceita", "em_andamento")) {
                mostrar(linha.btnCancelar, true)
                linha.btnCancelar.setOnClickListener { cancelar(c.optInt("id"), st) }
            }
            b.lista.addView(linha.root)
        }

        // The count after "últimas" includes every row, open rides too; two finished and one
        // cancelled out of three reads "2 finalizadas e 1 canceladas nas últimas 3".
        mensagem(b.txtResumo, "${finalizadas} finalizadas" +
            (if (canceladas > 0) " e $canceladas canceladas" else "") +
            " nas últimas ${lista.length()}, " +
            if (motorista) "somando ${moeda(soma)} em ganhos." else "total de ${moeda(soma)}.")
    }

    private fun cancelar(id: Int, st: String) {
        val motorista = sessao.tipo == "motorista"
        // Only a driver on an accepted ride sees the "give up" title; every other case asks to
        // cancel.
        val titulo = if (motorista && st == "aceita") "Desistir desta corrida?" else "Cancelar esta corrida?"
        MaterialAlertDialogBuilder(this)
            .setTitle(titulo)
            .setPositiveButton("Sim") { _, _ -> executar {
                // The endpoint depends on the user type, and both get the ride id in the body.
                val r = api(if (motorista) "mot_cancelar" else "cancelar", JSONObject().put("id", id))
                if (!r.optBoolean("ok")) toast(r.optString("msg")) else toast("Corrida cancelada.")
                // Reloads after success and after failure, so the list follows the server's
                // current state.
                recarregar()
            }}
            .setNegativeButton("Voltar", null)
            .show()
    }
}
