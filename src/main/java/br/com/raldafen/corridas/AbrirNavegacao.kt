package br.com.raldafen.corridas

import android.view.View
import org.json.JSONObject

/**
 * Forwards each click, with the ride and its pickup and destination points, to acaoClique.
 */
class AbrirNavegacao(private val activity: MotoristaActivity, private val c: JSONObject, private val oLat: Double, private val oLng: Double, private val dLat: Double, private val dLng: Double): View.OnClickListener {
    override fun onClick(view: View) {
        acaoClique(activity, c, oLat, oLng, dLat, dLng, view)
    }
}
