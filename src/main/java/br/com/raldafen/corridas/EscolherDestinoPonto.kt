package br.com.raldafen.corridas

import org.osmdroid.util.GeoPoint

/** Define o destino no ponto escolhido no mapa e pede o destaque do botão
 *  de pedir na próxima estimativa. */
internal class EscolherDestinoPonto(private val activity: PassageiroActivity) : (GeoPoint) -> Unit {
    override fun invoke(p: GeoPoint) {
        // Set before definir so the flag is already on for the next estimate.
        activity.destacarPedirAoEstimar = true
        activity.definir("d", p.latitude, p.longitude, null)
    }
}
