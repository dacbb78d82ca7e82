package br.com.raldafen.corridas

import org.json.JSONObject

/** Cancela a corrida e volta à tela de escolha; em caso de erro mostra a
 *  mensagem do servidor. */
internal suspend fun PassageiroActivity.cancelarSemEstorno() {
    val r = api("cancelar", JSONObject().put("id", corridaId))
    // On failure the status and screen stay as they were; only the message shows.
    if (!r.optBoolean("ok")) { toast(r.optString("msg")); return }
    setStatusAtual(null); mostrarEscolha()
}
