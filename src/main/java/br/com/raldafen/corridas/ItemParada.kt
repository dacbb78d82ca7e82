/*
 * Builds each stop's list label: symbol, "end" text, and a check mark if "feita".
 */
package br.com.raldafen.corridas

import org.json.JSONArray

class ItemParada(private val ps: JSONArray, private val simbolos: List<String>) : (Int) -> CharSequence {
    override fun invoke(i: Int): CharSequence {
        val p = ps.getJSONObject(i)
        // Indices with no matching symbol fall back to "•".
        val simbolo = if (i in 0..simbolos.lastIndex) simbolos[i] else "•"
        val end = p.optString("end")
        val feita = if (p.optBoolean("feita")) "  ✔" else ""
        return "$simbolo $end$feita"
    }
}
