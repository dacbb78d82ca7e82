/*
 * Shows the driver's balance breakdown and lets them register a CPF as their Pix key. onCreate
 * wires the CPF mask and buttons, then carregar fetches "mot_financeiro" and fills the balance,
 * summary lines and current key. salvar validates the typed CPF and sends it to "mot_pix".
 * cpfCadastro is set by carregar and read by the "use my CPF" button, so that button does nothing
 * until loading succeeds.
 */
package br.com.raldafen.corridas

import android.os.Bundle
import br.com.raldafen.corridas.databinding.ActivityPixBinding
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job
import org.json.JSONObject

// Saldo do motorista + chave Pix (CPF).
class PixActivity : BaseActivity() {
    private lateinit var b: ActivityPixBinding
    /**
     * Stays null until carregar receives a registered CPF; the button that copies it is hidden
     * while it is null.
     */
    private var cpfCadastro: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPixBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, "Meu Pix", true)
        // Only an explicit false from the mask shows the error; both true and null clear it.
        Mascaras.cpf(b.edtCpf) { ok -> b.tilCpf.error = if (ok == false) "CPF inválido" else null }
        b.btnUsarMeuCpf.setOnClickListener { cpfCadastro?.let { b.edtCpf.setText(it) } }
        b.btnSalvar.setOnClickListener { salvar() }
        carregar()
    }

    override fun mostrarErro(msg: String) = mensagem(b.txtErro, msg)

    // Converte "yyyy-MM-dd" para "dd/MM/yyyy"; em caso de falha devolve o texto original
    private fun dia(iso: String?): String = try {
        SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
            .format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(iso ?: "")!!)
    } catch (e: Exception) { iso ?: "" }

    private fun carregar(): Job = executar {
        val j = api("mot_financeiro")
        if (!j.optBoolean("ok")) return@executar mensagem(b.txtErro, j.optString("msg"))

        b.txtAviso.text = "📅 " + j.optString("aviso_repasse")
        cpfCadastro = j.texto("cpf_cadastro")
        b.btnUsarMeuCpf.mostrar(cpfCadastro != null)

        val pixCpf = j.texto("pix_cpf")
        b.txtPixAtual.text = if (pixCpf != null) "Chave atual: CPF ${j.optString("pix_mascarado")}"
        else "Nenhuma chave cadastrada ainda."
        // Prefills only an empty field, so a CPF typed before the response arrives is not
        // overwritten.
        if (pixCpf != null && b.edtCpf.text.isNullOrBlank()) b.edtCpf.setText(pixCpf)

        val s = j.optJSONObject("saldo") ?: JSONObject()
        val saldo = s.optDouble("a_receber", 0.0)
        // When credito_app is missing, it falls back to the non-negative part of the balance:
        // a_receber of -12.5 gives 0.0.
        val app = s.optDouble("credito_app", saldo.coerceAtLeast(0.0))
        val dinheiro = s.optDouble("desconto_dinheiro", 0.0)
        val nDin = s.optInt("qtd_dinheiro")
        // App rides are the total minus cash rides; for example, qtd 10 and qtd_dinheiro 3 give 7.
        val nApp = s.optInt("qtd") - nDin
        val devendo = saldo < 0

        // A negative balance is shown as a minus sign before its absolute value, in the error
        // colour.
        b.txtSaldo.text = if (devendo) "− ${moeda(-saldo)}" else moeda(saldo)
        b.txtSaldo.setTextColor(cor(if (devendo) R.color.erro else R.color.asfalto))

        val ult = s.optJSONObject("ultimo_repasse")
        val info = mutableListOf(
            "Corridas pagas pelo app ($nApp): + ${moeda(app)}",
            "Parte da plataforma nas corridas em dinheiro ($nDin): − ${moeda(dinheiro)}"
        )
        info.add(
            if (devendo) "Você deve ${moeda(-saldo)} à plataforma. O valor é descontado dos próximos repasses."
            else "Próximo pagamento: segunda-feira, ${dia(s.optString("proximo_pagamento"))}"
        )
        if (ult != null) info.add(
            if (ult.optString("tipo") == "quitacao")
                "Último acerto: você pagou ${moeda(-ult.optDouble("valor"))} em ${dataBr(ult.optString("pago_em"))}"
            else
                "Último repasse: ${moeda(ult.optDouble("valor"))} em ${dataBr(ult.optString("pago_em"))}"
        )
        b.txtSaldoInfo.text = info.joinToString("\n")

        if (pixCpf == null) mensagem(b.txtErro, "Cadastre seu CPF como chave Pix para receber os repasses.")
    }

    private fun salvar() {
        val cpf = b.edtCpf.text?.toString().orEmpty()
        if (!Mascaras.cpfValido(cpf)) return mensagem(b.txtErro, "CPF inválido. A chave Pix precisa ser um CPF.")

        // Disabling the button blocks duplicate submits; the finally block re-enables it even on
        // failure or the early return.
        b.btnSalvar.isEnabled = false
        executar {
            try {
                val j = api("mot_pix", JSONObject().put("cpf", cpf))
                if (!j.optBoolean("ok")) return@executar mensagem(b.txtErro, j.optString("msg"))
                // Clears any earlier error before showing the success message.
                mensagem(b.txtErro, null)
                mensagem(b.txtOk, j.optString("msg"))
                b.txtPixAtual.text = "Chave atual: CPF ${j.optString("pix_mascarado")}"
            } finally { b.btnSalvar.isEnabled = true }
        }
    }
}
