package br.com.raldafen.corridas

import android.location.Location
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.util.GeoPoint

class MotoristaActivity : BaseActivity(), ComCortina {

    internal lateinit var b: ActivityMotoristaBinding
    override lateinit var cortina: Cortina

    internal var corridaAtual: JSONObject? = null
    private var paradaAvisada: Int = 0
    private var paradaFechada: Int = 0
    internal var popupParada: AlertDialog? = null
    private var popupParadaId: Int = 0
    private var dialogoCancelou: AlertDialog? = null
    private var dialogoAlteracao: AlertDialog? = null
    internal var minhaPos: Location? = null
    // impede que a mesma parada seja confirmada ou pulada duas vezes ao mesmo tempo
    internal var confirmandoParada = false
    private val piscaLanterna = PiscaLanterna()

    /** Mostra as paradas da corrida no card e os pinos delas no mapa. */
    internal fun mostrarParadas(c: JSONObject) {
        val paradas = c.optJSONArray("paradas") ?: JSONArray()
        atualizarCaixaParada()
        val pendentes = (0 until paradas.length()).map { paradas.getJSONObject(it) }
            .filter { !it.optBoolean("feita") }
        // O motorista pode tirar a parada que o passageiro cancelou.
        b.btnTirarParadaMot.mostrar(
            pendentes.isNotEmpty() && c.optString("status") in listOf("aceita", "em_andamento"),
        )
        // The listener keeps the pending list from this call, so it acts on the stops as of the
        // last time they were shown.
        b.btnTirarParadaMot.setOnClickListener {
            // With a single pending stop there is nothing to choose, so the picker is skipped.
            if (pendentes.size == 1) pularParada(c.optInt("id"), pendentes[0])
            else MaterialAlertDialogBuilder(this)
                .setTitle("Qual parada o passageiro cancelou?")
                .setItems(pendentes.map { it.optString("end") }.toTypedArray()) { _, i ->
                    pularParada(c.optInt("id"), pendentes[i])
                }
                .setNegativeButton("Voltar", null).show()
        }
        // Only three numbered symbols exist. A fourth stop or later gets "•" in the list.
        val simbolos = listOf("①", "②", "③")
        b.txtParadasMot.mensagem((0 until paradas.length())
            .joinToString("\n") { "   ${simbolos.getOrElse(it) { "•" }}  ${paradas.getJSONObject(it).optString("end")}" }
            .ifBlank { null })
        // Pins exist only for keys p0 to p2. Slots without a stop have their old pin removed.
        for (i in 0 until 3) {
            if (i < paradas.length()) {
                val p = paradas.getJSONObject(i)
                pino("p$i", p.optDouble("lat"), p.optDouble("lng"))
            } else tirar("p$i")
        }
    }

    /** Tira os pinos de partida, destino e paradas e esconde o aviso de parada. */
    internal fun limparPinosCorrida() {
        for (chave in listOf("o", "d", "p0", "p1", "p2")) tirar(chave)
        b.txtParadasMot.mensagem(null)
        b.boxParada.mostrar(false)
        fecharPopupParada()
    }

    /** A parada que o motorista tem que confirmar agora (a primeira que falta). */
    private fun proximaParada(c: JSONObject): JSONObject? {
        val paradas = c.optJSONArray("paradas") ?: return null
        val pendentes = (0 until paradas.length()).map { paradas.getJSONObject(it) }
        return pendentes.firstOrNull { !it.optBoolean("feita") }
    }

