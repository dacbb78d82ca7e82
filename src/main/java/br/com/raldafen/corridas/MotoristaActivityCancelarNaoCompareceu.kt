/*
 * Reports that the passenger did not show up for a ride, and on success stops the wait countdown,
 * forgets the ride and shows the server's message.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

internal suspend fun MotoristaActivity.cancelarNaoCompareceuEtapa(id: Int) {
            // This is set before the request, so it stays set even when the server refuses.
            cancelandoId = id
            val resp = api("mot_nao_compareceu", JSONObject().put("id", id))
            if (!resp.optBoolean("ok")) { msgErro(resp.optString("msg")); return }
            b.root.removeCallbacks(tickEspera); esperaFimMs = 0L
            esquecerCorrida()
            msgOk("✅ ${resp.optString("msg")}")
            atualizar()
        }
