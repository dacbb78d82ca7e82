package br.com.raldafen.corridas

import org.json.JSONObject

/** Encerra a corrida, mostra o valor recalculado pelo servidor e o que foi
 *  devolvido, e atualiza a tela. */
internal suspend fun PassageiroActivity.encerrarCorrida() {
    val r = api("encerrar", JSONObject().put("id", corridaId))
    if (!r.optBoolean("ok")) { toast(r.optString("msg")); return }
    val cobrado = r.optDouble("valor")
    val estornado = r.optDouble("estornado")
    // A missing refund reads as NaN and fails the check, so only the charge shows.
    toast("Corrida encerrada. Valor recalculado: ${moeda(cobrado)}" +
        if (estornado > 0.0) ". Devolvemos ${moeda(estornado)}." else "")
    atualizar()
}