    /** Mostra o card de "você chegou na parada" quando o motorista entra no raio. */
    private fun atualizarCaixaParada() {
        val c = corridaAtual
        // The stop card only applies while the ride is "em_andamento".
        val parada = c?.takeIf { it.optString("status") == "em_andamento" }
            ?.let { proximaParada(it) }
        val pos = minhaPos
        if (c == null || parada == null || pos == null) {
            b.boxParada.mostrar(false)
            fecharPopupParada()
            return
        }
        val dist = GeoPoint(pos.latitude, pos.longitude).distanceToAsDouble(
            GeoPoint(parada.optDouble("lat"), parada.optDouble("lng")),
        )
        if (dist > raioParada(pos)) {
            b.boxParada.mostrar(false)
            fecharPopupParada()
            return
        }
        val entrega = c.optString("servico") == "entregas"
        b.txtAvisoParada.text = "📍 Você chegou na parada: ${parada.optString("end")}"
        b.btnConfirmarParada.text = "✅ Confirmar parada"

        // This runs on every update, so the button stays disabled while a confirmation is in
        // progress.
        b.btnConfirmarParada.isEnabled = !confirmandoParada
        b.btnConfirmarParada.setOnClickListener {
            confirmarParada(c.optInt("id"), parada.optInt("id"), entrega)
        }

        // After the driver closes the popup for this stop, only the card is shown. Otherwise every
        // position update would reopen the popup.
        if (paradaFechada == parada.optInt("id")) {
            fecharPopupParada()
            if (b.boxParada.visibility != View.VISIBLE) b.boxParada.mostrar(true)
        } else {
            b.boxParada.mostrar(false)
            mostrarPopupParada(c, parada, entrega)
        }
        // Vibrate and ring once per stop id, not on every position update while inside the radius.
        if (paradaAvisada != parada.optInt("id")) {
            paradaAvisada = parada.optInt("id")
            // A failure to vibrate or play the sound is ignored so the card still shows.
            try {
                getSystemService(Vibrator::class.java)?.vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1),
                )
                RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
            } catch (_: Exception) { }
        }
    }

    private fun mostrarPopupParada(c: JSONObject, p: JSONObject, entrega: Boolean) {
        if (isFinishing || isDestroyed) return
        val idParada = p.optInt("id")
        // If the popup for the same stop is already open, only its button state is refreshed. This
        // keeps it from being rebuilt on each update.
        popupParada?.takeIf { it.isShowing }?.let {
            if (popupParadaId == idParada) {
                it.findViewById<View?>(R.id.btnConfirmarParadaPop)?.isEnabled = !confirmandoParada
                return
            }
        }

        fecharPopupParada()
        val view = layoutInflater.inflate(R.layout.dialogo_parada, null)
        view.findViewById<TextView>(R.id.txtEndParadaPop).text = p.optString("end")
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(view)
            .setCancelable(true)
            .create()
        val btnConfirmar = view.findViewById<View>(R.id.btnConfirmarParadaPop)
        btnConfirmar.isEnabled = !confirmandoParada
        btnConfirmar.setOnClickListener {
            // Disabled at once so a second tap cannot send the same stop again before the flag is
            // seen.
            btnConfirmar.isEnabled = false
            confirmarParada(c.optInt("id"), idParada, entrega)
        }
        view.findViewById<View>(R.id.btnFecharParadaPop).setOnClickListener {
            paradaFechada = idParada
            dialog.cancel()
        }
        // Cancel covers both the close button and back or an outside tap. The stop is marked
        // closed and the state is run again so the card takes the popup's place.
        dialog.setOnCancelListener {
            paradaFechada = idParada
            atualizarCaixaParada()
        }
        dialog.setOnDismissListener {
            // Only clear the field if it still holds this dialog. A newer popup may already have
            // replaced it.
            if (popupParada === dialog) popupParada = null
        }
        popupParada = dialog
        popupParadaId = idParada
        dialog.show()
    }

    internal fun fecharPopupParada() {
        val dialog = popupParada ?: return
        // Clear the field before dismissing so the dismiss listener and later calls see no open
        // popup. An error from dismissing is ignored.
        popupParada = null
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (_: Exception) { }
    }

    override fun onDestroy() {
        dialogoCancelou?.dismiss()
        dialogoAlteracao?.dismiss()
        fecharPopupParada()
        fecharOferta()
        // Pending flash callbacks are removed so they don't run after the screen is gone.
        b.root.removeCallbacks(piscaLanterna)
        super.onDestroy()
    }

    private fun pularParada(id: Int, p: JSONObject) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Cancelar esta parada?")
            .setMessage("${p.optString("end")}\n\nFaça isso só se o passageiro pediu. O valor da corrida e o seu ganho são recalculados sem ela.")
            .setPositiveButton("Cancelar parada") { _, _ ->
                if (confirmandoParada) return@setPositiveButton
                confirmandoParada = true
                executar(PularParada(this, id, p))
            }
            .setNegativeButton("Voltar", null).show()
    }

    /** Confirma a parada em segundo plano. */
    private fun confirmarParada(corridaId: Int, paradaId: Int, entrega: Boolean) {
        // One confirm or skip at a time. The same flag guards pularParada.
        if (confirmandoParada) return
        confirmandoParada = true
        b.btnConfirmarParada.isEnabled = false
        executar(ConfirmarParada(corridaId, paradaId, this))
    }

    /** Descreve o que mudou no trajeto, usado no aviso ao motorista. */
    private fun oQueMudou(a: JSONObject, c: JSONObject): String =
        AlteracaoTrajeto.descrever(a, c) ?: "📍 O passageiro alterou o trajeto."

    /**
     * Avisa o motorista de que o trajeto mudou: mensagem, vibração, som e um
     * diálogo com o que mudou e o ganho novo.
     */
    private fun avisarAlteracao(oque: String) {
        // With no current ride the message shows a gain of 0.0.
        val ganhoNovo = corridaAtual?.let { ganho(it) } ?: 0.0
        val linhaGanho = "Seu ganho agora: ${moeda(ganhoNovo)}"
        msgOk("$oque $linhaGanho")
        try {
            getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 300, 200, 300), -1),
            )
            RingtoneManager.getRingtone(
                this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            )?.play()
        } catch (_: Exception) { }

        // O diálogo só abre se a tela ainda existe.
        if (isFinishing || isDestroyed) return
        dialogoAlteracao?.dismiss()
        val view = layoutInflater.inflate(R.layout.overlay_aviso, null)
        view.findViewById<TextView>(R.id.txtAvisoTitulo).text = AlteracaoTrajeto.titulo(oque)
        view.findViewById<TextView>(R.id.txtAvisoTexto).text = "$oque\n\n$linhaGanho"
        val dialog = MaterialAlertDialogBuilder(this).setView(view).create()
        // O botão principal fecha o aviso e abre a cortina com o mapa.
        (view.findViewById<View>(R.id.btnAvisoAbrir) as? Button)?.text = "Ver no mapa"
        view.findViewById<View>(R.id.btnAvisoAbrir).setOnClickListener {
            dialog.dismiss()
            cortina.definir(true)
        }
        view.findViewById<View>(R.id.btnAvisoOk).setOnClickListener { dialog.dismiss() }
        dialogoAlteracao = dialog
        dialog.show()
    }

}
