/*
 * Searches for addresses by running two Photon lookups and one Nominatim lookup in parallel. It
 * merges their results into at most eight display entries. Along the way it fills in missing house
 * numbers, drops near-duplicate names, appends an icon and the distance, and puts exact-number
 * matches first.
 */
package br.com.raldafen.corridas

import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun buscarGratis(q: String, pertoLat: Double?, pertoLng: Double?): List<Enderecos.Resultado> = coroutineScope {
    val (semNumero, numero) = Enderecos.separarNumero(q)
    val pA = async { Enderecos.photon(q, pertoLat, pertoLng) }
    val nA = async { Enderecos.nominatim(q) }
    // Busca de novo sem o número, para achar a rua quando o número atrapalha.
    val pB = async { if (numero != null && semNumero.length >= 3) Enderecos.photon(semNumero, pertoLat, pertoLng) else emptyList() }
    // Results are joined in this order, and the duplicate check keeps the first one seen, so
    // earlier sources win.
    val achados = pA.await() + nA.await() + pB.await()

    val vistos = mutableListOf<Triple<String, Double, Double>>()
    val out = mutableListOf<Enderecos.Resultado>()
    for (a in achados) {
        // A street result with no number of its own borrows the typed number, and is then flagged
        // as approximate.
        val num = a.numero.ifBlank { if (numero != null && a.ehRua) numero else "" }
        val aproximado = a.numero.isBlank() && num.isNotBlank()
        val base = if (a.rua.isNotBlank()) a.rua + (if (num.isNotBlank()) ", $num" else "") else ""
        // For example, the name Padaria, the street Rua A, 10 and the district Centro give
        // "Padaria - Rua A, 10 - Centro"; distinct() drops a name that equals the street.
        val titulo = listOf(a.nome, base, a.bairro).filter { it.isNotBlank() }.distinct().joinToString(" - ")
        if (titulo.isBlank()) continue
        val nome = Enderecos.semAcento(titulo)
        // Mesmo nome perto de um já listado (3 km para ruas, 400 m para locais) é repetido.
        val duplicado = vistos.any { it.first == nome &&
            Enderecos.distancia(it.second, it.third, a.lat, a.lng) < (if (a.ehRua) 3.0 else 0.4) }
        if (duplicado) continue
        vistos += Triple(nome, a.lat, a.lng)
        val dist = if (pertoLat != null && pertoLng != null) Enderecos.distancia(pertoLat, pertoLng, a.lat, a.lng) else null
        val icone = Enderecos.icone(if (a.ehRua) "" else a.tipo)
        val tag = if (aproximado) " (n\u00ba aproximado)" else ""
        out += Enderecos.Resultado(
            a.lat, a.lng, titulo, "$icone $titulo$tag" +
                (dist?.let { "  \u00b7  " + if (it < 1.0) "${(it * 1000).toInt()} m" else "%.1f km".format(Locale("pt", "BR"), it) } ?: ""),
            dist, a.numero.isNotBlank() && a.numero == numero
        )
    }
    // Exact-number matches come first, then the nearest; results with no distance sort last.
    out.sortedWith(compareByDescending<Enderecos.Resultado> { it.comNumero }
        .thenBy { it.distanciaKm ?: Double.MAX_VALUE }).take(8)
}
