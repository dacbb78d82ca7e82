/*
 * Sends a stop confirmation for the current ride to the server, with the driver's position when
 * known. On success it applies the returned stops and route version locally, then refreshes the
 * route and the arrival checks.
 */
package br.com.raldafen.corridas

import android.view.View
import org.json.JSONObject

internal suspend fun MotoristaActivity.confirmarParadaRequest(id: Int, paradaId: Int) {
    val body = JSONObject().put("id", id).put("parada", paradaId)
    minhaPos?.let { body.put("lat", it.latitude).put("lng", it.longitude) }
    // Buttons are re-enabled whether the request succeeds or throws
    val r = try {
        api("mot_confirmar_parada", body)
    } finally {
        confirmandoParada = false
        b.btnConfirmarParada.isEnabled = true
        popupParada?.findViewById<View>(R.id.btnConfirmarParadaPop)?.isEnabled = true
    }
    if (!r.optBoolean("ok")) { msgErro(r.optString("msg")); return }
    fecharPopupParada()
    msgErro(null)
    // The route version is stored on both the activity and the cached ride, and only when the
    // response carries one, so an absent key never resets it.
    if (r.has("rota_versao")) versaoRota = r.optInt("rota_versao")
    corridaAtual?.let { c ->
        r.optJSONArray("paradas")?.let { c.put("paradas", it) }
        if (r.has("rota_versao")) c.put("rota_versao", r.optInt("rota_versao"))
        mostrarParadas(c)
    }
    msgOk("✅ " + r.optString("msg"))
    atualizarRotaMot(true)
    minhaPos?.let { verificarChegadas(it) }
}
