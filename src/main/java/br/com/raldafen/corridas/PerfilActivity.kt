/*
 * Shows the user's profile: onCreate sets up the screen and then calls carregar, which fetches
 * "perfil" through executar and api. A reply without ok goes to mostrarErro, which hides the
 * progress view and shows msg. Otherwise the header fields are filled, and the secoes array
 * becomes one card per section with one row per line.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.os.Bundle
import br.com.raldafen.corridas.databinding.ActivityPerfilBinding
import br.com.raldafen.corridas.databinding.ItemPerfilCartaoBinding
import br.com.raldafen.corridas.databinding.ItemPerfilLinhaBinding
import org.json.JSONArray

/** Meu perfil: foto, nome, tipo de conta, situação, resumo e os dados da conta em seções (ação "perfil"). */
class PerfilActivity : BaseActivity() {
    private lateinit var b: ActivityPerfilBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPerfilBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, "Meu perfil", true)
        // A troca da foto volta pela MainActivity (FotoActivity limpa a pilha ao salvar).
        b.btnTrocarFoto.setOnClickListener { startActivity(Intent(this, FotoActivity::class.java)) }
        Fotos.mostrar(this, b.imgPerfil, sessao.id)
        carregar()
    }

    override fun mostrarErro(msg: String) {
        mostrar(b.progresso, false); mensagem(b.txtErro, msg)
    }

    private fun carregar() = executar {
        val r = api("perfil")
        // optBoolean gives false for a missing key, so a reply that has no ok field at all also
        // takes this error path.
        if (!r.optBoolean("ok")) { mostrarErro(r.optString("msg")); return@executar }
        mostrar(b.progresso, false)
        val u = r.getJSONObject("usuario")
        b.txtNomePerfil.text = u.optString("nome")
        b.txtPerfilTipo.text = u.optString("tipo_nome")
        mensagem(b.txtPerfilSituacao, texto(u, "situacao"))
        mensagem(b.txtPerfilResumo, texto(u, "resumo"))
        // Um cartão por seção, com uma linha "rótulo: valor" para cada dado.
        val secoes = r.optJSONArray("secoes") ?: JSONArray()
        // Clearing first keeps a repeated load from appending new cards beside the old ones.
        b.listaSecoes.removeAllViews()
        for (i in 0 until secoes.length()) {
            val s = secoes.getJSONObject(i)
            // Not attached on inflate, so the card is added only at the end of the loop, after its
            // rows, while still taking its layout params from listaSecoes.
            val cartao = ItemPerfilCartaoBinding.inflate(layoutInflater, b.listaSecoes, false)
            cartao.txtTituloCartao.text = s.optString("titulo")
            val linhas = s.optJSONArray("linhas") ?: JSONArray()
            for (j in 0 until linhas.length()) {
                val l = linhas.getJSONObject(j)
                val linha = ItemPerfilLinhaBinding.inflate(layoutInflater, cartao.linhas, false)
                linha.txtRotulo.text = l.optString("rotulo")
                // When texto yields null, the row shows a dash instead of an empty value.
                linha.txtValor.text = texto(l, "valor") ?: "—"
                cartao.linhas.addView(linha.root)
            }
            b.listaSecoes.addView(cartao.root)
        }
    }
}
