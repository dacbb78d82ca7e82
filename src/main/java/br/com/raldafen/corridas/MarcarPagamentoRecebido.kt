/*
 * Tells the server a ride's payment was received; the last-payment box is hidden whatever the
 * outcome.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

internal suspend fun MotoristaActivity.marcarPagamentoRecebido(id: Int) {
    val r = api("mot_pagamento_recebido", JSONObject().put("id", id))
    if (!r.optBoolean("ok")) msgErro(r.optString("msg"))
    else msgOk("Pagamento marcado como recebido.")
    mostrar(b.boxPagUltima, false)
}
