package br.com.raldafen.corridas

import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.osmdroid.util.GeoPoint

// Cálculo de rotas reais via OSRM (sem chave).
// Fallback aproximado se o servidor estiver fora do ar.
object Rotas {

    class Rota(val pontos: List<GeoPoint>, val segundos: Double, val metros: Double = 0.0)

    suspend fun calcular(de: GeoPoint, para: GeoPoint): Rota {
        return calcularVia(listOf(de, para))
    }

    // Rota por vários pontos, na ordem informada.
    suspend fun calcularVia(pontosVia: List<GeoPoint>): Rota = withContext(Dispatchers.IO) {
        try {
            // Any failure here, such as a timeout, an HTTP error or an empty "routes" array, falls
            // to the estimate below.
            val coords = pontosVia.joinToString(";") { p -> "${p.longitude},${p.latitude}" }
            val url = "https://router.project-osrm.org/route/v1/driving/$coords?overview=full&geometries=geojson"
            val conn = URL(url).openConnection() as HttpURLConnection
            val txt = try {
                conn.apply {
                    setRequestProperty("User-Agent", "VaiOZ/1.0 (Android)")
                    connectTimeout = 8000; readTimeout = 8000
                }
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally {
                conn.disconnect()
            }
            val json = JSONObject(txt)
            val route = json.getJSONArray("routes").getJSONObject(0)
            val coordsArr = route.getJSONObject("geometry").getJSONArray("coordinates")
            val pontos = (0 until coordsArr.length()).map { i ->
                val c = coordsArr.getJSONArray(i)
                // GeoJSON stores each coordinate as [longitude, latitude], so index 1 is the
                // latitude.
                GeoPoint(c.getDouble(1), c.getDouble(0)) // lat, lon
            }
            // Tempo: base do OSRM (duration) multiplicada por 1.2.
            val segundos = route.getDouble("duration") * 1.2
            val metros = route.optDouble("distance", 0.0)
            Rota(pontos, segundos, metros)
        } catch (_: Exception) {
            // Fallback: linha reta com fator 1.3x de distância, ~25 km/h urbano.
            val distancias = pontosVia.zipWithNext { a, b -> a.distanceToAsDouble(b) }
            // For example, 1000 m in a straight line becomes 1300 m, which takes about 187 s.
            val totalMetros = distancias.sum() * 1.3
            val segundos = totalMetros / (25 / 3.6) // 25 km/h em m/s
            Rota(pontosVia, segundos, totalMetros)
        }
    }

    fun minutos(seg: Double): String = "${max(1, Math.round(seg / 60).toInt())} min"

    // Tempo a partir de uma hora vira "X h Y min".
    fun tempoLongo(seg: Double): String {
        // For example, 3720 s is 62 min, shown as "1 h 2 min", and 3600 s is "1 h".
        val total = max(1, Math.round(seg / 60).toInt())
        return if (total < 60) "$total min"
        else { val h = total / 60; val m = total % 60
            "$h h" + if (m > 0) " ${m} min" else "" }
    }

    fun distancia(m: Double): String {
        // Under 1 km, rounds to 10 m with a minimum of 10 m. pt-BR gives "12,3 km", and from 100
        // km there is no decimal.
        return if (m < 1000) "${max(10, (Math.round(m / 10) * 10).toInt())} m"
        else String.format(Locale("pt", "BR"), if (m < 100000.0) "%.1f km" else "%.0f km", m / 1000)
    }
}
