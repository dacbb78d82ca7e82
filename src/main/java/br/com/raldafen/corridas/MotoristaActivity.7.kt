package br.com.raldafen.corridas

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import br.com.raldafen.corridas.databinding.ItemPedidoBinding
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class MotoristaActivity : BaseActivity(), ComCortina {
    internal lateinit var b: ActivityMotoristaBinding
    private lateinit var cortina: Cortina

    // ---- corrida atual e lista ----
    internal var corridaAtual: JSONObject? = null
    private var chaveLista: String? = null
    private var animBusca: ObjectAnimator? = null

    // ---- chamada de corrida: toque + vibracao ----
    private var toque: MediaPlayer? = null
    private var chaveChamada: String? = null
    private var idsVistos = setOf<Int>()
    private val piscadas = mutableListOf<Animator>()
    private val fimChamada = Runnable { pararChamada() }
    private var online = false

    /** Troca o tipo de servico que o motorista recebe: "entregas", "ambos" ou so passageiros. */
    private fun trocarTrabalho(servico: String) {
        executar {
            val r = api("mot_trabalhar", JSONObject().put("servico", servico))
            if (!r.optBoolean("ok")) {
                msgErro(r.optString("msg"))
                // After a failure, the refresh brings the screen back to the server's current
                // state.
                atualizar()
                return@executar
            }
            msgOk(
                when (servico) {
                    "entregas" -> "📦 Agora você recebe só pedidos de entrega."
                    "ambos" -> "Agora você recebe corridas de passageiro e entregas."
                    else -> "🧍 Agora você recebe só corridas de passageiro."
                }
            )
            // Clearing the key forces the next renderLista to rebuild even if the orders did not
            // change.
            chaveLista = null
            atualizar()
        }
    }

    private fun avisoFacial() {
        if (corridaAtual != null) limparRotaMot()
        pararChamada(); pararPiscadas()
        b.listaPedidos.removeAllViews()
        mostrar(b.vCorrida, false)
        // This marker never equals a real list key, so the next renderLista always rebuilds.
        chaveLista = "facial"
        vazio(
            "📸 Confirme seu rosto",
            "Para continuar recebendo corridas, faça o reconhecimento facial. Leva poucos segundos."
        )
        mostrar(b.btnFacial, true)
        b.btnFacial.setOnClickListener { irParaFacial(false) }
    }

    private fun vazio(titulo: String, sub: String, animar: Boolean = false) {
        mostrar(b.vVazio, true)
        b.txtVazioTitulo.text = titulo
        b.txtVazioSub.text = sub
        animarBusca(animar)
    }

    private fun animarBusca(ligar: Boolean) {
        if (!ligar) {
            animBusca?.cancel()
            animBusca = null
            mostrar(b.trilhoBusca, false)
            return
        }
        mostrar(b.trilhoBusca, true)
        if (animBusca != null) return
        // Posted so the widths are read after layout. Inside, the state is checked again because
        // the search may have been switched off or started before the post ran.
        b.trilhoBusca.post {
            if (animBusca != null || b.trilhoBusca.visibility != View.VISIBLE) return@post
            val largura = b.trilhoBusca.width
            val barra = b.barraBusca.width
            val de = 0f
            // Travel is track width minus bar width, e.g. 300 - 80 = 220px. It is clamped to 0
            // when the bar is wider than the track.
            val ate = (largura - barra).toFloat().coerceAtLeast(0f)
            animBusca = ObjectAnimator.ofFloat(b.barraBusca, View.TRANSLATION_X, de, ate).apply {
                duration = 1100
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }
    }

    // ---- chamada de corrida: toque + vibracao + corrida piscando ----

    private fun iniciarChamada(chave: String, abrirPainel: Boolean = true) {
        // The same call key with the sound still playing is a no-op. If the sound failed to start
        // (toque null), the call restarts, including the vibration and the 45s timer.
        if (chave == chaveChamada && toque != null) return
        pararChamada()
        chaveChamada = chave
        if (abrirPainel) cortina.abrir()
        // toca o som de chamada (toque do sistema) se o painel de chamada nao esta visivel
        if (b.chamada.visibility != View.VISIBLE) {
            try {
                val uri =
                    RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                toque = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    setDataSource(this@MotoristaActivity, uri)
                    isLooping = true
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                toque = null
            }
        }
        // vibracao em padrao repetido ate pararChamada
        try {
            // Pattern: no delay, 500ms on, 400ms off, 500ms on, 1200ms off. Repeat index 0 loops
            // it until pararChamada cancels the vibrator.
            getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 500, 400, 500, 1200), 0)
            )
        } catch (_: Exception) { }
        // seguranca: encerra a chamada apos 45s
        b.root.postDelayed(fimChamada, 45000)
    }

    private fun pararChamada() {
        // The pending timeout is removed first, so a restarted call never inherits an earlier
        // call's 45s deadline.
        b.root.removeCallbacks(fimChamada)
        toque?.let {
            // stop() can throw when the player is not in a started state. release() still runs, so
            // the player is never leaked.
            try {
                it.stop()
            } catch (_: Exception) { }
            it.release()
        }
        toque = null
        try {
            getSystemService(Vibrator::class.java)?.cancel()
        } catch (_: Exception) { }
    }

    private fun piscar(v: View) {
        ObjectAnimator.ofPropertyValuesHolder(
            v,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.07f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.07f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, .55f)
        ).apply { duration = 500; repeatCount = ObjectAnimator.INFINITE; repeatMode = ObjectAnimator.REVERSE; start() }
            .also { piscadas.add(it) }
    }

    private fun pararPiscadas() { piscadas.forEach { it.cancel() }; piscadas.clear() }

    private fun renderLista(arr: JSONArray) {
        if (corridaAtual != null) limparRotaMot()
        mostrar(b.vCorrida, false)
        // so recria a lista se mudou o conjunto de pedidos ou o estado online
        val ids = (0 until arr.length()).map { arr.getJSONObject(it).optInt("id") }
        val chave = "$online:${ids.joinToString(",")}"
        // The key joins the online flag and the ids in order, e.g. "true:12,15". The same key
        // skips the rebuild, so the ring and the blinking are not restarted on every refresh.
        if (chave == chaveLista) return
        chaveLista = chave
        pararPiscadas()
        b.listaPedidos.removeAllViews()
        // When offline or with no orders, chaveChamada is cleared so the next non-empty list rings
        // again.
        if (!online || ids.isEmpty()) { pararChamada(); chaveChamada = null; esconderBoneco() }

        if (!online) {
            vazio("Você está offline", "Ligue a chave acima para receber pedidos de corrida em Osasco.")
            idsVistos = emptySet()
            return
        }
        if (ids.isEmpty()) {
            vazio("Aguardando pedidos", "Novos pedidos aparecem aqui automaticamente.", animar = true)
            idsVistos = emptySet()
            return
        }
        mostrar(b.vVazio, false)
        animarBusca(false)
        for (i in 0 until arr.length()) {
            val p = arr.getJSONObject(i)
            val row = ItemPedidoBinding.inflate(layoutInflater, b.listaPedidos, false)
            row.txtOrigem.text = texto(p, "origem_end")
            row.txtDestino.text = texto(p, "destino_end")
            val ateVoce = num(p, "ate_voce_km")
            val entrega = p.optString("servico") == "entregas"
            val nome = if (entrega) "entrega" else "viagem"
            val dist = num(p, "distancia_km")
            var info = "$nome de ${km(dist ?: 0.0)}"
            if (ateVoce != null) {
                val ate = if (entrega) "a retirada" else "o passageiro"
                info = "${km(ateVoce)} até $ate, $info"
            } else if (info.isNotEmpty()) {
                // sem distancia ate o motorista, a frase comeca pelo nome do servico
                info = info[0].toString().uppercase(Locale.ROOT) + info.substring(1)
            }
            // A missing or non-numeric value counts as zero stops.
            val paradas = texto(p, "qtd_paradas")?.toIntOrNull() ?: 0
            // The fallback is used only when "forma_nome" is absent.
            val pagamento = p.optString("forma_nome", "Dinheiro")
            val pago = p.optString("pagamento_status") == "aprovado"
            val badge = if (pago) " ✅ pago" else ""
            val paradasTxt = if (paradas > 0) " · $paradas ${if (paradas == 1) "parada" else "paradas"}" else ""
            row.txtInfo.text = (if (entrega) "📦 ENTREGA · $info" else info) + " · $pagamento$badge$paradasTxt"
            row.txtValor.text = moeda(ganho(p))
            row.btnAceitar.setOnClickListener { aceitar(p.optInt("id"), row.btnAceitar) }
            b.listaPedidos.addView(row.root)
            piscar(row.btnAceitar)   // botao piscando pra atrair o motorista
        }
        mostrarBoneco(arr)
        // identifica a chamada (toque + vibracao + piscando) e abre o painel
        iniciarChamada(ids.joinToString(","))
        idsVistos = ids.toSet()
    }

}
