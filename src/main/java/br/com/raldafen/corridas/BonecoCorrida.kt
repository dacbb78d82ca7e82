package br.com.raldafen.corridas

import android.net.Uri
import br.com.raldafen.corridas.databinding.OverlayCorridaBinding
import org.json.JSONObject

/**
 * Cartão do boneco com o pedido novo sobre o mapa: enquanto aparece, toca o vídeo do pedido (é ele
 * que soa); tocar no boneco aceita, "não" dispensa.
 */
class BonecoCorrida(private val act: MotoristaActivity, private val v: OverlayCorridaBinding) {

    fun mostrar(pedido: JSONObject, aoAceitar: () -> Unit, aoDispensar: () -> Unit) {
        val entrega = pedido.optString("servico") == "entregas"
        val ateVoce = num(pedido, "ate_voce_km")?.let { " · ${km(it)} até ${if (entrega) "a retirada" else "você"}" } ?: ""
        v.txtValorBoneco.text = moeda(ganho(pedido))
        v.txtOrigemBoneco.text = texto(pedido, "origem_end")
        v.txtDestinoBoneco.text = texto(pedido, "destino_end")
        v.txtInfoBoneco.text = (if (entrega) "📦 Entrega de " else "Viagem de ") +
            km(num(pedido, "distancia_km") ?: 0.0) + ateVoce + " · " + pedido.optString("forma_nome", "Dinheiro")
        // aceitar() desliga a área tocada; cada pedido novo a liga de novo
        v.areaVideo.isEnabled = true
        v.areaVideo.setOnClickListener { aoAceitar() }
        v.btnNaoBoneco.setOnClickListener { aoDispensar() }
        v.videoBoneco.setOnPreparedListener { it.isLooping = true }
        v.videoBoneco.setVideoURI(Uri.parse("android.resource://${act.packageName}/${R.raw.corrida}"))
        v.videoBoneco.start()
    }

    fun parar() {
        v.videoBoneco.stopPlayback()
        v.areaVideo.setOnClickListener(null)
        v.btnNaoBoneco.setOnClickListener(null)
    }
}
