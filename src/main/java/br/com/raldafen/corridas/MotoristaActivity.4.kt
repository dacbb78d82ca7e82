package br.com.raldafen.corridas

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.location.Location
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class MotoristaActivity : BaseActivity(), ComCortina {
    internal lateinit var b: ActivityMotoristaBinding

    internal var minhaPos: Location? = null

    // navegando: segue o carro e gira o mapa
    internal var navegando = false; private var seguindo = false; private var grausCarro = 0f; private var girando: ValueAnimator? = null

    // contagem da espera pelo passageiro
    internal var corridaAtual: JSONObject? = null
    internal var esperaFimMs = 0L            // 0 enquanto ainda não marcou "cheguei"
    internal val tickEspera = object : Runnable {
        override fun run() {
            desenharEspera()
            // The loop stops itself once esperaFimMs goes back to 0.
            if (esperaFimMs > 0L) b.root.postDelayed(this, 1000L)
        }
    }
    private var esperaTaxa = 5.0; private var esperaMin = 3
    // id da corrida cuja chegada ao ponto de partida já foi enviada
    private var chegadaMarcada = 0

    // id da corrida cuja chegada ao destino final já foi avisada
    private var destinoAvisado = 0

  private fun seguir() {
        val l = minhaPos ?: return
        // Zooms in to at least 17.5 but never zooms out if already closer.
        val z = max(b.mapa.zoomLevelDouble, 17.5)
        b.mapa.controller.animateTo(GeoPoint(l.latitude, l.longitude), z, 800L)
        // The map turns opposite to the car's heading.
        girarMapa(-grausCarro)
        mostrar(b.btnCentralizar, false)
    }

    private fun girarMapa(alvo: Float) {
        val ini = b.mapa.mapOrientation
        var delta = alvo - ini
        // Wraps the difference into [-180, 180) so the map turns the short way. From 350 to 10:
        // -340 % 360 = -340, +540 = 200, % 360 = 200, -180 = 20, so it turns +20 instead of -340.
        delta = ((delta % 360 + 540) % 360) - 180             // menor caminho
        // Turns under 2 degrees are skipped, so small heading jitter does not restart the
        // animation.
        if (abs(delta) < 2f) return
        // Only one rotation may run at a time, or two animators would fight over mapOrientation.
        girando?.cancel()
        girando = ValueAnimator.ofFloat(0f, 1f).setDuration(700).apply {
            // Adding 360 before the modulo keeps the result in [0, 360) when the interpolated
            // angle drops below zero.
            addUpdateListener { b.mapa.mapOrientation = (ini + delta * it.animatedFraction + 360f) % 360f; atualizarBussola() }
            start()
        }
    }

    private fun atualizarBussola() {
        b.btnBussola.rotation = b.mapa.mapOrientation
        b.btnBussola.backgroundTintList = ColorStateList.valueOf(cor(if (navegando) R.color.faixa else R.color.papel))
    }

    private fun atualizarAlvo() {
        val l = minhaPos ?: return mostrar(b.btnCentralizar, false)
        // Width 0 means the map is not laid out yet, so the projection would give useless pixels.
        if (b.mapa.width == 0) return mostrar(b.btnCentralizar, false)
        // seguindo o carro na navegação, o botão fica escondido
        if (navegando && seguindo) return mostrar(b.btnCentralizar, false)
        val p = b.mapa.projection.toPixels(GeoPoint(l.latitude, l.longitude), null)
        val cx = b.mapa.width / 2f
        val cy = b.mapa.height / 2f
        val distCentro = hypot((p.x - cx).toDouble(), (p.y - cy).toDouble()).toFloat()
        // mostra o botão quando o carro sai da tela ou fica longe do centro
        // (mais de 35% do menor lado do mapa)
        val fora = p.x < 0 || p.y < 0 || p.x > b.mapa.width || p.y > b.mapa.height
        // On a 1080x1920 map, the limit is 378 px from the centre.
        val longeDoCentro = distCentro > min(b.mapa.width, b.mapa.height) * 0.35f
        mostrar(b.btnCentralizar, fora || longeDoCentro)
    }

    private fun centralizarEmMim() {
        val l = minhaPos ?: return msgErro("Aguardando o sinal do GPS…")
        seguindo = true
        if (navegando) seguir()
        else b.mapa.controller.animateTo(GeoPoint(l.latitude, l.longitude), max(b.mapa.zoomLevelDouble, 16.0), 700L)
        mostrar(b.btnCentralizar, false)
    }

    // ---------- contagem de espera ----------

    private fun mostrarEspera(c: JSONObject) {
        // só para corrida aceita; entregas nunca exibem o bloco de espera
        val esperaInfo = c.optJSONObject("espera")
        val visivel = c.optString("status") == "aceita" && c.optString("servico") != "entregas"
                && esperaInfo != null
        // Cleared before any re-post, so only one tick loop runs when this is called again after
        // "cheguei".
        b.root.removeCallbacks(tickEspera)
        mostrar(b.boxEspera, visivel)
        // Zeroing esperaFimMs also stops a pending tick and makes desenharEspera a no-op.
        if (!visivel) { esperaFimMs = 0L; return }
        val e = esperaInfo!!
        esperaTaxa = e.optDouble("taxa", 5.0)
        esperaMin = e.optInt("minutos", 3)
        val id = c.optInt("id")
        if (e.isNull("chegou_em")) {
            esperaFimMs = 0L
            b.txtEspera.text =
                "Ao chegar, toque em “Cheguei”: o passageiro é avisado e começa a contar a espera de $esperaMin min. " +
                "Se ele não aparecer, você pode cancelar e ganha ${moeda(esperaTaxa)}."
            mostrar(b.btnCheguei, true)
            mostrar(b.btnNaoCompareceu, false)
            b.btnCheguei.setOnClickListener { marcarChegada(id) }
        } else {
            mostrar(b.btnCheguei, false)
            // faltam_s is turned into a deadline on the local clock. If the key is missing it is
            // 0, so the wait shows as already over.
            esperaFimMs = System.currentTimeMillis() + e.optInt("faltam_s") * 1000L
            b.btnNaoCompareceu.setOnClickListener { cancelarNaoCompareceu(id) }
            desenharEspera()
            b.root.postDelayed(tickEspera, 1000L)
        }
    }

    internal fun desenharEspera() {
        if (esperaFimMs <= 0) return
        // A passed deadline shows as 0. For 125 s remaining, the text is "2:05".
        val seg = ((esperaFimMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
        mostrar(b.btnNaoCompareceu, true)
        if (seg > 0) {
            val m = seg / 60
            val s = "%02d".format(seg % 60)
            b.txtEspera.text = "⏱️ Esperando o passageiro: $m:$s\n" +
                "Depois de $esperaMin min, se ele não aparecer, você pode cancelar e ganha ${moeda(esperaTaxa)}."
            b.btnNaoCompareceu.isEnabled = false
            b.btnNaoCompareceu.text = "Aguarde $m:$s para cancelar"
        } else {
            b.txtEspera.text = "⏱️ O tempo de espera acabou."
            b.btnNaoCompareceu.isEnabled = true
            b.btnNaoCompareceu.text = "Passageiro não apareceu · cancelar e ganhar ${moeda(esperaTaxa)}"
        }
    }

    private fun marcarChegada(id: Int) {
        chegadaMarcada = id   // marcado antes da chamada, para o GPS não repetir o pedido
        executar {
            val r = api("mot_cheguei", JSONObject().put("id", id))
            if (r.optBoolean("ok")) corridaAtual?.let { it.put("espera", r.optJSONObject("espera")); mostrarEspera(it) }
            else { chegadaMarcada = 0; msgErro(r.optString("msg")) }   // falhou: deixa tentar de novo
        }
    }

    private fun cancelarNaoCompareceu(id: Int) {
        MaterialAlertDialogBuilder(this)
            .setTitle("O passageiro não apareceu?")
            .setMessage("A corrida será cancelada e você ganha ${moeda(esperaTaxa)} no repasse de segunda-feira.")
            .setPositiveButton("Cancelar e ganhar ${moeda(esperaTaxa)}") { _, _ -> executar { cancelarSemComparecer(this, id) } }
            .setNegativeButton("Continuar esperando", null)
            .show()
    }

    // detecção automática da chegada ao ponto de partida / destino, a partir do GPS
    internal fun verificarChegadas(l: Location) {
        val c = corridaAtual ?: return
        val id = c.optInt("id")
        val aqui = GeoPoint(l.latitude, l.longitude)
        val status = c.optString("status")
        if (status == "aceita") {
            val lat = num(c, "origem_lat") ?: return
            val lng = num(c, "origem_lng") ?: return
            val origem = GeoPoint(lat, lng)
            val espera = c.optJSONObject("espera")
            // && binds tighter than ||, so the first test is (espera present and chegou_em set).
            // Writing !(<= 60.0) also returns when the distance is NaN.
            if (espera != null && !espera.isNull("chegou_em") || chegadaMarcada == id
                || c.optString("servico") == "entregas" || !(aqui.distanceToAsDouble(origem) <= 60.0)) return
            marcarChegada(id)
            return
        }
        // Fires once per ride id, and only after every stop is done. destinoAvisado is set before
        // the notice, so later GPS fixes do not repeat it.
        if (status == "em_andamento" && destinoAvisado != id && paradasFaltando(c).isEmpty()) {
            val lat = num(c, "destino_lat") ?: return
            val lng = num(c, "destino_lng") ?: return
            if (aqui.distanceToAsDouble(GeoPoint(lat, lng)) > 100.0) return
            destinoAvisado = id
            avisarChegadaDestino(c)
        }
    }
}
