package br.com.raldafen.corridas

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Enderecos {

    // Sem posição, o Photon puxa a busca para Osasco (lat=-23.5329&lon=-46.7917)
    private const val PHOTON = "https://photon.komoot.io/api/"
    private const val NOMINATIM = "https://nominatim.openstreetmap.org"

    // Caixa em volta de Osasco: no Photon (bbox) e no Nominatim (viewbox)
    private const val BBOX_PHOTON = "-46.8205,-23.6090,-46.7473,-23.4613"
    /**
     * Same box as BBOX_PHOTON with the latitudes swapped; Nominatim takes two opposite corners as
     * lon,lat.
     */
    private const val VIEWBOX = "-46.8205,-23.4613,-46.7473,-23.6090"

    data class Resultado(
        val lat: Double,
        val lng: Double,
        val texto: String,
        val rotulo: String = texto,
        val distanciaKm: Double? = null,
        val comNumero: Boolean = false,
        val placeId: String? = null,
        val manterTexto: Boolean = false
    ) {
        // Resultado do Google ainda não tem coordenada (NaN): só o placeId
        fun permitido(ctx: Context): Boolean = placeId != null || Geo.permitido(ctx, lat, lng)
    }

    // Sessão da busca com o Google: as sugestões de uma busca e a resolução delas
    // usam a MESMA sessão. Ao resolver, a sessão termina e a próxima busca começa outra
    private var sessaoGoogle = novaSessao()

    private fun novaSessao(): String =
        java.util.UUID.randomUUID().toString().replace("-", "")

    private var googleDesligadoAte = 0L

    // Google pelo servidor do app, só com login. Qualquer falha devolve null e o app
    // segue nas fontes gratuitas
    private suspend fun google(acao: String, dados: JSONObject): JSONObject? {
        if (System.currentTimeMillis() < googleDesligadoAte) return null
        if (!Api.sessao.logado) return null
        return try {
            val resp = Api.chamar(acao, dados)
            // `google:false` = o servidor avisa que o Google não está disponível:
            // desliga por 10 min e volta sozinho
            if (resp.has("google") && !resp.optBoolean("google")) {
                // 10 * 60_000 = 600,000 ms; until then every Google call returns null without a
                // request.
                googleDesligadoAte = System.currentTimeMillis() + 10 * 60_000L
                return null
            }
            if (resp.optBoolean("ok")) resp else null
        } catch (e: Exception) {
            // Cancellation must propagate; catching it as a plain failure would keep a cancelled
            // search running.
            if (e is kotlinx.coroutines.CancellationException) throw e
            null
        }
    }

    private suspend fun googleBuscar(
        q: String, pertoLat: Double?, pertoLng: Double?
    ): List<Resultado> {
        val dados = JSONObject()
            .put("q", q).put("sessao", sessaoGoogle)
        if (pertoLat != null && pertoLng != null) {
            dados.put("lat", pertoLat).put("lng", pertoLng)
        }
        val resp = google("end_buscar", dados) ?: return emptyList()
        val itens = resp.optJSONArray("itens") ?: return emptyList()
        // metros -1 means absent and adds no distance. 850 gives "850 m"; 1234 gives "1,2 km" with
        // the pt-BR comma.
        return (0 until itens.length()).map { itens.getJSONObject(it) }.map { s ->
            val metros = s.optInt("metros", -1)
            val dist = if (metros < 0) "" else {
                val d = if (metros < 1000) "$metros m"
                else String.format(Locale("pt", "BR"), "%.1f km", metros / 1000.0)
                "  ·  $d"
            }
            // NaN coordinates until resolver fills them; permitido accepts the result through
            // placeId.
            Resultado(
                Double.NaN, Double.NaN, s.optString("texto"),
                s.optString("rotulo") + dist, placeId = s.optString("place_id")
            )
        }
    }

    /**
     * Resolve um local do Google em coordenada. A sessão de autocomplete termina
     * aqui e a próxima começa. Sem coordenada do Google, devolve null.
     */
    suspend fun resolver(r: Resultado): Resultado? {
        val placeId = r.placeId ?: return r   // resultado de fonte gratuita já traz coordenada
        val resp = google("end_local",
            JSONObject().put("place_id", placeId).put("sessao", sessaoGoogle))
        // The session is renewed even when Google fails, so every resolve ends the autocomplete
        // session.
        sessaoGoogle = novaSessao()
        // Only Google results reach this point, so null here means a Google result without
        // coordinates.
        if (resp == null || !resp.has("lat")) return null
        // Endereço vindo de CEP vence o texto do autocomplete (ver manterTexto)
        return r.copy(
            lat = resp.optDouble("lat"), lng = resp.optDouble("lng"),
            texto = if (r.manterTexto) r.texto else resp.optString("texto", r.texto)
        )
    }

    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            // Timeout curto: a busca não fica presa numa rede lenta
            connectTimeout = 4000; readTimeout = 4000
            setRequestProperty("User-Agent", "Corridas-App/1.0 (Osasco)")
        }
        try {
            // Timeouts and HTTP error statuses throw here; every caller catches and degrades.
            conn.inputStream.bufferedReader().readText()
        } finally {
            conn.disconnect()
        }
    }

    fun formatar(j: JSONObject?, lat: Double, lng: Double): String {
        // Locale.US keeps the decimal point in the coordinate fallback.
        if (j == null) return String.format(Locale.US, "%.5f, %.5f", lat, lng)
        val a = j.optJSONObject("address")
        fun campo(vararg k: String): String = k.map { a?.optString(it).orEmpty() }.firstOrNull { it.isNotBlank() }.orEmpty()
        val rua = campo("road", "pedestrian", "footway", "amenity", "shop")
        val numero = campo("house_number")
        val linha = rua + if (numero.isBlank()) "" else ", $numero"
        val bairro = campo("suburb", "neighbourhood", "quarter")
        val name = j.optString("name").orEmpty()
        // The name is dropped when it equals the street, so it does not repeat.
        val partes = listOf(if (name != rua) name else "", linha, bairro).filter { it.isNotBlank() }
        // All fields blank falls back to coordinates, so the result is never empty.
        return partes.joinToString(" - ").ifBlank { String.format(Locale.US, "%.5f, %.5f", lat, lng) }
    }

    suspend fun reverso(lat: Double, lng: Double): String {
        // Google primeiro; sem texto dele, o Nominatim grátis
        val resp = google("end_reverso", JSONObject().put("lat", lat).put("lng", lng))
        if (resp != null) {
            val texto = resp.optString("texto")
            if (texto.isNotBlank()) return texto
        }
        return reversoGratis(lat, lng)
    }

    private suspend fun reversoGratis(lat: Double, lng: Double): String {
        val json = try {
            get("$NOMINATIM/reverse?format=jsonv2&zoom=18&addressdetails=1&lat=$lat&lon=$lng")
        } catch (e: Exception) {
            // Reverse lookup never throws; any failure returns the coordinates as text.
            return formatar(null, lat, lng)
        }
        return try {
            formatar(JSONObject(json), lat, lng)
        } catch (e: Exception) {
            formatar(null, lat, lng)
        }
    }

    // CEP no texto vai pelo ViaCEP; sem CEP, busca por texto
    suspend fun buscar(q: String, pertoLat: Double? = null, pertoLng: Double? = null): List<Resultado> {
        // null only when there is no CEP pattern; an empty list means a CEP was found but gave
        // nothing.
        val porCep = porCep(q, pertoLat, pertoLng)
        if (porCep != null) return porCep
        return buscarTexto(q, pertoLat, pertoLng)
    }

    /** CEP valido ⇒ endereco daquele CEP (ViaCEP). Retorna null se nao houver CEP. */
    private suspend fun porCep(q: String, pertoLat: Double?, pertoLng: Double?): List<Resultado>? {
        // Takes the first 5+3 digit run, hyphen optional, anywhere in the text: "06010-000" and
        // "06010000" both match.
        val achadoCep = Regex("(\\d{5})-?(\\d{3})").find(q) ?: return null
        val cep = achadoCep.groupValues[1] + achadoCep.groupValues[2]
        val semCep = q.removeRange(achadoCep.range).replace(Regex("(?i)cep|n[º°o.]"), " ")
        // After the CEP and "cep"/"nº" words are removed, the first 1 to 5 digit run left is the
        // house number: "06010-000 250" gives cep "06010000" and number "250".
        val numeroDigitado = Regex("\\d{1,5}").find(semCep)?.value

        // With a CEP in the text, a network or parse failure returns an empty list rather than
        // null, so buscar never falls back to plain text search.
        val json = try { get(System.getProperty("viacep.url", "https://viacep.com.br") + "/ws/$cep/json/") } catch (e: Exception) { return emptyList() }
        val v = try { JSONObject(json) } catch (e: Exception) { return emptyList() }
        if (v.optBoolean("erro")) return emptyList()

        val logradouro = v.optString("logradouro")
        val bairro = v.optString("bairro")
        val cidade = v.optString("localidade")
        val uf = v.optString("uf")
        // "06010000" becomes "06010-000".
        val cepFmt = cep.substring(0, 5) + "-" + cep.substring(5)
        // The typed number is added only when ViaCEP returns a street.
        val numero = if (numeroDigitado != null && logradouro.isNotBlank()) ", $numeroDigitado" else ""
        val consulta = listOf(logradouro + numero, bairro, cidade, uf)
            .filter { it.isNotBlank() }.joinToString(", ")

        // Sem resultado para o endereço completo, tenta só rua e cidade
        var base = buscarTexto(consulta, pertoLat, pertoLng)
        if (base.isEmpty() && logradouro.isNotBlank())
            // Fallback with street and city only, when the full address found nothing.
            base = buscarTexto(listOf(logradouro, cidade).joinToString(", "), pertoLat, pertoLng)
        return base.take(3).map { a ->
            // Endereço do ViaCEP vence o texto da fonte: traz o número digitado e o bairro
            val texto = listOf(logradouro + numero, bairro)
                .filter { it.isNotBlank() }.joinToString(" - ").ifBlank { a.texto }
            val dist = a.distanciaKm?.let { km ->
                val s = if (km < 1.0) "${(km * 1000).toInt()} m"
                else String.format(Locale("pt", "BR"), "%.1f km", km)
                "  ·  $s"
            }.orEmpty()
            // manterTexto makes resolver keep this ViaCEP text over Google's.
            a.copy(
                texto = texto,
                rotulo = "📮 $texto · CEP $cepFmt$dist",
                manterTexto = true
            )
        }
    }

    /**
     * Busca por texto: o Google, quando responde; senão as fontes gratuitas
     * (Nominatim e Photon).
     */
    private suspend fun buscarTexto(q: String, pertoLat: Double? = null, pertoLng: Double? = null): List<Resultado> {
        // Google wins only with a non-empty list; off, logged out or failing, the free sources
        // answer.
        googleBuscar(q, pertoLat, pertoLng).let { if (it.isNotEmpty()) return it }
        return buscarGratis(q, pertoLat, pertoLng)
    }

    private suspend fun buscarGratis(q: String, pertoLat: Double? = null, pertoLng: Double? = null): List<Resultado> = coroutineScope {
        val achados = mutableListOf<Achado>()
        val jobs = listOf(
            async { separarNumero(q).let { (rua, num) ->
                if (num == null) emptyList() else nominatim("$rua, $num") } },
            async { photon(q, pertoLat, pertoLng) }
        )
        // Nominatim results are added before Photon's, so in the merge below a tie keeps the
        // Nominatim entry.
        for (d in jobs) achados.addAll(d.await())

        // Achados do mesmo tipo a menos de 80 m viram um: o que traz número
        // substitui os que não trazem; senão fica o primeiro
        val fundidos = mutableListOf<Achado>()
        for (a in achados) {
            // Only entries of the same kind (street or not) within 0.08 km (80 m) merge; entries
            // with lat 0.0 never merge.
            val iguais = fundidos.filter { f ->
                f.ehRua == a.ehRua && f.lat != 0.0 && distancia(f.lat, f.lng, a.lat, a.lng) < 0.08
            }
            when {
                iguais.isEmpty() -> fundidos.add(a)
                // A numbered entry replaces every nearby numberless one; if any nearby entry
                // already has a number, the new one is dropped.
                a.numero.isNotBlank() && iguais.all { it.numero.isBlank() } -> { fundidos.removeAll(iguais); fundidos.add(a) }
                else -> {}
            }
        }

        val qn = semAcento(q)

        // Score: quanto MENOR, melhor. Casa com número na frente, ruas e pontos
        // depois, parques, áreas e bairros/cidades no fim; a distância desempata
        fun score(a: Achado): Int {
            val incomp = a.numero.isBlank()
            // Without a position, numberless entries count as 60 km and numbered ones as 700 km,
            // so numbered ones also take the +10000 below.
            val d = if (pertoLat != null && pertoLng != null && a.lat != 0.0)
                distancia(pertoLat, pertoLng, a.lat, a.lng) else if (incomp) 60.0 else 700.0
            // Longe (mais de 12 km) fica pra baixo, mas ainda aparece
            val extra = if (Api.sessao.apenasOsasco || d > 12.0) 10000 else 0
            val tipo = a.tipo
            // Bands: numbered house 0, numberless house 1400, street 3000, other points and parks
            // 5000, aoi 5500, areas 6500, plus whole km. A street 2.7 km away scores 3002; a
            // numbered house 3.9 km away scores 3.
            if (tipo == "house") return (if (incomp) 1400 else 0) + d.toInt() + extra
            if (tipo in listOf("park", "forest", "nature_reserve")) return 5000 + d.toInt() + extra
            if (tipo == "aoi") return 5500 + d.toInt() + extra
            if (tipo in listOf("city", "town", "suburb", "municipality", "borough",
                    "quarter", "neighbourhood", "administrative", "postcode")) return 6500 + d.toInt() + extra
            return (if (a.ehRua) 3000 else 5000) + d.toInt() + extra
        }

        // Nome de lugar igual à busca (sem acento e caixa)
        fun exata(a: Achado) = a.ehRua.not() &&
            (semAcento(a.nome) == qn || semAcento(a.rua) == qn || semAcento(a.bairro) == qn)

        // Sorted before the cut, so only the 15 best scores are labelled.
        val melhores = fundidos.sortedBy(::score).take(15)
        var res = melhores.map { a ->
            // Ponto com nome a mais de DIST_CIDADE_KM da posição: mostra a cidade no rótulo
            val mostraCidade = (a.tipo == "yes" || a.nome.isNotBlank()) &&
                pertoLat != null && pertoLng != null && a.lat != 0.0 &&
                distancia(pertoLat, pertoLng, a.lat, a.lng) > DIST_CIDADE_KM
            val nome = a.nome.takeIf { p -> a.ehRua.not() && p.isNotBlank() }
            val numeroReal = a.numero.isNotBlank()
            val linha = when {
                nome != null -> nome
                numeroReal -> "${a.rua}, ${a.numero}"
                a.ehRua && a.rua.isNotBlank() -> a.rua
                a.nome.isNotBlank() -> if (a.tipo == "city") a.nome else {
                    val comp = formatar(null, a.lat, a.lng).substringAfter(" - ", "")
                    if (comp.isBlank()) a.nome else "${a.nome} - $comp"
                }
                else -> formatar(null, a.lat, a.lng)
            }
            val comp = if (nome != null && !a.ehRua && !mostraCidade) null
                else if (numeroReal) a.bairro
                else formatar(null, a.lat, a.lng).substringAfter(" - ", "")
                    .ifBlank { a.bairro }.ifBlank { null }
            val complemento = if (comp.isNullOrBlank()) "" else " - $comp"
            // ", Osasco" is dropped from the city tag.
            val cidadeTag = if (mostraCidade) comp.orEmpty().replace(", Osasco", "") else ""
            // Nome exato, longe e no centro de outra cidade: a cidade vai no texto
            val central = exata(a) && mostraCidade &&
                (a.ehRua || a.bairro.ifBlank { formatar(null, a.lat, a.lng).substringAfter(" - ", "") }
                    .split(",").first()
                    .trim().contains("centro", ignoreCase = true))
            Resultado(a.lat, a.lng,
                distanciaKm  = if (pertoLat != null && pertoLng != null && a.lat != 0.0)
                    distancia(pertoLat, pertoLng, a.lat, a.lng) else null,
                comNumero = numeroReal,
                texto = if (central) "$linha - $cidadeTag" else linha + complemento,
                rotulo = when {
                    central -> "${icone(a.tipo)} $linha · $cidadeTag"
                    mostraCidade && (numeroReal || a.rua.isBlank()) ->
                        "${icone(a.tipo)} $linha · $cidadeTag"
                    else -> if (cidadeTag.isBlank()) "${icone(a.tipo)} $linha${complemento}"
                    else "${icone(a.tipo)} $linha · $cidadeTag"
                }
            )
        }

        // Nome exato vai para o topo da lista
        res.getOrNull(melhores.indexOfFirst(::exata))?.let { v -> res = listOf(v) + res.filter { r -> r !== v } }
        res
    }

    /** Distância (km) a partir da qual o ponto ganha a cidade no rótulo */
    private const val DIST_CIDADE_KM = 25.0

    /** Ícone pela categoria OSM */
    internal fun icone(tipo: String) = when (tipo) {
        "restaurant", "fast_food", "food_court", "cafe", "bar", "pub", "ice_cream" -> "🍽️"
        "hospital", "clinic", "doctors", "dentist", "health_post" -> "🏥"
        "pharmacy", "chemist" -> "💊"
        "supermarket", "convenience", "greengrocer", "butcher", "marketplace" -> "🛒"
        "bakery", "pastry", "confectionery" -> "🥖"
        "school", "university", "college", "kindergarten" -> "🏫"
        "bank", "atm" -> "🏦"
        "fuel" -> "⛽"
        "bus_stop", "bus_station", "station", "halt", "platform" -> "🚉"
        "park", "stadium", "sports_centre", "pitch" -> "🌳"
        "mall", "department_store" -> "🛍️"
        "hotel", "motel", "guest_house" -> "🏨"
        "townhall", "courthouse", "police", "post_office", "public_building" -> "🏛️"
        "place_of_worship" -> "⛪"
        else -> "📍"
    }

    internal class Achado(
        val lat: Double, val lng: Double, val nome: String, val rua: String,
        val numero: String, val bairro: String, val tipo: String, val ehRua: Boolean
    )

    // "Rua Apucarana 250" -> ("Rua Apucarana", "250"); sem número, (busca toda, null)
    internal fun separarNumero(q: String): Pair<String, String?> {
        /**
         * "Rua Apucarana, nº 250" gives ("Rua Apucarana", "250"). The first group must end in a
         * non-digit, so a query that is only digits has no number.
         */
        val m = Regex("^(.*?\\D)[,\\s]*(?:n[º°o.]?\\s*)?(\\d{1,5})\\s*$", RegexOption.IGNORE_CASE)
            .find(q.trim())
        return if (m == null) q to null else m.groupValues[1].trim().trimEnd(',') to m.groupValues[2]
    }

    // Photon: autocomplete sobre o OSM. Rua vem com o nome como logradouro;
    // ponto vem com nome e rua
    internal suspend fun photon(q: String, pertoLat: Double?, pertoLng: Double?): List<Achado> {
        val json = try {
            get("$PHOTON?limit=10&q=${URLEncoder.encode(q, "UTF-8")}" +
                (if (pertoLat != null && pertoLng != null) "&lat=$pertoLat&lon=$pertoLng&location_bias_scale=0.4"
                else "&lat=-23.5329&lon=-46.7917") + (if (Api.sessao.apenasOsasco) "&bbox=$BBOX_PHOTON" else ""))
        } catch (e: Exception) { return emptyList() }
        return try {
            val arr = JSONObject(json).optJSONArray("features") ?: JSONArray()
            (0 until arr.length()).mapNotNull { i ->
                val f = arr.getJSONObject(i)
                val coord = f.optJSONObject("geometry")?.optJSONArray("coordinates") ?: return@mapNotNull null
                val p = f.optJSONObject("properties") ?: JSONObject()
                // Só resultados do Brasil
                if (p.optString("countrycode", "BR") != "BR") return@mapNotNull null
                // For a street, the name goes to the street field and the place name stays blank.
                val ehRua = p.optString("osm_key") == "highway" || p.optString("type") == "street"
                // GeoJSON coordinates are [lon, lat], so index 1 is latitude.
                Achado(coord.getDouble(1), coord.getDouble(0),
                    if (ehRua) "" else p.optString("name"),
                    if (ehRua) p.optString("name") else p.optString("street"),
                    p.optString("housenumber"),
                    listOf("district", "locality", "suburb").map { p.optString(it) }
                        .firstOrNull { it.isNotBlank() } ?: p.optString("city"),
                    p.optString("osm_value"), ehRua)
            }
        } catch (e: Exception) { emptyList() }
    }

    // Nominatim indexa endereço completo: é a fonte do "rua + número".
    // bounded só quando a sessão pede apenas Osasco; senão a viewbox só prioriza
    internal suspend fun nominatim(q: String): List<Achado> {
        val json = try {
            get("$NOMINATIM/search?format=jsonv2&addressdetails=1&limit=8&countrycodes=br&bounded=" +
                "${if (Api.sessao.apenasOsasco) 1 else 0}&viewbox=$VIEWBOX&q=" + URLEncoder.encode(q, "UTF-8"))
        } catch (e: Exception) { return emptyList() }
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i); val a = o.optJSONObject("address") ?: JSONObject()
                fun campo(vararg k: String) = k.map { a.optString(it) }.firstOrNull { it.isNotBlank() } ?: ""
                val ehRua = o.optString("category") == "highway"
                // Nominatim sends lat/lon as strings; one malformed value throws, and the whole
                // list becomes empty.
                val lat = o.optString("lat").toDouble(); val lng = o.optString("lon").toDouble()
                val name = o.optString("name")
                // Logradouro: name é a própria rua (evita "Rua X - Rua X, 250")
                val nome = if (ehRua || name == campo("road")) "" else name
                Achado(lat, lng, nome, campo("road", "pedestrian", "footway"), campo("house_number"),
                    campo("suburb", "neighbourhood", "quarter", "city_district", "city"), o.optString("type"), ehRua)
            }
        } catch (e: Exception) { emptyList() }
    }

    // Remove acentos e caixa
    internal fun semAcento(s: String): String =
        java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
            .replace(Regex("\\p{M}+"), "").lowercase(Locale.ROOT)

    /**
     * Haversine with a 6371 km radius; the result is in km.
     */
    internal fun distancia(la1: Double, lo1: Double, la2: Double, lo2: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(la2 - la1); val dLng = Math.toRadians(lo2 - lo1)
        val a = kotlin.math.sin(dLat/2).let { it*it } +
            kotlin.math.cos(Math.toRadians(la1)) * kotlin.math.cos(Math.toRadians(la2)) *
            kotlin.math.sin(dLng/2).let { it*it }
        return 2*r*kotlin.math.asin(kotlin.math.sqrt(a))
    }
}
