/*
 * Map-tap handler passing the tapped coordinates to definir under "o", without address text.
 */
package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

class EscolherOrigemPonto(private val activity: PassageiroActivity) : (GeoPoint) -> Unit {
    override fun invoke(p: GeoPoint) {
        activity.definir("o", p.latitude, p.longitude, null)
    }
}
