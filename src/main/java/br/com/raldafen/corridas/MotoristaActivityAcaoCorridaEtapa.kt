/*
 * Starts or finishes a ride or delivery through the server, then refreshes the screen. Finishing
 * sends the driver's position and can ask to skip pending stops. The reply is handled as one of
 * four outcomes: stops still unconfirmed, another error, a successful finish or a successful
 * start. atualizar runs afterwards in every case.
 */
package br.com.raldafen.corridas

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.json.JSONObject

internal suspend fun MotoristaActivity.acaoCorridaEtapa(id: Int, buscando: Boolean, ignorarParadas: Boolean, entrega: Boolean) {
            val p = JSONObject().put("id", id)
            if (!buscando) {
                minhaPos?.let { gp -> p.put("lat", gp.latitude).put("lng", gp.longitude) }
                if (ignorarParadas) p.put("ignorar_paradas", 1)
            }
            // Only the finishing request carries the position and the stop flag; starting sends
            // just the id.
            val resp = api(if (buscando) "mot_iniciar" else "mot_finalizar", p)
            val ok = resp.optBoolean("ok")
            // When stops are still unconfirmed, the driver is asked to confirm, and agreeing calls
            // acaoCorrida again with its last argument true.
            if (!ok && resp.optInt("paradas_pendentes") > 0) {
                b.btnAcao.isEnabled = true
                MaterialAlertDialogBuilder(this)
                    .setTitle("Parada sem confirmar")
                    .setMessage(resp.optString("msg"))
                    .setPositiveButton(if (entrega) "Encerrar mesmo assim" else "Finalizar mesmo assim") { _, _ ->
                        acaoCorrida(id, buscando, entrega, true)
                    }
                    .setNegativeButton("Voltar", null).show()
            } else if (!ok) {
                msgErro(resp.optString("msg"))
                b.btnAcao.isEnabled = true
                // A photo request is raised only when the reply has a non-blank "fotos" value and
                // a ride is current.
                resp.optString("fotos").takeIf { it.isNotBlank() }?.let { corridaAtual?.let { c -> pedirFotos(c, it) } }
            } else if (!buscando) {
                esquecerCorrida()
                // A missing "valor" becomes 0.0, while the optDouble fields become NaN when
                // absent.
                msgOk((if (entrega) "Entrega concluída. " else "Corrida finalizada. ") + msgRecebimento(num(resp, "valor") ?: 0.0, resp.optString("forma_pagamento"), resp.optString("forma_nome"), entrega, resp.optDouble("a_pagar"), resp.optDouble("valor_motorista"), resp.optDouble("pct_motorista")))
                // Keeps the success message on screen for 20 seconds, 20000 ms from now.
                segurarMsgAte = System.currentTimeMillis() + 20000
            } else {
                msgErro(null)
                // The spoken line is keyed by the ride id, for example "iniciou:7".
                Voz.falarUmaVez(this@acaoCorridaEtapa, "iniciou:$id", if (entrega) "Entrega iniciada." else "Corrida iniciada.")
                if (entrega) msgOk("Entrega iniciada. Leve até o destino e, ao entregar, tire as fotos para encerrar.")
            }
            atualizar()
        }
