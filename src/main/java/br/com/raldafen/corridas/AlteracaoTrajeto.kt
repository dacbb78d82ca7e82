/*
 * Compares an old and a new ride JSON and builds a Portuguese notice of the passenger's route
 * change, plus a title picked by the notice's leading symbol. descrever reports only the first
 * change it finds: an added stop, then a removed stop, then a moved destination, and otherwise
 * null.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

object AlteracaoTrajeto {

    private fun paradas(corrida: JSONObject?): List<JSONObject> {
        // A null ride or a missing "paradas" array gives an empty list, so when there is no old
        // ride every new stop counts as added.
        val array = corrida?.optJSONArray("paradas") ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    fun descrever(antigo: JSONObject?, novo: JSONObject): String? {
        val pa = paradas(antigo)
        val pn = paradas(novo)
        // Stops are matched by id only, and optInt turns a missing id into 0.
        val ids = pa.map { it.optInt("id") }
        val idsN = pn.map { it.optInt("id") }

        pn.firstOrNull { it.optInt("id") !in ids }?.let {
            return "➕ O passageiro ACRESCENTOU uma parada: ${it.optString("end")}."
        }
        pa.firstOrNull { it.optInt("id") !in idsN }?.let {
            return "✕ O passageiro cancelou a parada: ${it.optString("end")}."
        }
        if (antigo != null && (antigo.optDouble("destino_lat") != novo.optDouble("destino_lat") ||
                    antigo.optDouble("destino_lng") != novo.optDouble("destino_lng"))) {
            return "🏁 O passageiro mudou o destino para: ${novo.optString("destino_end")}."
        }
        return null
    }

    fun titulo(desc: String): String = when {
        desc.startsWith("➕") -> "📍 Nova parada"
        desc.startsWith("✕") -> "Parada cancelada"
        desc.startsWith("🏁") -> "🏁 Novo destino"
        else -> "📍 Trajeto alterado"
    }
}
