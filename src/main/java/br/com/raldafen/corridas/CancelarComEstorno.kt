package br.com.raldafen.corridas

import org.json.JSONObject

/** Cancela e, se houver valor devolvido, avisa o passageiro antes de voltar
 *  à tela de escolha. */
internal suspend fun PassageiroActivity.cancelarComEstorno() {
    val r = api("cancelar", JSONObject().put("id", corridaId))
    if (!r.optBoolean("ok")) { toast(r.optString("msg")); return }
    // A missing refund reads as NaN, which fails > 0, so no notice shows.
    if (r.optDouble("estornado") > 0.0) toast("Pedido cancelado. Devolvemos ${moeda(r.optDouble("estornado"))} pelo Mercado Pago.")
    setStatusAtual(null); mostrarEscolha()
}
