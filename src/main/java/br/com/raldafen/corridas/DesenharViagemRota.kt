package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

/** Calcula a rota pelos pontos da viagem e troca as linhas desenhadas no
 *  mapa pelas da rota nova. */
internal suspend fun PassageiroActivity.desenharViagemRota(pontosViagem: List<GeoPoint>, chave: String) {
    val r = Rotas.calcularVia(pontosViagem)
    // Só a chave da rota mais nova pode desenhar — cálculos podem
    // terminar fora de ordem
    if (chave != viagemChave) return
    // Remove the previous lines first, or every new route would stack on top.
    linhasViagem.forEach { b.mapa.overlays.remove(it) }
    linhasViagem = Mapa.linhasRota(b.mapa, r.pontos)
    // Insert from index 1 so overlay 0 stays beneath, in route order.
    linhasViagem.forEachIndexed { i, l -> b.mapa.overlays.add(i + 1, l) }
    // Enquadra a rota só quando o mapa está livre
    if (Mapa.livre(b.mapa)) Mapa.enquadrar(b.mapa, r.pontos, Mapa.fracPainel(b.mapa, b.painel))
    b.mapa.invalidate()
}
