/*
 * Asks the server to cancel the driver's next queued ride, reports the outcome, and refreshes in
 * either case.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

internal suspend fun MotoristaActivity.desistirDaProxima(p: JSONObject) {
    val r = api("mot_cancelar", JSONObject().put("id", p.optInt("id")))
    if (r.optBoolean("ok")) msgOk("Você desistiu da próxima corrida.") else msgErro(r.optString("msg"))
    atualizar()
}
