package br.com.raldafen.corridas

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import br.com.raldafen.corridas.databinding.ActivityPassageiroBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.events.MapEventsReceiver
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.MapEventsOverlay
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Tela do passageiro: escolhe o serviço, a partida, o destino e as paradas, vê a estimativa e
 * pede; depois acompanha o pedido e a corrida (motorista no mapa, espera, conversa, ligação,
 * troca de trajeto, Pix, cancelamento e avaliação).
 */
class PassageiroActivity : BaseActivity(), ComCortina {

    /** Ponto da viagem; o endereço de um ponto vindo do mapa chega depois. */
    class Ponto(val lat: Double, val lng: Double, var end: String)

    lateinit var b: ActivityPassageiroBinding
    private lateinit var cortina: Cortina
    override fun cortinaDaTela(): Cortina? = if (::cortina.isInitialized) cortina else null
    override fun mostrarErro(msg: String) = b.txtErro.mensagem(msg)

    // Escolha da viagem
    var origem: Ponto? = null
    private var destino: Ponto? = null
    private val paradas = mutableListOf<Ponto>()
    private var formaPagamento = "dinheiro"
    var destacarPedirAoEstimar = false
    private var estimativa: Job? = null
    /** Chave ("lat,lng|…") da rota desenhada agora; só a mais nova desenha. */
    var viagemChave: String? = null
    var linhasViagem: List<Polyline> = emptyList()
    private val pinos = mutableMapOf<String, Marker>()
    private var minhaPos: Location? = null
    /** Ação do pino do centro (escolher no mapa); null fora desse modo. */
    private var aoEscolherNoMapa: ((GeoPoint) -> Unit)? = null
    private var leitura: Job? = null

    // Pedido / corrida aberta
    var corridaId = 0
    var corridaAtual: JSONObject? = null
    private var status: String? = null
    val statusAtual get() = status
    private var chaveCorrida: String? = null
    private val carros = mutableMapOf<String, Marker>()
    private var carroMotorista: Marker? = null
    private var grausMot = 0f
    private var fotoMotV: String? = null
    private var chatAvisado = 0
    private var chegouAvisado = 0
    private var avaliandoId = 0
    private var esperaFimMs = 0L
    private val tickEspera = object : Runnable {
        override fun run() { desenharEspera(); if (esperaFimMs > 0L) b.root.postDelayed(this, 1000L) }
    }

