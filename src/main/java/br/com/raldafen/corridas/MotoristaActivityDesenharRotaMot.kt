/*
 * Works out the route from the current position through the via points, then redraws the route
 * lines beneath the car marker. It also moves an ETA label to the target and fills the navigation
 * card and ETA text. The map is framed to the route only when the driver isn't navigating.
 */
package br.com.raldafen.corridas

import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

internal suspend fun MotoristaActivity.desenharRotaMot(pos: GeoPoint, via: List<GeoPoint>, chave: String, alvo: GeoPoint, c: JSONObject, indoBuscar: Boolean) {
        val rota = Rotas.calcularVia(listOf(pos) + via)
        // Route calculation suspends, so a result is thrown away if the ride ended or the route
        // key changed meanwhile.
        if (corridaAtual == null || rotaChave != chave) return
        linhasRota.forEach { b.mapa.overlays.remove(it) }
        linhasRota = Mapa.linhasRota(b.mapa, rota.pontos)
        // Route lines are inserted at the car marker's position so they are drawn beneath it
        val idxCarro = meuCarro?.let { b.mapa.overlays.indexOf(it) }?.takeIf { it >= 0 }
            ?: 1.coerceAtMost(b.mapa.overlays.size)
        linhasRota.forEachIndexed { i, l -> b.mapa.overlays.add(idxCarro + i, l) }
        val mins = Rotas.minutos(rota.segundos)
        val m = etaMarcador ?: Marker(b.mapa).also {
            // The label marker is created once and reused, and its click handler returns true so
            // taps do nothing.
            it.setOnMarkerClickListener { _, _ -> true }; it.setAnchor(-0.12f, 0.5f); b.mapa.overlays.add(it); etaMarcador = it
        }
        m.position = alvo
        m.icon = Mapa.iconeRotulo(this@desenharRotaMot, mins)
        val quem = if (c.optString("servico") == "entregas") "na retirada" else "no passageiro"
        navSeg = rota.segundos; navMetros = rota.metros
        // The last via point is the destination, so three via points mean two stops before it.
        val paradas = via.size - 1
        navAlvo = if (indoBuscar) {
            if (c.optString("servico") == "entregas") "Até a retirada" else "Até o passageiro"
        } else {
            "Até o destino" + when (paradas) { 0 -> ""; 1 -> " · 1 parada antes"; else -> " · $paradas paradas antes" }
        }
        atualizarCardNav()
        val txt = if (indoBuscar) {
            "Chega $quem em cerca de $mins"
        } else {
            if (via.size > 1) "Próxima parada; chegada ao destino em cerca de $mins" else "Chega ao destino em cerca de $mins"
        }
        b.txtEtaMot.mensagem(txt)

        if (!navegando && Mapa.livre(b.mapa)) {
            // The current position is added so the car stays in the framed area.
            Mapa.enquadrar(b.mapa, rota.pontos + pos, Mapa.fracPainel(b.mapa, b.painel))
        }
        b.mapa.invalidate()
    }
