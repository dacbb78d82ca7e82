package br.com.raldafen.corridas

import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject

class MotoristaActivity : BaseActivity(), ComCortina {

    lateinit var b: ActivityMotoristaBinding

    /**
     * Id of the last ride whose approval was announced; 0 means none yet.
     */
    private var ultimoPagAvisado = 0

    /** Texto consistente com a forma paga na corrida. */
    fun msgRecebimento(
        valor: Double, forma: String, formaNome: String, entrega: Boolean,
        aPagar: Double, parte: Double, pct: Double
    ): String {
        val de = if (entrega) "do cliente" else "do passageiro"
        // The percentage is shown only strictly between 0 and 100 and is truncated, so 62.5 shows
        // as 62%.
        val split = if (parte > 0)
            "sua parte de ${moeda(parte)}" + (if (pct in 0.01..99.99) " (${pct.toInt()}%)" else "")
        else moeda(valor)
        // Any other form, including blank, is treated as cash, matching the fallback in nomeForma.
        return when (forma) {
            "pix", "cartao" -> {
                val nome = formaNome.ifBlank { nomeForma(forma) }
                // The 0.009 threshold ignores sub-cent remainders so rounding leftovers don't show
                // a balance due.
                val diff = if (aPagar > 0.009)
                    " O passageiro paga a diferença de ${moeda(aPagar)} pelo app." else ""
                "Já pago pelo app ($nome): $split entra no seu repasse de segunda-feira.$diff"
            }
            "bem" -> {
                val nome = formaNome.ifBlank { nomeForma(forma) }
                val diff = if (aPagar > 0.009)
                    " O passageiro paga a diferença de ${moeda(aPagar)} pelo app." else ""
                "Já pago pelo app ($nome): $split entra no seu repasse de segunda-feira.$diff"
            }
            else -> "Receba ${moeda(valor)} $de em dinheiro." +
                (if (parte > 0 && parte < valor - 0.009)
                    " Sua parte: ${moeda(parte)}. Os ${moeda(valor - parte)} da plataforma serão descontados do seu repasse de segunda-feira."
                else "")
        }
    }

    /** Encerra a corrida no ponto atual; o valor é recalculado pelo trajeto feito até agora. */
    private fun encerrarAqui(corridaId: Int) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Encerrar a corrida aqui?")
            .setMessage("Use quando o passageiro precisar descer antes do destino. O valor será recalculado pelo trajeto feito até agora (origem, paradas já feitas e este ponto).")
            .setPositiveButton("Encerrar aqui") { _, _ ->
                executar { encerrarCorridaAqui(corridaId) }
            }
            .setNegativeButton("Continuar", null)
            .show()
    }

    fun nomeForma(f: String) = when (f) {
        "pix" -> "Pix"
        "cartao" -> "cartão"
        "bem" -> "Cartão BEM"
        else -> "dinheiro"
    }

    // Caixa de cobrança da última corrida: aparece enquanto o passageiro não pagou a diferença pelo app
    private fun mostrarPagamentoUltima(u: org.json.JSONObject?) {
        val status = u?.texto("pagamento_status")
        // A missing response or status hides the box rather than leaving an old one visible.
        if (u == null || status == null) { b.boxPagUltima.mostrar(false); return }
        val id = u.optInt("id")
        // Every status except "aprovado" and "recebido" keeps the box open.
        if (status != "aprovado" && status != "recebido") {
            b.boxPagUltima.mostrar(true)
            b.txtPagUltima.text =
                "⏳ Corrida #$id (${moeda(u.ganho())}): a corrida ficou mais cara e o passageiro ainda não pagou a diferença pelo app (${u.optString("forma_nome")})."
            // The listener is replaced on each call, so it always confirms the current ride id.
            b.btnRecebi.setOnClickListener {
                MaterialAlertDialogBuilder(this)
                    .setTitle("Recebeu de outro jeito?")
                    .setMessage("Confirme só se o passageiro já te pagou (dinheiro, Pix direto etc.). A cobrança pelo app será cancelada.")
                    .setPositiveButton("Sim, recebi") { _, _ -> executar { confirmarRecebimento(id) } }
                    .setNegativeButton("Voltar", null)
                    .show()
            }
        } else b.boxPagUltima.mostrar(false)
        // Announces each approval only once per ride id. A missing id reads as 0 and so never
        // triggers it.
        if (id != ultimoPagAvisado && status == "aprovado") {
            ultimoPagAvisado = id
            msgOk("✅ Pagamento (${u.optString("forma_nome")}) confirmado. Sua parte: ${moeda(u.ganho())}.")
        }
    }

}
