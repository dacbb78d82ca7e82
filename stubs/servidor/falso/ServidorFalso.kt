// Substitui o backend real do app (api_app.php, foto.php, entrega_foto.php, facial.php, admin.php) e o
// ViaCEP (/ws/<cep>/json/): servidor HTTP em memória (JDK HttpServer + org.json), ligado em 127.0.0.1
// numa porta livre pelos testes e pela partida. Cobrança de mentira: nada aqui marca pagamento como pago.
package falso

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/** Um pedido a api_app.php: ação, JSON (ou a parte `dados`), arquivos do multipart e quem pediu. */
class Pedido(val acao: String, val d: JSONObject, val arquivos: Map<String, ByteArray>, val u: JSONObject?, val token: String?)

/** Lugar conhecido de Osasco (endereços e CEPs). */
class Lugar(val nome: String?, val rua: String, val bairro: String, val cep: String, val lat: Double, val lng: Double)

object ServidorFalso {
    // ----- ajustes (os testes mudam à vontade; zerar() volta ao padrão) -----
    @Volatile var apenasOsasco = true
    @Volatile var versao = "1.56"
    var versaoLoja = false
    var versaoUrl: String? = null          // null: o APK servido aqui mesmo (/app.apk)
    var verificarS = 60
    var apk = ByteArray(0)
    var esperaMinutos = 3
    var taxaEspera = 5.0
    var validadeCodigo = 300               // segundos dos códigos de e-mail e de senha
    var exigirGeo = false                  // true: pedir e mot_online respondem erro "geo" sem prova recente
    var exigirCrlv = true
    var pctMotorista = 80.0

    // tabela de preço: base + por km; paradas e mínimo
    val tabela = mapOf("carro" to (6.00 to 2.20), "moto" to (4.50 to 1.60))
    const val TAXA_PARADA = 3.00
    const val MINIMO = 9.00

    // ----- modelo (linhas JSONObject; use synchronized(ServidorFalso) ao mexer de fora) -----
    val usuarios = LinkedHashMap<Int, JSONObject>()
    val veiculos = LinkedHashMap<Int, JSONObject>()
    val corridas = LinkedHashMap<Int, JSONObject>()
    val mensagens = LinkedHashMap<Int, JSONObject>()
    val ligacoes = LinkedHashMap<Int, JSONObject>()
    val fotosEntrega = LinkedHashMap<Int, JSONObject>()       // {id, corrida_id, etapa}
    val arquivos = HashMap<String, ByteArray>()               // "foto:<uid>", "doc:<uid>:<tipo>", "entrega:<id>", "crlv:<veiculo>"
    val tokens = HashMap<String, Int>()
    internal val codigos = HashMap<String, JSONObject>()      // "cadastro:<email>" | "senha:<email>" → {codigo, expira}
    internal val emailTokens = HashMap<String, String>()
    private val seqs = HashMap<String, Int>()

    val documentos = mapOf(
        "motorista" to listOf("cnh" to "CNH (carteira de motorista)", "crlv" to "CRLV do veículo", "comprovante" to "Comprovante de endereço"),
        "passageiro" to listOf("rg" to "RG ou CNH (documento com foto)"),
    )

    private var servidor: HttpServer? = null
    lateinit var base: String      // http://127.0.0.1:PORTA
        private set

