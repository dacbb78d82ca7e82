package br.com.raldafen.corridas

import android.content.Context
import org.json.JSONObject
import org.osmdroid.util.GeoPoint

/** Cerca de Osasco (assets/osasco.geojson). Ray casting, sem nenhuma rede. */
class GeoCerca(context: Context) {

    /** Anel exterior como pares [lng, lat]. MultiPolygon usa apenas o primeiro poligono. */
    private val pontos: List<DoubleArray>

    /**
     * A missing asset or malformed GeoJSON throws from the constructor.
     */
    init {
        val texto = context.assets.open("osasco.geojson")
            .bufferedReader(Charsets.UTF_8).use { it.readText() }
        val geometry = JSONObject(texto)
            .getJSONArray("features").getJSONObject(0)
            .getJSONObject("geometry")
        val coords = geometry.getJSONArray("coordinates")
        // MultiPolygon nests one level deeper (polygon, ring, point), so only the first polygon's
        // outer ring is kept and holes are ignored.
        val anel = if (geometry.getString("type") == "MultiPolygon")
            coords.getJSONArray(0).getJSONArray(0)
        else
            coords.getJSONArray(0)
        pontos = (0 until anel.length()).map { i ->
            val p = anel.getJSONArray(i)
            doubleArrayOf(p.getDouble(0), p.getDouble(1))
        }
    }

    /** true se o ponto (lat, lng) cai dentro do municipio. */
    fun contem(lat: Double, lng: Double): Boolean {
        var dentro = false
        // j starts at the last point so the first edge closes the ring. With no points the loop
        // never runs and contem returns false.
        var j = pontos.size - 1
        for (i in pontos.indices) {
            val xi = pontos[i][0]; val yi = pontos[i][1]
            val xj = pontos[j][0]; val yj = pontos[j][1]
            // Horizontal edges fail this test, so yj - yi is never zero below. For example, the
            // edge (0,0)-(2,2) at lat 1 crosses at lng 1, so a point at lng 0.5 toggles the flag.
            if (((yi > lat) != (yj > lat)) &&
                (lng < (xj - xi) * (lat - yi) / (yj - yi) + xi)
            ) dentro = !dentro
            j = i
        }
        return dentro
    }

    /** Anel como pontos OSMDroid, pra desenhar o contorno no mapa. */
    fun pontosGeo(): List<GeoPoint> =
        pontos.map { GeoPoint(it[1], it[0]) }
}
