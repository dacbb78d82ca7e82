package br.com.raldafen.corridas

import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONArray
import org.json.JSONObject

class MotoristaActivity : BaseActivity(), ComCortina {

    lateinit var b: ActivityMotoristaBinding
    private var boneco: BonecoCorrida? = null
    private var bonecoId = 0
    var cancelandoId = 0
    private var chaveChamada: String? = null
    private var chaveLista: String? = null
    var corridaAtual: JSONObject? = null
    private var desistindoProxima = 0
    private var dialogoCancelou: AlertDialog? = null
    private var dialogoDestino: AlertDialog? = null
    private var dialogoOferta: AlertDialog? = null
    private var ofertaId = 0
    private var proximaVista: JSONObject? = null
    private val dispensados = mutableSetOf<Int>()
    private val esconderBonecoDepois = Runnable { esconderBoneco() }
    private val ofertasRecusadas = mutableSetOf<Int>()
    private val fimOferta = Runnable { fecharOferta() }

    private fun aceitar(id: Int, botao: View) {
        // The ringing stops and the button is disabled before the request, so a second tap cannot
        // send another accept.
        pararChamada()
        pararPiscadas()
        botao.isEnabled = false
        executar {
            val r = api("mot_aceitar", JSONObject().put("id", id))
            // Sem validação facial recente: manda para a tela de reconhecimento.
            if (!r.optBoolean("ok") && r.optBoolean("facial")) {
                irParaFacial(false)
                return@executar
            }
            // On success msgErro(null) clears any earlier error.
            msgErro(if (r.optBoolean("ok")) null else r.optString("msg"))
            if (r.optBoolean("encadeada")) msgOk("⏭️ " + r.optString("msg"))
            chaveLista = null
            atualizar()
        }
    }

    private fun mostrarProxima(p: JSONObject?) {
        val antes = proximaVista
        proximaVista = p
        // A próxima sumiu sem ter virado a corrida atual nem ter sido desistida: foi cancelada.
        if (p == null && antes != null) {
            val atual = corridaAtual
            if ((atual == null || antes.optInt("id") != atual.optInt("id"))
                && antes.optInt("id") != desistindoProxima
            ) {
                avisarCancelamento(antes, true)
            }
        }
        if (p == null) { mostrar(b.boxProxima, false); return }
        val ent = p.optString("servico") == "entregas"
        b.txtProxima.text = "⏭️ Próxima ${if (ent) "entrega" else "corrida"} aceita · ${p.optString("pas_nome")}\n" +
                "${p.optString("origem_end")} → ${p.optString("destino_end")}\n" +
                "Seu ganho ${moeda(ganho(p))} · ${p.optString("forma_nome", "Dinheiro")}. " +
                "Começa sozinha quando você finalizar esta."
        b.btnDesistirProxima.setOnClickListener {
            com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
                .setTitle("Desistir da próxima corrida?")
                .setMessage("Ela volta para a fila e outro motorista pode aceitar.")
                .setPositiveButton("Desistir") { _, _ ->
                    desistindoProxima = p.optInt("id")
                    executar { desistirProximaCorrida(p)() }
                }
                .setNegativeButton("Voltar", null).show()
        }
        mostrar(b.boxProxima, true)
    }

    // Oferta da PRÓXIMA corrida em diálogo.

    private fun ofertarProxima(arr: JSONArray?) {
        // Pula corridas que o motorista já recusou.
        val o = arr?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            ?.firstOrNull { it.optInt("id") !in ofertasRecusadas }
        // No offer is left that was not refused, or the destination dialog is open, so any open
        // offer is closed.
        if (o == null || dialogoDestino?.isShowing == true) { fecharOferta(); return }
        val id = o.optInt("id")
        // The same offer is already on screen: returning here keeps its ringing and its 30 s timer
        // from restarting on every refresh.
        if (id == ofertaId && dialogoOferta?.isShowing == true) return
        fecharOferta()
        if (isFinishing || isDestroyed) return
        val v = layoutInflater.inflate(R.layout.dialogo_oferta_proxima, null)
        val ent = o.optString("servico") == "entregas"
        v.findViewById<TextView>(R.id.txtOfertaValor).text = moeda(ganho(o))
        val ateVoce = num(o, "ate_voce_km")
        val paradas = texto(o, "qtd_paradas")?.toIntOrNull() ?: 0
        v.findViewById<TextView>(R.id.txtOfertaInfo).text =
            (if (ent) "📦 Entrega · " else "") +
            (if (ateVoce != null) "${km(ateVoce)} até ${if (ent) "a retirada" else "o passageiro"} (contando o fim desta) · " else "") +
            "${if (ent) "entrega" else "viagem"} de ${km(num(o, "distancia_km") ?: 0.0)}" +
            " · ${o.optString("forma_nome", "Dinheiro")}" +
            (if (paradas > 0) " · $paradas ${if (paradas == 1) "parada" else "paradas"}" else "")
        v.findViewById<TextView>(R.id.txtOfertaOrigem).text = o.optString("origem_end")
        v.findViewById<TextView>(R.id.txtOfertaDestino).text = o.optString("destino_end")
        val d = MaterialAlertDialogBuilder(this)
            .setView(v)
            .setCancelable(false)
            .create()
        // id is captured before fecharOferta() resets ofertaId to 0, so aceitar() still gets the
        // offered corrida.
        v.findViewById<View>(R.id.btnOfertaAceitar).setOnClickListener {
            b.root.removeCallbacks(fimOferta)
            fecharOferta()
            aceitar(id, it)
        }
        v.findViewById<View>(R.id.btnOfertaRecusar).setOnClickListener { recusarOferta() }
        dialogoOferta = d
        ofertaId = id
        d.show()
        flutuarSobreMapa(d)
        // The "enc:" prefix must match the key fecharOferta() checks, or the ringing would not
        // stop when the offer closes.
        iniciarChamada("enc:" + id, false)
        b.root.removeCallbacks(fimOferta)
        // The 30 s timeout only closes the dialog and never adds the id to ofertasRecusadas, so
        // the same offer can open again on the next refresh.
        b.root.postDelayed(fimOferta, 30000)   // fecha sozinha se ninguém tocar
    }

