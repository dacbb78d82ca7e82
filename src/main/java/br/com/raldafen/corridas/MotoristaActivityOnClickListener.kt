package br.com.raldafen.corridas

import android.view.View
import org.json.JSONObject

/**
 * Forwards each click, with the stored JSON and four doubles, to acaoClique.
 */
class MotoristaActivityOnClickListener(private val activity: MotoristaActivity, private val json: JSONObject, private val d0: Double, private val d1: Double, private val d2: Double, private val d3: Double): View.OnClickListener {
    override fun onClick(view: View) {
        acaoClique(activity, json, d0, d1, d2, d3, view)
    }
}