    // Ausência: parado há muito tempo, o passageiro deixa de aparecer para os motoristas.
    private var mexeuEm = SystemClock.elapsedRealtime()
    private var ausente = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPassageiroBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, if (sessao.soEntregas) "Entregas" else "Pedir")
        cortina = Cortina(b.painel, b.alca)
        Mapa.configurar(b.mapa, this)
        // Overlay 0 fica por baixo: recebe o toque que nenhum pino tratou.
        b.mapa.overlays.add(0, MapEventsOverlay(object : MapEventsReceiver {
            override fun singleTapConfirmedHelper(p: GeoPoint): Boolean { tocouMapa(p); return true }
            override fun longPressHelper(p: GeoPoint) = false
        }))
        b.mapa.addMapListener(object : MapListener {
            override fun onScroll(e: ScrollEvent?) = false.also { if (aoEscolherNoMapa != null) lerCentro() }
            override fun onZoom(e: ZoomEvent?) = false
        })

        // Serviço: contas só de entregas (ou só de corridas) não escolhem.
        if (sessao.soEntregas) b.rbPasEntrega.isChecked = true else b.rbPasCorrida.isChecked = true
        b.rbPasCarro.isChecked = true
        mostrar(b.grupoServicoPas, !sessao.soEntregas && !sessao.soCorridas)
        b.grupoServicoPas.setOnCheckedChangeListener { _, _ -> mostrarServico(); estimar() }
        b.grupoVeiculoPas.setOnCheckedChangeListener { _, _ -> estimar() }
        mostrarServico()
        montarPagamento()
        b.btnPedir.setOnClickListener { pedir() }

        b.btnConfirmarMapa.setOnClickListener {
            val c = b.mapa.mapCenter
            val acao = aoEscolherNoMapa
            modoMapa(false)
            acao?.invoke(GeoPoint(c.latitude, c.longitude))
        }
        b.btnCancelarMapa.setOnClickListener { modoMapa(false) }

        b.btnCancelar.setOnClickListener { cancelar() }
        b.btnAlterarDestino.setOnClickListener { alterarTrajeto("destino") }
        b.btnAddParadaC.setOnClickListener { alterarTrajeto("parada") }
        b.btnChegouOk.setOnClickListener { mostrar(b.chegou, false); b.videoChegou.stopPlayback() }
        b.btnGerarPagamento.setOnClickListener { gerarPix() }
        b.btnCopiarPix.setOnClickListener {
            getSystemService(ClipboardManager::class.java)
                .setPrimaryClip(ClipData.newPlainText("Pix", b.txtPixCodigo.text))
            toast("Código Pix copiado. Cole no app do seu banco.")
        }
        b.btnTrocarPagamento.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("Trocar a forma de pagamento?")
                .setMessage("Este pedido é cancelado e você volta à escolha, com o mesmo trajeto.")
                .setPositiveButton("Trocar") { _, _ -> executar { cancelarSemEstorno() } }
                .setNegativeButton("Voltar", null).show()
        }
        mostrarEscolha()

        // Consulta o pedido a cada 4 s enquanto a tela está à vista; a 1ª volta usa o GPS.
        val primeira = Ref.BooleanRef().apply { element = true }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) { monitorar(this@PassageiroActivity, primeira) }
        }
        val abrirJa = intent?.getBooleanExtra(EXTRA_TUTORIAL, false) == true
        b.root.postDelayed({ tutorialInicio(abrirJa) }, 1500)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getBooleanExtra(EXTRA_TUTORIAL, false)) b.root.postDelayed({ tutorialInicio(true) }, 400L)
    }

    override fun onResume() { super.onResume(); b.mapa.onResume() }
    override fun onPause() { super.onPause(); b.mapa.onPause() }
    override fun onDestroy() { b.root.removeCallbacks(tickEspera); super.onDestroy() }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (::cortina.isInitialized) cortina.soltar()
    }

    override fun areaMudou(apenasOsasco: Boolean) {
        super.areaMudou(apenasOsasco)
        Mapa.atualizarLimite(b.mapa, this)
        mostrarServico()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        mexeuEm = SystemClock.elapsedRealtime()
        return super.dispatchTouchEvent(ev)
    }

    override fun mostrarTutorial() = tutorialInicio(true)

    // ---------- escolha da viagem ----------

    private fun servico() = if (b.rbPasEntrega.isChecked) "entregas" else "passageiros"

    private fun mostrarServico() {
        val entrega = servico() == "entregas"
        b.txtTituloEscolher.text = if (entrega) "📦 O que vamos entregar?" else "Para onde vamos?"
        b.btnPedir.text = if (entrega) "Pedir entrega" else "Pedir corrida"
        b.txtDica.mensagem(listOfNotNull(
            if (entrega) "O motorista retira na partida e entrega no destino." else null,
            if (sessao.apenasOsasco) "Atendemos só dentro de Osasco (linha tracejada no mapa)." else null,
        ).joinToString("\n").ifBlank { null })
    }

    private fun montarPagamento() {
        b.gradePagamento.removeAllViews()
        for ((forma, nome) in listOf("dinheiro" to "💵 Dinheiro", "pix" to "⚡ Pix")) {
            b.gradePagamento.addView(RadioButton(this).apply {
                text = nome; buttonDrawable = null; gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.seg_fundo)
                setTextColor(getColorStateList(R.color.cor_modo_texto))
                isChecked = forma == formaPagamento
                setOnClickListener { formaPagamento = forma; montarPagamento() }
            }, LinearLayout.LayoutParams(0, dp(44), 1f).apply { marginEnd = dp(6) })
        }
    }

    /** Partida ("o") ou destino ("d"). */
    fun definir(tipo: String, lat: Double, lng: Double, texto: String?) =
        novoPonto(lat, lng, texto) { if (tipo == "o") origem = it else destino = it }

    /** Acrescenta uma parada, ou troca a de [indice]. */
    fun adicionarParada(lat: Double, lng: Double, texto: String?, indice: Int?) =
        novoPonto(lat, lng, texto) { if (indice != null && indice < paradas.size) paradas[indice] = it else paradas.add(it) }

    /** Ponto dentro da área atendida; sem texto, o endereço é buscado depois pelas coordenadas. */
    private fun novoPonto(lat: Double, lng: Double, texto: String?, guardar: (Ponto) -> Unit) {
        if (!Geo.permitido(this, lat, lng)) { toast(Geo.mensagem("fora_de_osasco")); return }
        val p = Ponto(lat, lng, texto ?: "Buscando o endereço…")
        guardar(p)
        desenharParadas()
        if (texto == null) executar { buscarEnderecoPonto(p, lat, lng) }
    }

    fun usarGps() {
        mensagem(b.txtCarregandoMapa, "Procurando você pelo GPS…")
        mostrar(b.boxCarregandoMapa, true)
        executar {
            val l = Geo.localizacaoAtual(this)
            mostrar(b.boxCarregandoMapa, false)
            if (l == null) { toast("Não foi possível obter o GPS. Escolha a partida no mapa ou pela busca."); return@executar }
            minhaPos = l
            definir("o", l.latitude, l.longitude, null)
        }
    }

    /** Redesenha partida, paradas e destino no painel e no mapa; trajeto novo pede estimativa. */
    fun desenharParadas() {
        b.boxTrajeto.removeAllViews()
        linhaTrajeto("🟢  ${origem?.end ?: "Escolha a partida"}") { escolherPonto("o") }
        paradas.forEachIndexed { i, p -> linhaTrajeto("${SIMBOLOS.getOrElse(i) { "•" }}  ${p.end}") { escolherPonto("p", i) } }
        if (paradas.size < SIMBOLOS.size) linhaTrajeto("➕  Acrescentar parada") { escolherPonto("p") }
        linhaTrajeto("⬛  ${destino?.end ?: "Para onde?"}") { escolherPonto("d") }
        mostrar(b.dicaMapa, destino == null && aoEscolherNoMapa == null)
        b.txtDicaToque.text = if (destino == null) "Toque no mapa para escolher o destino."
            else "Toque na partida, no destino ou numa parada para trocar."
        val g = { p: Ponto -> GeoPoint(p.lat, p.lng) }
        if (desenharPontos(origem?.let(g), paradas.map(g), destino?.let(g))) estimar()
    }

    private fun linhaTrajeto(texto: String, aoTocar: () -> Unit) {
        b.boxTrajeto.addView(TextView(this).apply {
            text = texto; textSize = 15f; setPadding(dp(12), dp(10), dp(12), dp(10))
            setTextColor(cor(R.color.papel)); setBackgroundResource(R.drawable.opcao_fundo)
            setOnClickListener { aoTocar() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { bottomMargin = dp(6) })
    }

    /** Pinos da partida ("o"), paradas ("p0".."p2") e destino ("d") e a rota; true se o trajeto mudou. */
    private fun desenharPontos(o: GeoPoint?, ps: List<GeoPoint>, d: GeoPoint?): Boolean {
        o?.let { pino("o", it) } ?: tirar("o")
        d?.let { pino("d", it) } ?: tirar("d")
        for (i in SIMBOLOS.indices) ps.getOrNull(i)?.let { pino("p$i", it) } ?: tirar("p$i")
        val pts = listOfNotNull(o) + ps + listOfNotNull(d)
        val chave = pts.joinToString("|", transform = ChaveTrajeto)
        if (chave == viagemChave) return false
        viagemChave = chave
        if (o != null && d != null) executar { desenharViagemRota(pts, chave) }
        else {
            linhasViagem.forEach { b.mapa.overlays.remove(it) }
            linhasViagem = emptyList()
            Mapa.enquadrar(b.mapa, pts, Mapa.fracPainel(b.mapa, b.painel))
        }
        return true
    }

    private fun pino(tipo: String, p: GeoPoint) {
        pinos.getOrPut(tipo) {
            Mapa.pino(b.mapa, when (tipo) {
                "o" -> Mapa.icone(this, cor(R.color.ok))
                "d" -> Mapa.icone(this, cor(R.color.asfalto), quadrado = true)
                else -> Mapa.icone(this, cor(R.color.faixa), 18, borda = cor(R.color.asfalto))
            })
        }.position = p
        b.mapa.invalidate()
    }

    private fun tirar(tipo: String) { pinos.remove(tipo)?.let { b.mapa.overlays.remove(it); b.mapa.invalidate() } }

    private fun dadosViagem(): JSONObject? {
        val o = origem ?: return null
        val d = destino ?: return null
        return JSONObject().put("servico", servico()).put("veiculo_tipo", if (b.rbPasMoto.isChecked) "moto" else "carro")
            .put("origem_lat", o.lat).put("origem_lng", o.lng).put("destino_lat", d.lat).put("destino_lng", d.lng)
            .put("paradas", JSONArray(paradas.map { JSONObject().put("lat", it.lat).put("lng", it.lng).put("end", it.end) }))
    }

    private fun estimar() {
        estimativa?.cancel()
        val dados = dadosViagem()
        mostrar(b.boxEstimativa, dados != null)
        b.btnPedir.isEnabled = false
        if (dados == null) return
        b.txtKm.text = "Calculando…"; b.txtValor.text = ""
        b.txtValorRotulo.text = if (servico() == "entregas") "Valor da entrega" else "Valor da corrida"
        estimativa = executar {
            val r = api("estimar", dados)
            if (!r.optBoolean("ok")) { b.txtKm.text = r.optString("msg"); return@executar }
            b.txtKm.text = "${km(r.optDouble("distancia_km"))} · ${Rotas.minutos(r.optDouble("minutos") * 60)}"
            b.txtValor.text = moeda(r.optDouble("valor"))
            b.btnPedir.isEnabled = true
            if (destacarPedirAoEstimar) { destacarPedirAoEstimar = false; destacarPedir() }
        }
    }

    private fun destacarPedir() {
        ObjectAnimator.ofPropertyValuesHolder(b.btnPedir,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f, 1f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.7f, 1f)).apply {
            duration = 450; repeatCount = 2
            addListener(DestacarPedirAnimacaoListener(this@PassageiroActivity))
            start()
        }
    }

    private fun pedir() {
        val dados = dadosViagem() ?: return
        executar {
            val r = api("pedir", dados.put("origem_end", origem?.end).put("destino_end", destino?.end)
                .put("forma_pagamento", formaPagamento))
            if (!r.optBoolean("ok")) { mostrarErro(r.optString("msg")); return@executar }
            b.txtErro.mensagem(null)
            corridaId = r.optInt("id")
            atualizar()
        }
    }

    // ---------- partida, destino e paradas: GPS, busca ou mapa ----------

    private fun escolherPonto(tipo: String, indice: Int? = null) {
        val titulo = when (tipo) { "o" -> "Partida"; "d" -> "Destino"; else -> "Parada" }
        val extras = mutableListOf<Pair<String, () -> Unit>>()
        if (tipo == "o") extras += "📍 Onde estou (GPS)" to { usarGps() }
        if (tipo == "p" && indice != null) extras += "✕ Tirar esta parada" to { paradas.removeAt(indice); desenharParadas() }
        perguntarPonto(titulo, when (tipo) {
            "o" -> EscolherOrigemPonto(this)
            "d" -> EscolherDestinoPonto(this)
            else -> EscolherParadaPonto(this, indice)
        }, { lat, lng, t -> if (tipo == "p") adicionarParada(lat, lng, t, indice) else definir(tipo, lat, lng, t) }, extras)
    }

    /** Durante a corrida: novo destino ou parada nova, sempre com a prévia do valor. */
    private fun alterarTrajeto(tipo: String) =
        perguntarPonto(if (tipo == "destino") "Novo destino" else "Nova parada", AlterarTrajetoPrevia(this, tipo),
            { lat, lng, t -> previaTrajeto(tipo, lat, lng, t) })

    /** Versão de toque da prévia (PassageiroActivityAcoes.consultarPreviaTrajeto). */
    fun previaTrajeto(tipo: String, lat: Double, lng: Double, texto: String?) { executar { consultarPreviaTrajeto(texto, lat, lng, tipo) } }

    private fun perguntarPonto(titulo: String, noMapa: (GeoPoint) -> Unit, achou: (Double, Double, String) -> Unit,
                               extras: List<Pair<String, () -> Unit>> = emptyList()) {
        val opcoes = extras + listOf<Pair<String, () -> Unit>>(
            "🔎 Buscar endereço" to { buscarEndereco(titulo, achou) },
            "🗺️ Escolher no mapa" to { escolherNoMapa(titulo, noMapa) })
        MaterialAlertDialogBuilder(this).setTitle(titulo)
            .setItems(opcoes.map { it.first }.toTypedArray()) { _, i -> opcoes[i].second() }
            .setNegativeButton("Voltar", null).show()
    }

    private fun buscarEndereco(titulo: String, achou: (Double, Double, String) -> Unit) {
        val campo = EditText(this).apply { hint = "Rua, número, bairro ou CEP"; isSingleLine = true }
        val caixa = FrameLayout(this).apply { setPadding(dp(20), dp(8), dp(20), 0); addView(campo) }
        MaterialAlertDialogBuilder(this).setTitle(titulo).setView(caixa)
            .setPositiveButton("Buscar") { _, _ ->
                executar {
                    val perto = posicao()
                    val lista = Enderecos.buscar(campo.txt(), perto?.latitude, perto?.longitude).filter { it.permitido(this) }
                    if (lista.isEmpty()) { toast("Nenhum endereço encontrado."); return@executar }
                    MaterialAlertDialogBuilder(this).setTitle("Qual destes?")
                        .setItems(lista.map { it.rotulo }.toTypedArray()) { _, i ->
                            executar {
                                val r = Enderecos.resolver(lista[i])
                                if (r == null) toast("Não foi possível localizar este endereço.") else achou(r.lat, r.lng, r.texto)
                            }
                        }
                        .setNegativeButton("Voltar", null).show()
                }
            }
            .setNegativeButton("Cancelar", null).show()
    }

    /** Pino no centro: o passageiro arrasta o mapa e confirma o ponto. */
    private fun escolherNoMapa(titulo: String, aoConfirmar: (GeoPoint) -> Unit) {
        aoEscolherNoMapa = aoConfirmar
        b.txtTituloMapa.text = "$titulo: arraste o mapa até o ponto"
        modoMapa(true)
        posicao()?.let { if (pinos.isEmpty()) b.mapa.controller.animateTo(it) }
        lerCentro()
    }

    private fun modoMapa(sim: Boolean) {
        if (!sim) { aoEscolherNoMapa = null; leitura?.cancel() }
        for (v in listOf(b.boxConfirmarMapa, b.pinoCentro, b.sombraPinoCentro)) mostrar(v, sim)
        mostrar(b.dicaMapa, !sim && statusAtual == null && destino == null)
        cortina.definir(sim)
    }

    private fun lerCentro() {
        leitura?.cancel()
        mostrar(b.progEnderecoMapa, true)
        leitura = lifecycleScope.launch {
            delay(700)
            val c = b.mapa.mapCenter
            b.txtEnderecoMapa.text = Enderecos.reverso(c.latitude, c.longitude)
            mostrar(b.progEnderecoMapa, false)
        }
    }

    private fun tocouMapa(p: GeoPoint) {
        when {
            aoEscolherNoMapa != null -> b.mapa.controller.animateTo(p)
            statusAtual == null -> EscolherDestinoPonto(this)(p)
        }
    }

    /** Onde o passageiro está: o GPS, senão a partida escolhida ou a do pedido aberto. */
    private fun posicao() = minhaPos?.let { GeoPoint(it.latitude, it.longitude) } ?: origem?.let { GeoPoint(it.lat, it.lng) }
        ?: corridaAtual?.let { c -> c.num("origem_lat")?.let { GeoPoint(it, c.num("origem_lng") ?: it) } }

    // ---------- acompanhamento (monitorar, a cada 4 s) ----------

    /** Chamada de fundo: uma falha só pula esta volta. */
    private suspend fun consultar(acao: String, dados: JSONObject = JSONObject()): JSONObject? = try {
        api(acao, dados).takeIf { it.optBoolean("ok") }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        null
    }

    suspend fun atualizar() {
        val r = consultar("corrida_atual") ?: return
        r.optJSONObject("avaliar")?.let { pedirAvaliacao(it) }
        val c = r.optJSONObject("corrida")
        if (c != null) return mostrarCorrida(c)
        // O pedido sumiu: a corrida terminou (vem a avaliação), ou foi cancelada do outro lado.
        val antes = statusAtual ?: return
        if (antes == "em_andamento") { origem = null; destino = null; paradas.clear() }
        else toast("O pedido foi cancelado.")
        setStatusAtual(null); mostrarEscolha()
        if (origem == null) usarGps()
    }

    fun setStatusAtual(s: String?) { status = s; if (s == null) corridaId = 0 }

    fun mostrarEscolha() {
        corridaAtual = null; chaveCorrida = null; viagemChave = null
        mostrar(b.vCorrida, false); mostrar(b.vEscolher, true)
        mostrar(b.chegou, false); mostrar(b.espera, false); mostrar(b.boxPagar, false); mostrar(b.avisoPorta, false)
        b.videoEspera.stopPlayback(); b.videoChegou.stopPlayback()
        b.root.removeCallbacks(tickEspera); esperaFimMs = 0L
        carroMotorista?.let { b.mapa.overlays.remove(it) }; carroMotorista = null
        montarPagamento()
        desenharParadas()
        cortina.abrir()
    }

    private fun mostrarCorrida(c: JSONObject) {
        corridaAtual = c; corridaId = c.optInt("id")
        setStatusAtual(c.optString("status"))
        // Pedido que aparece com o pino do centro aberto na escolha: fecha o pino.
        if (aoEscolherNoMapa != null && b.vEscolher.visibility == View.VISIBLE) modoMapa(false)
        mostrar(b.vEscolher, false); mostrar(b.vCorrida, true); mostrar(b.dicaMapa, false)
        val chave = "$corridaId:$statusAtual:${c.optInt("rota_versao")}"
        if (chave != chaveCorrida) { chaveCorrida = chave; desenharCorrida(c) }
        mostrarMotorista(c)
        mostrarEspera(c)
        contato(c)
    }

    /** O que só muda com o status ou o trajeto: textos, pinos, rota, botões. */
    private fun desenharCorrida(c: JSONObject) {
        val st = c.optString("status")
        val entrega = c.optString("servico") == "entregas"
        b.txtTituloCorrida.text = when (st) {
            "aguardando_pagamento" -> "Falta o pagamento"
            "solicitada" -> if (entrega) "Procurando entregador…" else "Procurando motorista…"
            "aceita" -> if (entrega) "Indo retirar a entrega" else "Motorista a caminho"
            else -> if (entrega) "Entrega a caminho" else "Em viagem"
        }
        b.txtSubCorrida.text = when (st) {
            "aguardando_pagamento" -> "O pedido vai para os motoristas assim que o Pix for pago."
            "solicitada" -> "Assim que alguém aceitar, você vê aqui quem é e onde está."
            "aceita" -> "Acompanhe no mapa. Se precisar, combine o ponto pela conversa."
            else -> "Você ainda pode mudar o destino ou pôr uma parada."
        }
        b.txtOrigemC.text = "🟢 ${c.optString("origem_end")}"
        b.txtDestinoC.text = "⬛ ${c.optString("destino_end")}"
        val ps = c.optJSONArray("paradas") ?: JSONArray()
        val rotulo = rotuloParada(ps, SIMBOLOS)
        b.txtParadasC.mensagem((0 until ps.length()).joinToString("\n") { rotulo(it) }.ifBlank { null })
        b.txtValorC.text = moeda(c.num("valor_final") ?: c.num("valor_estimado") ?: 0.0)
        b.txtPagamentoC.text = "Pagamento: ${c.optString("forma_nome", "Dinheiro")}" +
            if (c.optString("pagamento_status") == "aprovado") " ✅ pago" else ""
        val pendentes = (0 until ps.length()).filter { !ps.getJSONObject(it).optBoolean("feita") }
        mostrar(b.boxAlterar, st != "aguardando_pagamento")
        mostrar(b.btnTirarParadaC, pendentes.isNotEmpty())
        b.btnTirarParadaC.setOnClickListener { tirarParada(ps, pendentes) }
        val emViagem = st == "em_andamento"
        b.btnCancelar.text = if (emViagem) "Encerrar corrida aqui" else "Cancelar pedido"
        b.txtEncerradaAntes.mensagem(if (emViagem) "Encerrando antes do destino, você paga só o trecho feito." else null)

        val ponto = { o: JSONObject, la: String, ln: String -> GeoPoint(o.optDouble(la), o.optDouble(ln)) }
        desenharPontos(ponto(c, "origem_lat", "origem_lng"),
            (0 until ps.length()).map { ponto(ps.getJSONObject(it), "lat", "lng") }, ponto(c, "destino_lat", "destino_lng"))

        // Procurando motorista: a animação de espera; Pix pendente: a caixa de pagamento.
        mostrar(b.espera, st == "solicitada")
        if (st == "solicitada") tocarVideo(b.videoEspera, R.raw.esperando) else b.videoEspera.stopPlayback()
        mostrar(b.boxPagar, st == "aguardando_pagamento")
        if (st == "aguardando_pagamento") {
            b.txtPagarTitulo.text = "Pague ${moeda(c.num("valor_estimado") ?: 0.0)} pelo Pix"
            b.txtPagInstrucao.text = "Toque em Gerar Pix e pague no app do seu banco. O pedido segue sozinho quando o pagamento cair."
            b.txtPagStatus.text = "Aguardando o pagamento…"
            b.btnGerarPagamento.text = "Gerar Pix"
            for (v in listOf(b.imgQrPix, b.txtPixCodigo, b.btnCopiarPix)) mostrar(v, false)
        }
        if (st == "aceita") Voz.falarUmaVez(this, "aceita:$corridaId",
            if (entrega) "Seu entregador está a caminho." else "Seu motorista está a caminho.")
        cortina.abrir()
    }

    private fun mostrarMotorista(c: JSONObject) {
        val motId = c.optInt("motorista_id")
        val st = c.optString("status")
        mostrar(b.boxMotorista, motId > 0); mostrar(b.boxContato, motId > 0)
        mostrar(b.avisoPorta, motId > 0 && st == "aceita" && c.optString("servico") != "entregas")
        if (motId == 0) { carroMotorista?.let { b.mapa.overlays.remove(it) }; carroMotorista = null; b.txtEta.mensagem(null); return }
        b.txtMotNome.text = c.texto("mot_nome")
        if (c.optString("mot_foto_v") != fotoMotV) {
            fotoMotV = c.optString("mot_foto_v")
            Fotos.mostrar(this, b.imgMotorista, motId, fotoMotV)
        }
        val v = c.optJSONObject("veiculo")
        val moto = v?.optString("tipo") == "moto"
        b.txtMotCarro.text = (if (moto) "🏍️ " else "🚗 ") + listOfNotNull(v?.texto("modelo"), v?.texto("cor")).joinToString(" ")
        b.txtPlaca.text = v?.texto("placa")
        b.avisoPorta.text = "🚪 Antes de entrar, confira a placa ${v?.texto("placa") ?: ""} e o rosto do motorista."
        val eta = c.num("eta_min")?.toInt()?.coerceAtLeast(1)
        b.txtEta.mensagem(if (st == "aceita" && eta != null) "Chega em ~$eta min" else null)
        // O carro do motorista no mapa, com o tempo até a partida na etiqueta.
        val lat = c.num("mot_lat") ?: return
        val lng = c.num("mot_lng") ?: return
        val p = GeoPoint(lat, lng)
        val m = carroMotorista ?: Marker(b.mapa).also {
            it.setOnMarkerClickListener { _, _ -> true }
            it.position = p
            b.mapa.overlays.add(it)
            carroMotorista = it
        }
        if (m.position.distanceToAsDouble(p) > 8) grausMot = m.position.bearingTo(p).toFloat()
        val nome = c.texto("mot_nome")?.trim()?.split(" ")?.firstOrNull()
        val ic = Mapa.iconeVeiculo(this, if (st == "aceita" && eta != null) "$eta min" else nome, grausMot, moto)
        m.icon = ic.desenho
        m.setAnchor(0.5f, ic.ancoraY)
        Mapa.mover(b.mapa, m, p)
    }

    /** Regra da espera na partida e, depois que o motorista chegou, a contagem. */
    private fun mostrarEspera(c: JSONObject) {
        val e = c.optJSONObject("espera")
        val visivel = e != null && c.optString("status") == "aceita" && c.optString("servico") != "entregas"
        b.root.removeCallbacks(tickEspera)
        b.txtRegraEspera.mensagem(if (e == null || !visivel) null else
            "Ao chegar, o motorista espera ${e.optInt("minutos", 3)} min. Depois disso, ele pode cancelar e cobrar ${moeda(e.optDouble("taxa", 5.0))}.")
        if (e == null || !visivel || e.isNull("chegou_em")) { esperaFimMs = 0L; b.txtEsperaPas.mensagem(null); return }
        esperaFimMs = System.currentTimeMillis() + e.optInt("faltam_s") * 1000L
        desenharEspera()
        b.root.postDelayed(tickEspera, 1000L)
        if (chegouAvisado != corridaId) { chegouAvisado = corridaId; avisarChegada(c) }
    }

    private fun desenharEspera() {
        if (esperaFimMs <= 0L) return
        val seg = ((esperaFimMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
        b.txtEsperaPas.mensagem(if (seg > 0) "⏱️ O motorista espera mais ${seg / 60}:${"%02d".format(seg % 60)} sem custo."
            else "⏱️ A espera acabou: o motorista já pode cancelar e cobrar a taxa.")
    }

    private fun avisarChegada(c: JSONObject) {
        val v = c.optJSONObject("veiculo")
        b.chegouTitulo.text = "Seu motorista chegou!"
        b.chegouSub.text = "${c.texto("mot_nome") ?: "O motorista"} espera você em ${c.optString("origem_end")}.\n" +
            listOfNotNull(v?.texto("modelo"), v?.texto("cor"), v?.texto("placa")).joinToString(" · ")
        mostrar(b.chegou, true)
        tocarVideo(b.videoChegou, R.raw.chegada)
        Voz.falarUmaVez(this, "chegou:$corridaId", "Seu motorista chegou.")
    }

    private fun tocarVideo(v: VideoView, raw: Int) {
        v.setOnPreparedListener { it.isLooping = true }
        v.setVideoURI(Uri.parse("android.resource://$packageName/$raw"))
        v.start()
    }

    /** Conversa e ligação com o motorista; avisa a mensagem nova e atende a ligação que chega. */
    private fun contato(c: JSONObject) {
        val id = c.optInt("id")
        val nome = c.texto("mot_nome")?.trim()?.split(" ")?.firstOrNull()
        val chat = c.optJSONObject("chat")
        val naoLidas = chat?.optInt("nao_lidas") ?: 0
        b.btnWhats.text = if (naoLidas > 0) "💬 $naoLidas" else "💬 Conversar"
        b.btnWhats.setOnClickListener { startActivity(ChatActivity.abrir(this, id, nome)) }
        b.btnLigar.setOnClickListener { startActivity(LigacaoActivity.ligar(this, id, nome)) }
        val ultima = chat?.optInt("ultimo_id") ?: 0
        if (naoLidas > 0 && ultima > chatAvisado && ChatActivity.abertaId != id) {
            chatAvisado = ultima
            avisoMensagem(b.root, "💬 ${nome ?: "Motorista"}: ${chat?.optString("ultima") ?: ""}") {
                startActivity(ChatActivity.abrir(this, id, nome))
            }
        }
        c.optJSONObject("ligacao")?.let { l ->
            val lig = l.optInt("id")
            if (lig != 0 && !Chamada.ativa && lig != LigacaoActivity.ultimaRecebida) {
                LigacaoActivity.ultimaRecebida = lig
                startActivity(LigacaoActivity.receber(this, lig, l.optInt("corrida_id"), l.optString("de")))
            }
        }
    }

    private fun tirarParada(ps: JSONArray, pendentes: List<Int>) {
        val item = ItemParada(ps, SIMBOLOS)
        MaterialAlertDialogBuilder(this).setTitle("Qual parada tirar?")
            .setItems(pendentes.map(item).toTypedArray()) { _, i ->
                val parada = ps.getJSONObject(pendentes[i]).optInt("id")
                executar { cancelarParada(JSONObject().put("id", corridaId).put("parada", parada)) }
            }
            .setNegativeButton("Voltar", null).show()
    }

    /** Antes do embarque cancela (devolvendo o que foi pago pelo app); em viagem, encerra. */
    private fun cancelar() {
        val c = corridaAtual ?: return
        val emViagem = c.optString("status") == "em_andamento"
        val pagoApp = c.optBoolean("pagamento_online") && (c.num("valor_pago") ?: 0.0) > 0
        MaterialAlertDialogBuilder(this)
            .setTitle(if (emViagem) "Encerrar a corrida aqui?" else "Cancelar o pedido?")
            .setMessage(when {
                emViagem -> "Você paga só o trecho feito até aqui."
                pagoApp -> "O valor pago pelo app é devolvido."
                else -> null
            })
            .setPositiveButton(if (emViagem) "Encerrar" else "Cancelar pedido") { _, _ ->
                executar { if (emViagem) encerrarCorrida() else if (pagoApp) cancelarComEstorno() else cancelarSemEstorno() }
            }
            .setNegativeButton("Voltar", null).show()
    }

    private fun gerarPix() = executar {
        val r = api("pagar_pix", JSONObject().put("id", corridaId))
        if (!r.optBoolean("ok")) return@executar mostrarErro(r.optString("msg"))
        val qr = Base64.decode(r.optString("qr").substringAfter(","), Base64.DEFAULT)
        b.imgQrPix.setImageBitmap(BitmapFactory.decodeByteArray(qr, 0, qr.size))
        b.txtPixCodigo.text = r.optString("copia_cola")
        for (v in listOf(b.imgQrPix, b.txtPixCodigo, b.btnCopiarPix)) mostrar(v, true)
        b.txtPagInstrucao.text = "No app do seu banco, escolha Pix e leia o QR Code ou use o código copia e cola."
        b.btnGerarPagamento.text = "Gerar de novo"
    }

    // ---------- avaliação ----------

    private fun pedirAvaliacao(a: JSONObject) {
        val id = a.optInt("id")
        if (id == 0 || id == avaliandoId) return
        avaliandoId = id
        b.txtPergunta.text = "Como foi a corrida com ${a.texto("mot_nome") ?: "o motorista"}?"
        b.nota.rating = 5f
        mostrar(b.boxAvaliar, true)
        cortina.abrir()
        // A caixa fica no fim do painel: rola até ela depois do layout.
        b.painelRolagem.post { b.painelRolagem.scrollTo(0, b.boxAvaliar.top) }
        b.btnEnviarNota.setOnClickListener { avaliar(id, b.nota.rating.toInt().coerceIn(1, 5)) }
        b.btnPular.setOnClickListener { avaliar(id, 0) }
    }

    private fun avaliar(id: Int, nota: Int) = executar {
        val r = api("avaliar_motorista", JSONObject().put("id", id).put("nota", nota))
        if (!r.optBoolean("ok")) return@executar mostrarErro(r.optString("msg"))
        mostrar(b.boxAvaliar, false)
        if (nota == 0) return@executar
        b.joiaTitulo.text = "Obrigado pela avaliação!"
        mostrar(b.joia, true)
        b.joiaMao.scaleX = 0.4f; b.joiaMao.scaleY = 0.4f
        b.joiaMao.animate().scaleX(1f).scaleY(1f).setDuration(400).start()
        b.root.postDelayed({ mostrar(b.joia, false) }, 1800)
    }

    // ---------- carros por perto, presença e ausência ----------

    suspend fun atualizarCarros() {
        val p = posicao() ?: return
        // Com motorista a caminho, só o carro dele fica no mapa.
        val r = if (statusAtual == null || statusAtual == "solicitada")
            consultar("carros_online", JSONObject().put("lat", p.latitude).put("lng", p.longitude)) ?: return
            else JSONObject()
        val lista = r.optJSONArray("carros") ?: JSONArray()
        val vistos = (0 until lista.length()).map { lista.getJSONObject(it) }.map { c ->
            val id = c.optString("id")
            val m = carros.getOrPut(id) {
                Marker(b.mapa).apply {
                    setOnMarkerClickListener { _, _ -> true }
                    position = GeoPoint(c.optDouble("lat"), c.optDouble("lng"))
                    b.mapa.overlays.add(this)
                }
            }
            val ic = Mapa.iconeVeiculo(this, null, 0f, c.optString("tipo") == "moto")
            m.icon = ic.desenho
            m.setAnchor(0.5f, ic.ancoraY)
            Mapa.mover(b.mapa, m, GeoPoint(c.optDouble("lat"), c.optDouble("lng")))
            id
        }.toSet()
        (carros.keys - vistos).forEach { id -> carros.remove(id)?.let { b.mapa.overlays.remove(it) } }
        b.txtCarrosOnline.text = when (lista.length()) {
            0 -> "Nenhum motorista online por perto agora."
            1 -> "🚗 1 motorista online por perto"
            else -> "🚗 ${lista.length()} motoristas online por perto"
        }
        mostrar(b.txtCarrosOnline, r.has("carros"))
        b.mapa.invalidate()
    }

    /** Conta ao servidor onde o passageiro está (os motoristas veem quem está com o app aberto). */
    suspend fun avisarOnline() {
        if (ausente) return
        if (statusAtual == null && SystemClock.elapsedRealtime() - mexeuEm > AUSENCIA_MS) {
            ausente = true
            MaterialAlertDialogBuilder(this)
                .setTitle("Você ainda está aí?")
                .setMessage("Como o app ficou parado, deixamos de mostrar você aos motoristas por perto.")
                .setCancelable(false)
                .setPositiveButton("Estou aqui", { _, _ -> AvisoVoltarAusencia(this)() })
                .show()
            return
        }
        val p = posicao() ?: return
        consultar("pas_online", JSONObject().put("lat", p.latitude).put("lng", p.longitude))
    }

    fun voltarDaAusencia() {
        ausente = false
        mexeuEm = SystemClock.elapsedRealtime()
        executar { avisarOnline(); atualizarCarros() }
    }

    // ---------- tutorial ----------

    private fun tutorialInicio(forcar: Boolean) {
        if (isFinishing) return
        val passos = listOf(
            Tutorial.Passo(null, "Bem-vindo!", "Veja em 1 minuto como pedir. Para rever depois, toque no menu ☰ › Como usar o app."),
            Tutorial.Passo(b.grupoServicoPas, "Corrida ou entrega", "Escolha se você vai junto ou se é uma entrega, e se quer carro ou moto."),
            Tutorial.Passo(b.boxTrajeto, "Partida, paradas e destino", "Toque em cada linha para usar o GPS, buscar o endereço ou escolher no mapa. Cabem até 3 paradas."),
            Tutorial.Passo(b.mapa, "Toque no mapa", "Um toque no mapa marca o destino. Os carrinhos são os motoristas online por perto."),
            Tutorial.Passo(b.gradePagamento, "Pagamento", "Dinheiro direto ao motorista, ou Pix pelo app antes de chamar."),
            Tutorial.Passo(b.btnPedir, "Pedir", "Confira o valor e peça. Depois acompanhe o motorista no mapa, converse e ligue pelo app, sem mostrar o seu número."),
            Tutorial.Passo(b.barra.btnMenu, "Menu", "Minhas corridas, Meu perfil e este tutorial."),
        )
        if (forcar) Tutorial.mostrar(this, "tut_passageiro_v1", passos)
        else Tutorial.mostrarSeNovo(this, "tut_passageiro_v1", passos)
    }

    companion object {
        /** Símbolos das paradas (no máximo três). */
        private val SIMBOLOS = listOf("①", "②", "③")
        /** Sem tocar na tela por 10 min e sem pedido aberto, o passageiro fica ausente. */
        private const val AUSENCIA_MS = 10 * 60_000L
    }
}