    /** Liga o servidor (uma vez), aponta api.url e viacep.url para ele e devolve a URL do api_app.php. */
    @Synchronized
    fun iniciar(): String {
        if (servidor == null) {
            System.setProperty("java.awt.headless", "true")
            val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            s.createContext("/") { atender(it) }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "servidor-falso").apply { isDaemon = true } }
            // ligado de uma thread daemon: a thread HTTP-Dispatcher herda isso e não segura a JVM no fim
            Thread { s.start() }.apply { isDaemon = true; start(); join() }
            servidor = s
            base = "http://127.0.0.1:${s.address.port}"
            zerar()
        }
        System.setProperty("api.url", "$base/api_app.php")
        System.setProperty("viacep.url", base)
        return "$base/api_app.php"
    }

    /** Volta ao estado semente: contas de teste, carro aprovado, nada mais; ajustes no padrão. */
    @Synchronized
    fun zerar() {
        listOf(usuarios, veiculos, corridas, mensagens, ligacoes, fotosEntrega).forEach { it.clear() }
        arquivos.clear(); tokens.clear(); codigos.clear(); emailTokens.clear(); seqs.clear()
        apenasOsasco = true; versao = "1.56"; versaoLoja = false; versaoUrl = null; verificarS = 60
        apk = "PK\u0003\u0004corridas-falso".toByteArray()
        esperaMinutos = 3; taxaEspera = 5.0; validadeCodigo = 300; exigirGeo = false; exigirCrlv = true; pctMotorista = 80.0
        val ana = novoUsuario("passageiro@teste.com", "Ana Passageira", "passageiro", "52998224725", "11987654321", "f")
        ana.put("docs", JSONObject().put("rg", "aprovado"))
        val bruno = novoUsuario("motorista@teste.com", "Bruno Motorista", "motorista", "11144477735", "11912345678", "m")
        bruno.put("docs", JSONObject().put("cnh", "aprovado").put("crlv", "aprovado").put("comprovante", "aprovado"))
            .put("cnh_numero", "12345678900").put("cnh_ear", true).put("pix_cpf", "11144477735")
        val carro = novoVeiculo(bruno.getInt("id"), "carro", "passageiros", "Onix", "prata", 2020, "ABC1D23")
        carro.put("situacao", "aprovado")
        bruno.put("veiculo_id", carro.getInt("id"))
        for ((u, cor) in listOf(ana to 0xC2185B, bruno to 0x1565C0)) {
            u.put("liberado", true).put("cep", "06010-000").put("logradouro", "Rua Antônio Agú").put("numero", "100")
                .put("bairro", "Centro").put("cidade", "Osasco").put("uf", "SP")
            guardarFoto(u, jpeg(cor))
        }
    }

    /** Libera a conta (como o admin.php): cadastro aprovado e veículos em análise aprovados. */
    @Synchronized
    fun liberar(email: String): Boolean {
        val u = usuario(email) ?: return false
        u.put("liberado", true).put("motivo_recusa", JSONObject.NULL)
        veiculos.values.filter { it.optInt("motorista_id") == u.getInt("id") && it.optString("situacao") == "analise" }
            .forEach { it.put("situacao", "aprovado") }
        return true
    }

    fun usuario(email: String): JSONObject? = usuarios.values.firstOrNull { it.optString("email") == email.trim().lowercase() }

    // ----- HTTP -----

    private fun atender(ex: HttpExchange) {
        try {
            val caminho = ex.requestURI.path
            val q = parametros(ex.requestURI.rawQuery)
            val corpo = ex.requestBody.readBytes()
            when {
                caminho.endsWith("/api_app.php") -> responder(ex, 200, "application/json; charset=utf-8",
                    synchronized(this) { api(q["acao"].orEmpty(), ex, corpo) }.toString().toByteArray())
                caminho.endsWith("/foto.php") -> imagem(ex, synchronized(this) { arquivos["foto:${q["u"]}"] })
                caminho.endsWith("/entrega_foto.php") -> imagem(ex, synchronized(this) { arquivos["entrega:${q["id"]}"] })
                caminho.endsWith("/facial.php") -> facial(ex, q)
                caminho.endsWith("/admin.php") -> {
                    val d = if (corpo.isEmpty()) JSONObject() else JSONObject(String(corpo, Charsets.UTF_8))
                    val email = d.optString("email").ifBlank { q["email"].orEmpty() }
                    val liberou = q["acao"] == "liberar" && liberar(email)
                    responder(ex, 200, "application/json; charset=utf-8", (if (liberou) ok() else falha("Conta não encontrada.")).toString().toByteArray())
                }
                caminho.endsWith("/app.apk") -> responder(ex, 200, "application/vnd.android.package-archive", apk)
                caminho.startsWith("/ws/") -> responder(ex, 200, "application/json; charset=utf-8", viaCep(caminho).toString().toByteArray())
                else -> responder(ex, 404, "text/plain; charset=utf-8", "Não encontrado".toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { responder(ex, 500, "text/plain; charset=utf-8", "Erro: $e".toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun responder(ex: HttpExchange, codigo: Int, tipo: String, corpo: ByteArray) {
        ex.responseHeaders.set("Content-Type", tipo)
        ex.sendResponseHeaders(codigo, if (corpo.isEmpty()) -1 else corpo.size.toLong())
        if (corpo.isNotEmpty()) ex.responseBody.use { it.write(corpo) }
    }

    private fun imagem(ex: HttpExchange, bytes: ByteArray?) =
        if (bytes == null) responder(ex, 404, "text/plain; charset=utf-8", "Sem foto".toByteArray())
        else responder(ex, 200, "image/jpeg", bytes)

    private fun parametros(q: String?): Map<String, String> = q.orEmpty().split('&').filter { it.isNotBlank() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun api(acao: String, ex: HttpExchange, corpo: ByteArray): JSONObject {
        val tipo = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val arqs = HashMap<String, ByteArray>()
        val d = try {
            if (tipo.startsWith("multipart/")) multipart(corpo, tipo.substringAfter("boundary=").trim('"'), arqs)
            else if (corpo.isEmpty()) JSONObject() else JSONObject(String(corpo, Charsets.UTF_8))
        } catch (e: Exception) { return falha("Pedido inválido.") }
        val token = ex.requestHeaders.getFirst("X-Token")
        val u = token?.let { tokens[it] }?.let { usuarios[it] }
        val r = if (u == null && acao !in publicas) {
            JSONObject().put("ok", false).put("erro", "login").put("msg", "Sua sessão expirou. Entre de novo.")
        } else {
            // motorista manda a posição junto em qualquer ação
            if (u != null && u.optString("tipo") == "motorista" && acao != "geo") posicao(u, d)
            val p = Pedido(acao, d, arqs, u, token)
            acoesConta(p) ?: acoesCorrida(p) ?: falha("Ação desconhecida: $acao")
        }
        return r.put("apenas_osasco", apenasOsasco)
    }

    private val publicas = setOf("login", "config_publica", "enviar_codigo", "verificar_codigo", "cadastro",
        "senha_codigo", "senha_redefinir", "versao_app", "geo")

    /** Parte `dados` vira o JSON; as outras partes (foto, doc_<tipo>, fotos_<i>) vão para [arqs]. */
    private fun multipart(corpo: ByteArray, limite: String, arqs: MutableMap<String, ByteArray>): JSONObject {
        var dados = JSONObject()
        val sep = "--$limite".toByteArray()
        val fimParte = "\r\n--$limite".toByteArray()
        var i = achar(corpo, sep, 0)
        while (i >= 0) {
            val inicio = i + sep.size
            if (inicio + 1 >= corpo.size || (corpo[inicio] == '-'.code.toByte() && corpo[inicio + 1] == '-'.code.toByte())) break
            val fimCab = achar(corpo, "\r\n\r\n".toByteArray(), inicio)
            if (fimCab < 0) break
            val cab = String(corpo, inicio, fimCab - inicio, Charsets.UTF_8)
            val fim = achar(corpo, fimParte, fimCab + 4)
            if (fim < 0) break
            val conteudo = corpo.copyOfRange(fimCab + 4, fim)
            val nome = Regex("(?<![a-z])name=\"([^\"]*)\"").find(cab)?.groupValues?.get(1).orEmpty()
            if (nome == "dados") dados = JSONObject(String(conteudo, Charsets.UTF_8)) else arqs[nome] = conteudo
            i = fim + 2
        }
        return dados
    }

    private fun achar(b: ByteArray, alvo: ByteArray, de: Int): Int {
        var i = de
        while (i <= b.size - alvo.size) {
            if (b[i] == alvo[0]) {
                var j = 1
                while (j < alvo.size && b[i + j] == alvo[j]) j++
                if (j == alvo.size) return i
            }
            i++
        }
        return -1
    }

    /** Página da confirmação facial: ao confirmar avisa o servidor e chama App.concluido(true). */
    private fun facial(ex: HttpExchange, q: Map<String, String>) {
        val t = q["t"].orEmpty()
        if (q["ok"] == "1") {
            val ok = synchronized(this) { tokens[t]?.let { usuarios[it] }?.put("facial_pendente", false)?.put("facial_em", agora()) != null }
            responder(ex, 200, "application/json; charset=utf-8", JSONObject().put("ok", ok).toString().toByteArray())
            return
        }
        val html = """<!doctype html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
            |<title>Confirmação facial</title></head><body style="font-family:sans-serif;text-align:center;padding:24px">
            |<h2>Confirme que é você</h2><p>Olhe para a câmera e toque em Confirmar.</p>
            |<button id="confirmar" onclick="confirmar()">Confirmar</button> <button onclick="App.concluido(false)">Cancelar</button>
            |<script>function confirmar(){fetch('facial.php?t=$t&ok=1',{method:'POST'}).then(function(r){return r.json()})
            |.then(function(j){App.concluido(j.ok===true)}).catch(function(){App.concluido(false)})}</script></body></html>""".trimMargin()
        responder(ex, 200, "text/html; charset=utf-8", html.toByteArray())
    }

    // ----- CEP (formato ViaCEP) e lugares de Osasco -----

    val ceps = listOf(
        Lugar(null, "Rua Antônio Agú", "Centro", "06010-000", -23.5318, -46.7772),
        Lugar(null, "Rua Dona Primitiva Vianco", "Centro", "06013-000", -23.5300, -46.7745),
        Lugar(null, "Rua André Rovai", "Centro", "06020-010", -23.5345, -46.7800),
        Lugar(null, "Avenida Bussocaba", "Vila Campesina", "06023-000", -23.5450, -46.7830),
        Lugar(null, "Avenida dos Autonomistas", "Vila Yara", "06026-000", -23.5400, -46.7680),
        Lugar(null, "Avenida Franz Voegeli", "Vila Yara", "06029-900", -23.5428, -46.7718),
        Lugar(null, "Avenida Maria Campos", "Vila Osasco", "06040-000", -23.5205, -46.7905),
        Lugar(null, "Rua Ari Barroso", "Presidente Altino", "06110-000", -23.5300, -46.7640),
        Lugar(null, "Avenida Santo Antônio", "Bela Vista", "06233-000", -23.5180, -46.7750),
    )

    val lugares = listOf(
        Lugar("Estação Osasco (CPTM)", "Rua Dona Primitiva Vianco", "Centro", "06013-000", -23.5267, -46.7745),
        Lugar("Osasco Plaza Shopping", "Rua Tenente Avelar Pires de Azevedo, 81", "Centro", "06010-000", -23.5336, -46.7767),
        Lugar("Shopping União de Osasco", "Avenida dos Autonomistas, 1400", "Vila Yara", "06026-000", -23.5393, -46.7693),
        Lugar("Super Shopping Osasco", "Avenida dos Autonomistas, 1828", "Vila Yara", "06026-000", -23.5410, -46.7655),
        Lugar("Prefeitura de Osasco", "Avenida Bussocaba, 300", "Vila Campesina", "06023-000", -23.5450, -46.7830),
        Lugar("Calçadão de Osasco", "Rua Antônio Agú", "Centro", "06010-000", -23.5318, -46.7772),
        Lugar("Hospital Regional de Osasco", "Rua Ari Barroso, 355", "Presidente Altino", "06110-000", -23.5300, -46.7640),
        Lugar("Hospital Municipal Antônio Giglio", "Avenida Marechal Rondon, 200", "Centro", "06093-010", -23.5281, -46.7792),
        Lugar("Câmara Municipal de Osasco", "Avenida dos Autonomistas, 2607", "Vila Campesina", "06090-010", -23.5405, -46.7873),
        Lugar("UNIFIEO", "Avenida Franz Voegeli, 300", "Vila Yara", "06029-900", -23.5428, -46.7718),
        Lugar("Estação Presidente Altino (CPTM)", "Rua Ari Barroso", "Presidente Altino", "06110-000", -23.5318, -46.7617),
        Lugar("Parque Chico Mendes", "Avenida das Flores", "Jardim das Flores", "06110-100", -23.5560, -46.7880),
    )

    /**
     * Only the nine CEPs in ceps are known here, so any other CEP, even a real one, gets {"erro":
     * true}, while ViaCEP answers for CEPs all over Brazil.
     */
    private fun viaCep(caminho: String): JSONObject {
        // Everything after the CEP in the path is dropped, so the answer is always JSON, unlike
        // ViaCEP, where that part of the path picks the format (json, xml and others). Non-digits
        // are also thrown away. A CEP that is not eight digits gets {"erro": true} with status 200
        // in this stub, where ViaCEP answers HTTP 400.
        val cep = caminho.removePrefix("/ws/").substringBefore('/').filter { it.isDigit() }
        val l = ceps.firstOrNull { it.cep.replace("-", "") == cep } ?: return JSONObject().put("erro", true)
        // Localidade is always Osasco, uf is always SP, ibge and ddd are fixed, and complemento is
        // always empty. ViaCEP takes these from the CEP itself and also sends more fields, such as
        // gia and siafi.
        return JSONObject().put("cep", l.cep).put("logradouro", l.rua).put("complemento", "").put("bairro", l.bairro)
            .put("localidade", "Osasco").put("uf", "SP").put("ibge", "3534401").put("ddd", "11")
    }

    // ----- área de Osasco (o mesmo polígono do app: src/main/assets/osasco.geojson) -----

    private val cerca: List<DoubleArray>? by lazy {
        try {
            val geo = JSONObject(File(System.getProperty("user.dir"), "src/main/assets/osasco.geojson").readText())
                .getJSONArray("features").getJSONObject(0).getJSONObject("geometry")
            val c = geo.getJSONArray("coordinates")
            val anel = if (geo.getString("type") == "MultiPolygon") c.getJSONArray(0).getJSONArray(0) else c.getJSONArray(0)
            (0 until anel.length()).map { doubleArrayOf(anel.getJSONArray(it).getDouble(0), anel.getJSONArray(it).getDouble(1)) }
        } catch (e: Exception) { null }
    }

    fun dentroDeOsasco(lat: Double, lng: Double): Boolean {
        val p = cerca ?: return lat in -23.6090..-23.4613 && lng in -46.8205..-46.7473
        var dentro = false
        var j = p.size - 1
        for (i in p.indices) {
            if ((p[i][1] > lat) != (p[j][1] > lat) && lng < (p[j][0] - p[i][0]) * (lat - p[i][1]) / (p[j][1] - p[i][1]) + p[i][0]) dentro = !dentro
            j = i
        }
        return dentro
    }

    /** Motivo da recusa de uma prova de localização {lat, lng, precisao, timestamp, mock}, ou null. */
    fun motivoGeo(d: JSONObject): String? = when {
        d.optBoolean("mock") -> "localizacao_falsa"
        Math.abs(System.currentTimeMillis() - d.optLong("timestamp")) > 120_000 -> "localizacao_antiga"
        d.optDouble("precisao", 0.0) > 100.0 -> "precisao_baixa"
        apenasOsasco && !dentroDeOsasco(d.optDouble("lat"), d.optDouble("lng")) -> "fora_de_osasco"
        else -> null
    }

    val textoGeo = mapOf(
        "localizacao_falsa" to "Detectamos localização simulada. Desative apps de GPS falso e tente de novo.",
        "fora_de_osasco" to "O app só funciona dentro do município de Osasco.",
        "localizacao_antiga" to "A localização está desatualizada. Confira a data e a hora do celular.",
        "precisao_baixa" to "Sinal de GPS fraco. Vá para um local aberto e tente de novo.",
    )

    // ----- linhas do modelo -----

    fun novoId(tabela: String): Int = ((seqs[tabela] ?: 0) + 1).also { seqs[tabela] = it }

    fun novoToken(): String = UUID.randomUUID().toString().replace("-", "")

    internal fun novoUsuario(email: String, nome: String, tipo: String, cpf: String, telefone: String, sexo: String): JSONObject {
        val id = novoId("usuarios")
        val u = JSONObject().put("id", id).put("email", email.trim().lowercase()).put("senha", "123456").put("nome", nome)
            .put("tipo", tipo).put("cpf", cpf).put("telefone", telefone).put("sexo", sexo).put("liberado", false)
            .put("motivo_recusa", JSONObject.NULL).put("docs", JSONObject()).put("foto_v", "").put("online", false)
            .put("facial_pendente", false).put("criado_em", agora())
        if (tipo == "motorista") u.put("trabalha_com", "passageiros").put("pix_cpf", JSONObject.NULL).put("veiculo_id", 0)
            .put("formas", JSONArray().put("dinheiro").put("pix").put("cartao"))
        usuarios[id] = u
        return u
    }

    internal fun novoVeiculo(mot: Int, tipo: String, servico: String, modelo: String, cor: String, ano: Int, placa: String): JSONObject {
        val id = novoId("veiculos")
        return JSONObject().put("id", id).put("motorista_id", mot).put("tipo", tipo).put("servico", servico).put("modelo", modelo)
            .put("cor", cor).put("ano", ano).put("placa", placa).put("situacao", "analise").put("motivo_recusa", JSONObject.NULL)
            .also { veiculos[id] = it }
    }

    internal fun guardarFoto(u: JSONObject, bytes: ByteArray) {
        arquivos["foto:${u.getInt("id")}"] = bytes
        u.put("foto_v", System.nanoTime().toString())
    }

    fun docsPendentes(u: JSONObject): JSONArray {
        val docs = u.optJSONObject("docs") ?: JSONObject()
        return JSONArray(documentos[u.optString("tipo")].orEmpty().map { it.first }
            .filter { !docs.has(it) || docs.optString(it) == "recusado" })
    }

    /** A pessoa como o app lê em login/cadastro/eu (Sessao.salvar, MainActivity, DocumentosActivity). */
    fun usuarioJson(u: JSONObject): JSONObject {
        val trabalha = u.optString("trabalha_com")
        val motorista = u.optString("tipo") == "motorista"
        return JSONObject().put("id", u.getInt("id")).put("nome", u.optString("nome")).put("email", u.optString("email"))
            .put("tipo", u.optString("tipo")).put("telefone", u.optString("telefone"))
            .put("so_entregas", motorista && trabalha == "entregas").put("so_corridas", motorista && trabalha == "passageiros")
            .put("tem_foto", arquivos.containsKey("foto:${u.getInt("id")}")).put("foto_v", u.optString("foto_v"))
            .put("docs_pendentes", docsPendentes(u)).put("liberado", u.optBoolean("liberado"))
            .put("motivo_recusa", u.opt("motivo_recusa") ?: JSONObject.NULL)
    }

    fun primeiroNome(u: JSONObject?): String = u?.optString("nome").orEmpty().substringBefore(' ')

    // ----- contas, rotas e preço -----

    fun r2(x: Double) = (x * 100).roundToLong() / 100.0
    fun r1(x: Double) = (x * 10).roundToLong() / 10.0

    fun distKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = PI / 180
        val a = sin((lat2 - lat1) * r / 2).let { it * it } + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).let { it * it }
        return 2 * 6371.0 * asin(sqrt(a))
    }

    /** km pelas ruas: linha reta entre os pontos × 1,3. */
    fun kmRota(pontos: List<Pair<Double, Double>>): Double =
        r1(pontos.zipWithNext { a, b -> distKm(a.first, a.second, b.first, b.second) }.sum() * 1.3)

    fun minutos(km: Double): Int = max(1, ceil(km / 30.0 * 60).toInt())

    fun preco(tipo: String, km: Double, paradas: Int): Double {
        val (b, porKm) = tabela[tipo] ?: tabela.getValue("carro")
        return r2(max(MINIMO, b + porKm * km + TAXA_PARADA * paradas))
    }

    fun agora(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    fun hoje(): String = LocalDate.now().toString()
    fun proximaSegunda(): String = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toString()

    fun semAcento(s: String): String =
        Normalizer.normalize(s.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9]+"), " ").trim()

    fun digitos(s: String) = s.filter { it.isDigit() }

    fun cpfValido(cpf: String): Boolean {
        val c = digitos(cpf)
        if (c.length != 11 || c.all { it == c[0] }) return false
        fun dv(n: Int) = ((0 until n).sumOf { (c[it] - '0') * (n + 1 - it) } * 10 % 11).let { if (it == 10) 0 else it }
        return dv(9) == c[9] - '0' && dv(10) == c[10] - '0'
    }

    fun mascaraCpf(cpf: String): String = digitos(cpf).let { if (it.length == 11) "***.${it.substring(3, 6)}.${it.substring(6, 9)}-**" else "" }

    /** Posição enviada pelo app (mot_posicao, pas_online ou lat/lng em qualquer ação do motorista). */
    fun posicao(u: JSONObject, d: JSONObject) {
        val lat = d.optDouble("lat"); val lng = d.optDouble("lng")
        if (lat.isNaN() || lng.isNaN()) return
        u.put("lat", lat).put("lng", lng).put("pos_ms", System.currentTimeMillis())
        // trajeto real da corrida em andamento
        corridas.values.filter { it.optInt("motorista_id") == u.getInt("id") && it.optString("status") == "em_andamento" }.forEach { c ->
            val p = c.optJSONArray("percurso") ?: JSONArray().also { c.put("percurso", it) }
            val ult = if (p.length() > 0) p.getJSONArray(p.length() - 1) else null
            if (ult == null || distKm(ult.getDouble(0), ult.getDouble(1), lat, lng) > 0.005) p.put(JSONArray().put(lat).put(lng))
        }
    }

    fun decodificar(dataUri: String): ByteArray? =
        if (!dataUri.startsWith("data:")) null else runCatching { Base64.getMimeDecoder().decode(dataUri.substringAfter(",")) }.getOrNull()

    // ----- imagens: foto semente (JPEG) e QR do Pix (PNG desenhado a partir do código) -----

    private fun jpeg(cor: Int): ByteArray {
        val t = 160
        val img = BufferedImage(t, t, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until t) for (x in 0 until t) {
            val dx = x - t / 2; val dy = y - t / 2
            img.setRGB(x, y, if (dx * dx + dy * dy < 40 * 40 || (y > 110 && dx * dx < 60 * 60)) 0xF5F5F5 else cor)
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    fun qrPng(codigo: String): String {
        val n = 25; val e = 6; val lado = (n + 4) * e
        val rnd = Random(codigo.hashCode())
        val mod = Array(n) { BooleanArray(n) { rnd.nextBoolean() } }
        for ((ox, oy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) for (y in 0 until 7) for (x in 0 until 7)
            mod[oy + y][ox + x] = x == 0 || y == 0 || x == 6 || y == 6 || (x in 2..4 && y in 2..4)
        val img = BufferedImage(lado, lado, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until lado) for (x in 0 until lado) {
            val mx = x / e - 2; val my = y / e - 2
            img.setRGB(x, y, if (mx in 0 until n && my in 0 until n && mod[my][mx]) 0x000000 else 0xFFFFFF)
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
    }
}

internal fun ok(msg: String? = null): JSONObject = JSONObject().put("ok", true).also { if (msg != null) it.put("msg", msg) }
internal fun falha(msg: String): JSONObject = JSONObject().put("ok", false).put("msg", msg)
