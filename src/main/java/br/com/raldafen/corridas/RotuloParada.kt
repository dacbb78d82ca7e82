/*
 * Returns a function that labels stop i with its symbol, address and a done mark; indexes beyond
 * the symbol list get a bullet.
 */
package br.com.raldafen.corridas

import org.json.JSONArray

internal fun rotuloParada(ps: JSONArray, simbolos: List<String>): (Int) -> CharSequence = { i ->
    val p = ps.getJSONObject(i)
    val sim = if (i in 0..simbolos.lastIndex) simbolos[i] else "•"
    "$sim Parada: ${p.optString("end")}${if (p.optBoolean("feita")) "  ✔" else ""}"
}
