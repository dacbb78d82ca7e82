/*
 * Map-tap handler passing the tapped coordinates, no address and the fixed indice to
 * adicionarParada.
 */
package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

class EscolherParadaPonto(private val activity: PassageiroActivity, private val indice: Int?) : (GeoPoint) -> Unit {
    override fun invoke(p: GeoPoint) {
        activity.adicionarParada(p.latitude, p.longitude, null, indice)
    }
}
