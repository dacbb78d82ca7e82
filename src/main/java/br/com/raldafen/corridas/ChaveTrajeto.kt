package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

// Trecho da chave da viagem para um ponto: "lat,lng".
internal object ChaveTrajeto : (GeoPoint) -> CharSequence {
    /**
     * Example: a point at -23.5, -46.7 gives "-23.5,-46.7".
     */
    override fun invoke(it: GeoPoint) = "${it.latitude},${it.longitude}"
}
