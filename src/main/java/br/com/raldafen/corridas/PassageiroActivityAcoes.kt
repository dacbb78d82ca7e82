/*
 * Passenger-screen actions run in coroutines. monitorar refreshes status, cars and online presence
 * at once, then every four seconds until its scope is cancelled. consultarPreviaTrajeto asks api
 * for a price preview and repeats the call with "confirmar" true once the user agrees;
 * cancelarParada sends the confirmed request directly. Failures toast the server's "msg" and stop;
 * successes call atualizar.
 */
package br.com.raldafen.corridas

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * The flag is a Ref so clearing it here is seen by the caller that owns it.
 */
suspend fun CoroutineScope.monitorar(activity: PassageiroActivity, primeira: Ref.BooleanRef) {
        if (!isActive) return
        activity.atualizar()
        activity.atualizarCarros()
        activity.avisarOnline()
        while (true) {
            // Checked once only, after the initial refresh calls and before the first wait.
            if (primeira.element) {
                primeira.element = false
                // Na primeira volta, sem status nem origem escolhida, usa o GPS.
                if (activity.statusAtual == null && activity.origem == null) activity.usarGps()
            }
            delay(4000)
            // This catches a cancellation that lands just as the delay ends.
            if (!isActive) break
            activity.atualizar()
            activity.atualizarCarros()
            activity.avisarOnline()
        }
}

suspend fun PassageiroActivity.cancelarParada(dados: JSONObject) {
        // put changes the caller's dados, adding "confirmar" true.
        val r = api("remover_parada", dados.put("confirmar", true))
        if (!r.optBoolean("ok")) { toast(r.optString("msg")); return }
        toast("Parada cancelada."); atualizar()
}

suspend fun PassageiroActivity.consultarPreviaTrajeto(texto: String?, lat: Double, lng: Double, tipo: String) {
        // With no text given, the address comes from reverse geocoding the coordinates.
        val end = texto ?: Enderecos.reverso(lat, lng)
        val dados = JSONObject().put("id", corridaId).put("tipo", tipo)
            .put("lat", lat).put("lng", lng).put("end", end)
        val r = api("alterar_rota", dados)
        if (!r.optBoolean("ok")) { toast(r.optString("msg")); return }
        val titulo = (if (tipo == "destino") "Novo destino: " else "Parada: ") + end
        val atual = moeda(r.optDouble("valor_atual"))
        val novo = moeda(r.optDouble("valor_novo"))
        val taxaInfo = if (tipo == "parada") "\n(inclui ${moeda(r.optDouble("taxa_parada"))} da parada)" else ""
        val c = corridaAtual
        // A missing "valor_pago" counts as 0.0, so the notice shows only with online payment on
        // and something already paid.
        val aviso = if (c != null && c.optBoolean("pagamento_online") && (num(c, "valor_pago") ?: 0.0) > 0)
            "\n\nVocê já pagou pelo app: a diferença é cobrada no fim da corrida." else ""
        MaterialAlertDialogBuilder(this)
            .setTitle(if (tipo == "destino") "Alterar o destino?" else "Acrescentar esta parada?")
            .setMessage(titulo + "\n\nValor antes: " + atual + "\nNovo valor estimado: " + novo + taxaInfo + aviso + "\n\nO motorista será avisado.")
            .setPositiveButton("Confirmar") { _, _ ->
                executar {
                    // Reuses dados, now with "confirmar" true, so the confirmed request matches
                    // the previewed one.
                    val r2 = api("alterar_rota", dados.put("confirmar", true))
                    if (!r2.optBoolean("ok")) { toast(r2.optString("msg")); return@executar }
                    toast(if (tipo == "destino") "Destino alterado." else "Parada acrescentada.")
                    atualizar()
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
}