    // Aviso de cancelamento: vibração + som + diálogo.
    // proxima=true quando quem foi cancelada é a próxima corrida já aceita.
    private fun avisarCancelamento(c: JSONObject?, proxima: Boolean) {
        // O próprio motorista está cancelando esta corrida: nada a avisar.
        if (!proxima && c != null && c.optInt("id") == cancelandoId) return
        msgErro(null)
        // Vibration and sound failures are swallowed so the dialog below still appears.
        try {
            getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 300, 150, 300, 150, 300), -1))
            RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
        } catch (_: Exception) {}
        // Checked after the vibration and sound, so the alert still buzzes and rings while the
        // screen is closing.
        if (isFinishing || isDestroyed) return
        val ent = c?.optString("servico") == "entregas"
        // A missing or blank name gives an empty first name, which the message leaves out.
        val primeiroNome = (c?.optString("pas_nome") ?: "").split(" ").firstOrNull() ?: ""
        val quem = if (ent) "O cliente" else "O passageiro"
        // Only one cancellation dialog is kept; a newer one replaces the older.
        dialogoCancelou?.dismiss()
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(
                if (proxima) "❌ A próxima ${if (ent) "entrega" else "corrida"} foi cancelada"
                else "❌ " + (if (ent) "Entrega cancelada" else "Corrida cancelada")
            )
        val embarque = c?.optString("origem_end")?.takeIf { it.isNotBlank() }?.let { "\n\nEmbarque: $it" } ?: ""
        dialogoCancelou = builder.setMessage(
            quem + (if (primeiroNome.isNotBlank()) " ($primeiroNome)" else "") + " cancelou" +
                (if (proxima) " a próxima corrida" else "") + "." + embarque +
                (if (proxima) "\n\nSiga normalmente com a corrida atual."
                else "\n\nVocê continua online e já pode receber novos pedidos.")
        ).setPositiveButton("Entendi", null).show()
    }

    private fun recusarOferta() {
        // Deixa a corrida de lado para este motorista.
        if (ofertaId != 0) ofertasRecusadas.add(ofertaId)
        fecharOferta()
    }

    private fun fecharOferta() {
        b.root.removeCallbacks(fimOferta)
        val d = dialogoOferta
        dialogoOferta = null
        // Só derruba a chamada se for a da oferta vigente.
        if (ofertaId != 0 && chaveChamada == "enc:$ofertaId") { pararChamada(); chaveChamada = null }
        // Must stay after the key check above, which needs the current ofertaId.
        ofertaId = 0
        try { if (d != null && d.isShowing) d.dismiss() } catch (_: Exception) {}
    }

    // Há corrida nova: mostra o boneco com a primeira ainda não dispensada.
    private fun mostrarBoneco(arr: JSONArray) {
        Tutorial.fechar()   // fecha qualquer explicação aberta
        val o = (0 until arr.length()).map { arr.getJSONObject(it) }
            .firstOrNull { it.optInt("id") !in dispensados }
        if (o == null) { esconderBoneco(); return }
        val id = o.optInt("id")
        // The same corrida is already showing, so the animation and its 45 s timer are not
        // restarted.
        if (id == bonecoId && b.chamada.visibility == View.VISIBLE) return
        bonecoId = id
        mostrar(b.chamada, true)
        boneco?.mostrar(o, { esconderBoneco(); aceitar(id, b.cartaoBoneco.areaVideo) }, {
            // The id stays dismissed for the life of this screen and is also passed to
            // MotoristaService.
            dispensados.add(id)
            MotoristaService.dispensar(id)
            esconderBoneco(); pararChamada()
        })
        // Esconde o boneco sozinho depois de 45 s.
        b.root.removeCallbacks(esconderBonecoDepois)
        b.root.postDelayed(esconderBonecoDepois, 45_000)
    }

    private fun esconderBoneco() {
        b.root.removeCallbacks(esconderBonecoDepois)
        if (b.chamada.visibility == View.VISIBLE) boneco?.parar()
        mostrar(b.chamada, false)
        // Resetting bonecoId lets the same corrida be shown again later.
        bonecoId = 0
    }

    internal fun acaoCorrida(id: Int, buscando: Boolean, entrega: Boolean, ignorarParadas: Boolean = false) {
        b.btnAcao.isEnabled = false
        executar { acaoCorridaBloco(id, buscando, entrega, ignorarParadas)() }
    }

}
