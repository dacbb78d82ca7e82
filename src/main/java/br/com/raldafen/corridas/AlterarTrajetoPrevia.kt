package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

/** Mostra a prévia do trajeto do tipo dado para o ponto tocado no mapa. */
internal class AlterarTrajetoPrevia(
    private val activity: PassageiroActivity,
    private val tipo: String,
) : (GeoPoint) -> Unit {
    /**
     * Used as a map tap handler; the tapped point feeds this preview type.
     */
    override fun invoke(p: GeoPoint) {
        activity.previaTrajeto(tipo, p.latitude, p.longitude, null)
    }
}
