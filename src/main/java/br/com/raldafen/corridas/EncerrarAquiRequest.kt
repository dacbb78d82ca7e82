/*
 * Ends or cancels a ride through the cancel endpoint, then drops the local ride on success. The
 * message depends on whether the server reports the ride as ended early, which adds distance and
 * payment details.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

internal suspend fun MotoristaActivity.encerrarAquiRequest(id: Int) {
    // Set before the call, so it stays set even when the request fails.
    cancelandoId = id
    val r = api("mot_cancelar", JSONObject().put("id", id))
    if (!r.optBoolean("ok")) { msgErro(r.optString("msg")); return }
    esquecerCorrida()
    val txt = if (r.optBoolean("encerrada_antes"))
        "Corrida encerrada (" + km(r.optDouble("km")) + "). " +
            msgRecebimento(r.optDouble("valor"), r.optString("forma_pagamento"),
                nomeForma(r.optString("forma_pagamento")), false, r.optDouble("a_pagar"), r.optDouble("valor_motorista"), r.optDouble("pct_motorista"))
    else "Corrida cancelada."
    msgOk(txt)
    // Keep the message on screen for 20 s
    segurarMsgAte = System.currentTimeMillis() + 20000
    atualizar()
}
