/*
 * Runs the driver's screen. The server state arrives through atualizar, launched under
 * repeatOnLifecycle from onCreate and called again after each action. Each state either builds the
 * order list, with ringing, blinking and the pop-up figure, or renders the current ride: pins,
 * route, waiting countdown, stops, next ride and offers. GPS fixes come in through novaPosicao,
 * which moves the car marker, refreshes the route, detects arrivals and keeps the camera following
 * during in-app navigation. Cache keys (chaveCorrida, chaveLista, rotaChave, chaveChamada) and
 * remember-once ids decide when to redraw and when to warn. The small classes at the end take the
 * activity and work directly on its internal fields.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import br.com.raldafen.corridas.databinding.ItemPedidoBinding
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

/**
 * Tela do motorista: mapa, online/offline e corrida atual.
 */
class MotoristaActivity : BaseActivity(), ComCortina {
    // Só devolve a cortina depois que o onCreate a criou.
    override fun cortinaDaTela(): Cortina? = if (::cortina.isInitialized) cortina else null
    /**
     * Returns true only while no ride is loaded and the pop-up call panel is off screen, so a
     * refresh never replaces what the driver is acting on.
     */
    override fun podeAtualizarAgora() = corridaAtual == null && !b.chamada.isShown

    /**
     * Looping slide of the search bar shown under "Aguardando pedidos". It is null when stopped,
     * and animarBusca relies on that null to avoid starting a second animator.
     */
    private var animBusca: ObjectAnimator? = null
    // id da corrida cuja avaliação já foi pedida
    private var avaliacaoAberta = 0
    /**
     * View binding set first thing in onCreate. Every other member reaches the views through it,
     * so nothing may use it before setContentView.
     */
    internal lateinit var b: ActivityMotoristaBinding
    /**
     * Id of the order on the pop-up figure, 0 when hidden. mostrarBoneco skips redrawing while the
     * same id is already visible.
     */
    private var bonecoId = 0
    /**
     * Time in ms of the last passenger fetch. atualizarPassageiros returns early for 10 s after
     * it.
     */
    private var buscouPassageirosEm = 0L
    /**
     * Ride id the driver is cancelling. avisarCancelamento stays quiet for this id, so the
     * driver's own cancel does not show up as the passenger's.
     */
    internal var cancelandoId = 0
    // a traseira do carro (lanterna acesa / apagada)
    private var carroTras: Pair<Drawable, Drawable>? = null
    // id da última mensagem do passageiro já avisada
    private var chatAvisado = 0
    /**
     * Key of the call that is ringing: the joined order ids for the list, or "enc:" plus the id
     * for a next-ride offer. iniciarChamada compares it to avoid restarting the same ring.
     */
    private var chaveChamada: String? = null
    /**
     * Signature "online:ids" of the drawn order list. Setting it to null forces renderLista to
     * rebuild on the next state, which also restarts the ring.
     */
    private var chaveLista: String? = null
    // id da corrida cuja chegada ao ponto de partida já foi enviada
    private var chegadaMarcada = 0
    // impede que a mesma parada seja confirmada ou pulada duas vezes ao mesmo tempo
    internal var confirmandoParada = false
    private lateinit var cortina: Cortina
    /**
     * Id of the next ride the driver chose to give up. When that ride disappears, mostrarProxima
     * does not report it as cancelled.
     */
    private var desistindoProxima = 0
    // id da corrida cuja chegada ao destino final já foi avisada
    private var destinoAvisado = 0
    /**
     * The dialog fields are kept so that a newer dialog of the same kind can dismiss the older
     * one, and so onDestroy can close them.
     */
    private var dialogoAlteracao: AlertDialog? = null
    private var dialogoCancelou: AlertDialog? = null
    /** alerta "chegou ao destino" aberto no momento */
    private var dialogoDestino: AlertDialog? = null
    private var dialogoOferta: AlertDialog? = null
    /**
     * Waiting fee shown in texts and buttons. The 5.0 is only the starting value; mostrarEspera
     * replaces it with the server's "taxa".
     */
    private var esperaTaxa = 5.0
    /**
     * Running map rotation. It is cancelled when a new rotation starts, so two animators never
     * fight over mapOrientation.
     */
    private var girando: ValueAnimator? = null
    /**
     * Last known heading of the car in degrees. It stays unchanged when a fix gives no usable
     * direction.
     */
    private var grausCarro = 0f
    /**
     * True while atualizar checks the radio button itself, so the change listener does not send
     * that choice back to the server.
     */
    private var mostrandoTrabalhar = false
    /**
     * Stop id that has already vibrated and sounded. A stop gets one alert, however many fixes
     * fall inside its radius.
     */
    private var paradaAvisada = 0
    /**
     * Stop id whose pop-up the driver closed. While it matches, the inline box replaces the
     * pop-up. acordarSeChamada resets it to 0 so the pop-up can open again.
     */
    private var paradaFechada = 0
    internal var popupParada: AlertDialog? = null
    /**
     * Stop id that the open pop-up belongs to, so a repeat call for the same stop only updates its
     * button.
     */
    private var popupParadaId = 0
    /** assinatura da rota desenhada + quando/onde foi calculada (não recalcula toda hora) */
    internal var rotaChave: String? = null
    internal var segurarMsgAte = 0L  // até este instante, a mensagem na tela não é limpa
    /**
     * Set from the vehicle "tipo". A motorcycle always keeps the flat rotating icon and never uses
     * the upright rear-view car.
     */
    private var souMoto = false
    /**
     * Reference point for deriving the heading. It only moves when a heading was found, so slow
     * creeping adds up until it passes 8 m.
     */
    private var ultimaPosCarro: Location? = null
    /**
     * Last ride id whose approved payment was announced, so each one is announced once.
     */
    private var ultimoPagAvisado = 0
    /**
     * Last "rota_versao" rendered. A different value with the same id and status means the route
     * changed.
     */
    internal var versaoRota = 0

    // Pinos da corrida no mapa, por tipo: "o" origem, "d" destino, os demais são paradas.
    private val pinos = mutableMapOf<String, Marker>()
    // ---- chamada de corrida: toque + vibracao ----
    private val piscadas = mutableListOf<Animator>()
    /**
     * Looping ringtone player. Non-null means the list call is ringing. pararChamada stops and
     * releases it.
     */
    private var toque: MediaPlayer? = null
    /**
     * Id of the open next-ride offer, 0 when none is open.
     */
    private var ofertaId = 0
    private var idsVistos = setOf<Int>()
    /**
     * Order ids the driver dismissed on the figure. mostrarBoneco skips them for as long as this
     * activity lives.
     */
    private val dispensados = mutableSetOf<Int>()
    /**
     * The Runnables are stored as fields so the same instance can be posted and later removed with
     * removeCallbacks.
     */
    private val esconderBonecoDepois = Runnable { esconderBoneco() }
    /**
     * Next-ride offers the driver refused. ofertarProxima picks the first id not in this set.
     */
    private val ofertasRecusadas = mutableSetOf<Int>()
    private val fimChamada = Runnable { pararChamada() }
    private val fimOferta = Runnable { fecharOferta() }
    private var fotoPassageiroV = ""  // versão da foto do passageiro
    /**
     * The driver's own marker, created on the first GPS fix.
     */
    internal var meuCarro: Marker? = null
    private var boneco: BonecoCorrida? = null
    /** Passageiros no mapa: chave → marcador. */
    private val passageirosMapa = mutableMapOf<String, Marker>()
    /**
     * ETA label marker on the route. limparRotaMot removes it along with the lines.
     */
    internal var etaMarcador: Marker? = null
    // rota pintada no mapa (ida até o passageiro ou a viagem)
    /** Linhas da rota desenhadas no mapa. */
    internal var linhasRota: List<Polyline> = emptyList()
    /**
     * Where the last route was requested. A move of more than 30 m from here allows a new request.
     */
    private var rotaDe: GeoPoint? = null
    /**
     * When the last route was requested, in ms. It works with rotaDe in the 8 s rule of
     * atualizarRotaMot.
     */
    private var rotaEm = 0L
    /** navegação em tempo real (card de navegação) */
    internal var navSeg: Double? = null
    /**
     * True while the camera follows the car. Dragging the map clears it; the compass and the
     * centre button set it again.
     */
    private var seguindo = true
    /** Lanterna do carro acesa no pisca da navegação. */
    private var lanternaAcesa = true
    private val piscaLanterna = PiscaLanterna()
    /** minha posição mais recente */
    internal var minhaPos: Location? = null
    /**
     * True once the first fix has framed the map. This happens only while no ride key is set.
     */
    private var centrou = false
    /** status online/offline */
    private var online = false
    /**
     * Fused location client, created on first use (in onStart or onStop).
     */
    private val gps by lazy { LocationServices.getFusedLocationProviderClient(this) }

    /** Repassa cada nova posição do GPS para a tela. */
    private val aoMudarPosicao = object : LocationCallback() {
        // Only the newest location of each batch is used. The callback runs on the main looper
        // given in iniciarGps, so it may touch views.
        override fun onLocationResult(r: LocationResult) {
            r.lastLocation?.let { novaPosicao(it) }
        }
    }
    // Chave que identifica a corrida exibida ("id:status").
    internal var chaveCorrida: String? = null
    // ---- corrida atual e lista ----
    // contagem da espera pelo passageiro
    internal var corridaAtual: JSONObject? = null

    /**
     * Waiting minutes shown in the texts; the server's "minutos" replaces the 3.
     */
    private var esperaMin = 3
    internal var esperaFimMs = 0L            // 0 enquanto ainda não marcou "cheguei"
    /**
     * Per-second redraw of the countdown. It is one shared instance, so removeCallbacks can always
     * cancel a pending tick.
     */
    internal val tickEspera = TickEspera(this)
    // navegando: segue o carro e gira o mapa
    internal var navegando = false   // navegando: o mapa não é reenquadrado a cada render

    /**
     * Last "proxima" ride seen. Comparing it with the new one tells whether the next ride
     * vanished.
     */
    private var proximaVista: JSONObject? = null

    /**
     * Remaining distance on the navigation card; 0 or less leaves the distance text empty.
     */
    internal var navMetros = 0.0

    /**
     * Target label shown on the navigation card.
     */
    internal var navAlvo = ""

    /**
     * After a successful face check: confirm it, finish the online request if that was the reason,
     * drop the list signature and fetch the state again.
     */
    private val abrirFacial = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == RESULT_OK) {
            msgOk("Rosto confirmado!")
            // The flag is cleared before mudarOnline. If the server asks for the face again,
            // irParaFacial(true) sets it again.
            if (onlineAposFacial) { onlineAposFacial = false; mudarOnline(true) }
            chaveLista = null
            lifecycleScope.launch { atualizar() }
        }
    }

    /** Volta da tela de fotos de entrega/coleta. */
    private val abrirFotosEntrega =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode != RESULT_OK) return@registerForActivityResult
            // The ride id comes back in the result. 0 means it is missing, and nothing is done.
            val id = r.data?.getIntExtra(FotosEntregaActivity.EXTRA_CORRIDA, 0) ?: 0
            val etapa = r.data?.getStringExtra(FotosEntregaActivity.EXTRA_ETAPA) ?: return@registerForActivityResult
            // The "coleta" step is sent as the pickup phase and the other step as delivery. Both
            // are flagged as deliveries.
            if (id > 0) acaoCorrida(id, etapa == "coleta", true)
        }

    private var onlineAposFacial = false

    /**
     * Opens the photo screen with the ride's own photo limits, defaulting to 1 minimum and 3
     * maximum.
     */
    internal fun pedirFotos(c: JSONObject, etapa: String) {
        abrirFotosEntrega.launch(
            FotosEntregaActivity.abrir(this, c.optInt("id"), etapa, c.optInt("fotos_min", 1), c.optInt("fotos_max", 3))
        )
    }

    /**
     * Records whether the driver should go online after the face check; the abrirFacial callback
     * reads this.
     */
    private fun irParaFacial(ficarOnline: Boolean) {
        onlineAposFacial = ficarOnline
        abrirFacial.launch(Intent(this, FacialActivity::class.java))
    }

    /**
     * The answer is not checked: the driver goes online whether notifications were granted or not,
     * and the prompt only comes first.
     */
    private val pedirNotificacao =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { ficarOnline() }

    /**
     * Order matters. The binding, curtain, figure and map must exist before acordarSeChamada,
     * which may post a stop check that reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMotoristaBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, "Dirigir")

        cortina = Cortina(b.painel, b.alca)
        boneco = BonecoCorrida(this, b.cartaoBoneco)
        Mapa.configurar(b.mapa, this)
        acordarSeChamada(intent)

        // isChecked has already flipped when the click arrives, so it carries the state the driver
        // wants.
        b.swOnline.setOnClickListener { alternarOnline(b.swOnline.isChecked) }
        b.txtVeiculo.setOnClickListener { startActivity(Intent(this, VeiculosActivity::class.java)) }
        // Maps the chosen radio to the service name sent to the server. Any other id counts as
        // passengers.
        b.grupoTrabalhar.setOnCheckedChangeListener { _, id ->
            if (mostrandoTrabalhar) return@setOnCheckedChangeListener
            trocarTrabalho(
                when (id) {
                    R.id.rbTrabEntregas -> "entregas"
                    R.id.rbTrabAmbos -> "ambos"
                    else -> "passageiros"
                }
            )
        }
        b.txtRepasse.setOnClickListener { startActivity(Intent(this, PixActivity::class.java)) }
        configurarNavegacao()

        // repeatOnLifecycle para o bloco ao sair de STARTED e o reinicia ao voltar
        lifecycleScope.launch {
            // The loop gets this scope, so it is cancelled when the screen leaves STARTED and
            // restarted when it comes back.
            repeatOnLifecycle(Lifecycle.State.STARTED) { atualizacaoPeriodica(this) }
        }
        // A intent pode pedir que o tutorial abra mesmo já tendo sido visto
        val abrirJa = intent?.getBooleanExtra(EXTRA_TUTORIAL, false) == true
        // Waits 1.5 s, so the first state can load before the tour picks a view to point at.
        b.root.postDelayed({ tutorialInicio(abrirJa) }, 1500)
    }

    /**
     * The menu entry always shows the tour, even if it was already seen.
     */
    override fun mostrarTutorial() = tutorialInicio(true)

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Solta a cortina a cada mudança de foco, se ela já foi criada.
        if (::cortina.isInitialized) cortina.soltar()
    }


    // Tour da tela do motorista; em corrida visível, passa para o tour da corrida.
    private fun tutorialInicio(forcar: Boolean) {
        // Never starts a tour over the pop-up figure or on a closing screen.
        if (isFinishing || b.cartaoBoneco.root.isShown) return
        // With a ride on screen, only a forced request shows the ride tour; otherwise nothing
        // opens.
        if (corridaAtual != null && b.vCorrida.isShown) { if (forcar) tutorialCorrida(true); return }
        val passos = listOf(
            Tutorial.Passo(null, "Bem-vindo, motorista", "Veja em 1 minuto como receber e fazer corridas. Para rever depois, toque no menu ☰ › Como usar o app."),
            Tutorial.Passo(b.swOnline, "Online / Offline", "Toque no botão redondo: congelado = offline; pegando fogo = online, recebendo pedidos. Ele fica sempre à vista, mesmo com a cortina abaixada. Pode ser pedido o reconhecimento do rosto. Com o app fechado ou a tela apagada, os pedidos continuam chegando por notificação."),
            Tutorial.Passo(b.grupoTrabalhar, "Trabalhar com", "Escolha se quer levar passageiros, fazer entregas ou os dois."),
            Tutorial.Passo(b.txtVeiculo, "Veículo em uso", "Você só recebe pedidos do tipo deste veículo (carro ou moto). Toque para trocar, cadastrar outro ou escolher as formas de pagamento que aceita."),
            Tutorial.Passo(b.btnBussola, "Bússola: navegar pelo app", "Toque para o mapa seguir você, virado para onde você vai, com a rota da corrida. Toque de novo para voltar ao mapa normal. Se arrastar o mapa, aparece o alvo: um toque e o mapa volta para você."),
            Tutorial.Passo(b.mapa, "Passageiros online", "Os bonequinhos no mapa são passageiros com o app aberto agora, em qualquer lugar. Vá para onde tem mais gente para receber mais pedidos."),
            Tutorial.Passo(if (b.listaPedidos.isShown) b.listaPedidos else b.vVazio, "Pedidos", "Quando chega um pedido, o app toca, vibra e mostra o boneco com o seu ganho. Toque no boneco para aceitar. O valor é sempre a sua parte."),
            Tutorial.Passo(b.txtGanhos, "Seus ganhos", "Corridas e ganho de hoje. O repasse é pago toda segunda-feira no Pix (só chave CPF), em ☰ › Meu Pix."),
            Tutorial.Passo(b.barra.txtTituloBarra, "Sua nota ★", "Ao lado de Dirigir fica a sua nota média, dada pelos passageiros. No fim de cada corrida você também avalia o passageiro."),
            Tutorial.Passo(b.barra.btnMenu, "Menu", "Minhas corridas (com as conversas guardadas), Meus veículos e pagamentos, Meu Pix, Meu perfil e este tutorial."),
        )
        // The key names the tour. Forced calls use mostrar, and automatic ones use mostrarSeNovo.
        if (forcar) Tutorial.mostrar(this, "tut_motorista_v2", passos)
        else Tutorial.mostrarSeNovo(this, "tut_motorista_v2", passos)
    }

    // Tour da corrida em andamento; os textos mudam para entregas.
    private fun tutorialCorrida(forcar: Boolean) {
        if (isFinishing) return
        val a = corridaAtual ?: return
        // A "servico" of "entregas" swaps the passenger wording for client and package wording in
        // the steps.
        val entrega = a.optString("servico") == "entregas"
        val passos = listOf(
            Tutorial.Passo(b.btnNavApp, "Navegação", "Use o GPS do próprio app (Pelo app) ou abra a rota no Google Maps ou no Waze: primeiro até o ${if (entrega) "ponto de retirada" else "embarque"}, depois até o destino e as paradas."),
            Tutorial.Passo(b.btnWhatsPas, "Conversar com o ${if (entrega) "cliente" else "passageiro"}", "Combine o ponto exato pela conversa do app. As mensagens ficam guardadas na corrida."),
            Tutorial.Passo(b.btnLigarPas, "Ligar", "Precisa falar na hora? Toque em Ligar: a ligação é pela internet, dentro do app, e ninguém vê o número de ninguém."),
            Tutorial.Passo(b.btnCheguei, "Cheguei", "Toque ao chegar (ou o app marca sozinho quando você está perto). Começa a contagem de espera; se o passageiro não aparecer, você pode cancelar e ganhar a taxa."),
            Tutorial.Passo(b.btnAcao, if (entrega) "Fotos da entrega" else "Iniciar e finalizar", if (entrega) "Na retirada, tire de 1 a 3 fotos do pacote para iniciar. No destino, de 1 a 3 fotos para encerrar." else "Confira o rosto do passageiro e toque em Iniciar corrida. No destino, Finalizar corrida."),
            Tutorial.Passo(null, "Paradas", "Se a corrida tiver paradas, ao chegar em cada uma aparece o botão ✅ Confirmar parada. Toque nele para seguir para a próxima parada ou para o destino. Se o passageiro desistir de uma parada, toque em “✕ Tirar uma parada”."),
            Tutorial.Passo(b.btnDesistir, "Desistir ou encerrar", "Antes do embarque, a corrida volta para a fila. Em viagem, Encerrar corrida aqui cobra só o trecho feito e fica registrada como cancelada."),
            Tutorial.Passo(null, "Avalie o ${if (entrega) "cliente" else "passageiro"}", "Quando a corrida acaba, o app pede uma nota de 1 a 5 estrelas. O passageiro também avalia você, e a sua nota aparece ao lado de Dirigir."),
        )
        if (forcar) Tutorial.mostrar(this, "tut_mot_corrida_v3", passos)
        else Tutorial.mostrarSeNovo(this, "tut_mot_corrida_v3", passos)
    }

    // Pede ao motorista a nota do passageiro (ou cliente) da corrida; Pular envia nota 0.
    private fun pedirAvaliacao(a: JSONObject) {
        // Asks at most once per ride id. It skips id 0, an open tutorial and a visible order
        // figure, so the next state can ask again later.
        val id = a.optInt("id")
        if (id == 0 || id == avaliacaoAberta || Tutorial.estaAberto()) return
        if (b.cartaoBoneco.root.isShown) return // não interrompe o boneco do pedido
        // Marked before the dialog opens, so repeated state polls do not stack rating dialogs for
        // the same ride.
        avaliacaoAberta = id
        val entrega = a.optString("servico") == "entregas"
        val nome = a.texto("pas_nome") ?: (if (entrega) "o cliente" else "o passageiro")
        // Each button sends through executar. The name goes along only for the thank-you text.
        fun enviar(nota: Int): Job = executar { pedirAvaliacaoEnviar(this@MotoristaActivity, id, nota, nome) }
        val ctx = this
        // Five whole stars, starting at 5.
        val rb = RatingBar(ctx).apply { numStars = 5; stepSize = 1f; rating = 5f }
        val caixa = FrameLayout(ctx).apply {
            setPadding(0, dp(ctx, 12), 0, 0)
            addView(rb, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        }
        MaterialAlertDialogBuilder(ctx)
            .setTitle(if (entrega) "Como foi a entrega para $nome?" else "Como foi a corrida com $nome?")
            .setMessage("Sua avaliação ajuda os outros motoristas.")
            .setView(caixa)
            .setCancelable(false)
            .setPositiveButton("Enviar") { _, _ -> enviar(rb.rating.toInt().coerceIn(1, 5)) }
            .setNegativeButton("Pular") { _, _ -> enviar(0) }
            .show()
    }

    // Mostra as não lidas no botão e avisa uma vez por mensagem nova, se a conversa não estiver aberta.
    private fun atualizarChatMot(c: JSONObject) {
        // The button shows the unread count. A toast-like notice fires only when a newer
        // "ultimo_id" arrives and that ride's chat is not the one open.
        val chat = c.optJSONObject("chat")
        val nl = chat?.optInt("nao_lidas") ?: 0
        b.btnWhatsPas.text = if (nl > 0) "💬 $nl" else "💬 Conversar"
        val ultima = chat?.optInt("ultimo_id") ?: 0
        if (nl > 0 && ultima > chatAvisado && ChatActivity.abertaId != c.optInt("id")) {
            // Remembered before showing, so the same message is announced once. For example, ids
            // 10 and then 10 again give one notice, and 11 gives another.
            chatAvisado = ultima
            // Uses only the first word of the passenger name, with "Passageiro" when the name is
            // missing.
            val n = (c.texto("pas_nome") ?: "Passageiro").trim().split(" ").firstOrNull() ?: "Passageiro"
            avisoMensagem(b.root, "💬 $n: ${chat?.optString("ultima") ?: ""}") {
                startActivity(ChatActivity.abrir(this, c.optInt("id"), n))
            }
        }
    }

    override fun mostrarErro(msg: String) = msgErro(msg)
    /**
     * Keeps the map limits in step with the new area after the base class handles the change.
     */
    override fun areaMudou(apenasOsasco: Boolean) {
        super.areaMudou(apenasOsasco)
        Mapa.atualizarLimite(b.mapa, this)
    }

    /**
     * Extras are removed after use, so a later look at the same intent does not wake the screen or
     * reopen the stop again.
     */
    private fun acordarSeChamada(i: Intent?) {
        if (i?.getBooleanExtra("chegou_parada", false) == true) {
            i.removeExtra("chegou_parada")
            telaNoBloqueio(true)
            // Clearing paradaFechada lets the stop pop-up open again, even if the driver closed it
            // before.
            paradaFechada = 0
            // Delayed 600 ms so the screen is laid out and a GPS fix may have arrived.
            b.root.postDelayed({ atualizarCaixaParada() }, 600L)
            return
        }
        if (i?.getBooleanExtra("chamada", false) == true) {
            i.removeExtra("chamada")
            telaNoBloqueio(true)
        }
    }

    /**
     * From API 27 the activity calls are used; older versions use the window flags. Passing false
     * clears both ways.
     */
    private fun telaNoBloqueio(sim: Boolean) {
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(sim); setTurnScreenOn(sim)
        } else if (sim) {
            @Suppress("DEPRECATION")
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        } else {
            @Suppress("DEPRECATION")
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * Tells the background service the screen is visible and starts GPS updates. onStop undoes
     * each step.
     */
    override fun onStart() {
        super.onStart()
        MotoristaService.setTelaVisivel(true)
        MotoristaService.telaAbriu()
        iniciarGps()
    }

    /**
     * setIntent makes later reads of intent see this one, not the intent that created the screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        acordarSeChamada(intent)
        // abre o tutorial mesmo com o app já aberto
        if (intent.getBooleanExtra(EXTRA_TUTORIAL, false)) {
            b.root.postDelayed({ tutorialInicio(true) }, 400L)
        }
    }

    /**
     * Leaving the screen stops ringing, the search bar and the figure. Clearing chaveLista makes
     * the list and its call rebuild on return.
     */
    override fun onStop() {
        super.onStop()
        telaNoBloqueio(false)
        pararChamada()
        animarBusca(false)
        esconderBoneco()
        chaveLista = null
        MotoristaService.setTelaVisivel(false)
        MotoristaService.telaFechou()
        gps.removeLocationUpdates(aoMudarPosicao)
    }

    /**
     * The osmdroid map view follows the activity's resume and pause.
     */
    override fun onResume() { super.onResume(); b.mapa.onResume() }
    override fun onPause() { super.onPause(); b.mapa.onPause() }

    // ---------- GPS do carro ----------

    fun msgErro(t: String?) = b.txtErro.mensagem(t)
    fun msgOk(t: String?) = b.txtOk.mensagem(t)

    /**
     * Without permission it only shows an error. Otherwise it asks for high-accuracy fixes about
     * every 5 s, and never more often than every 3 s.
     */
    private fun iniciarGps() {
        if (!Geo.temPermissao(this)) { msgErro("Permita a localização para dirigir."); return }
        val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5_000L)
            .setMinUpdateIntervalMillis(3_000L).build()
        gps.requestLocationUpdates(req, aoMudarPosicao, Looper.getMainLooper())
    }

    /**
     * For each fix it stores the position, works out the heading, moves or creates the car marker,
     * and then refreshes the route, arrivals, stop box and camera in that order.
     */
    private fun novaPosicao(l: Location) {
        val anterior = ultimaPosCarro
        minhaPos = l
        // qual a direção do carro: usa o GPS se estiver confiável, senão o sentido dos últimos passos
        val direcao = when {
            // The GPS bearing is trusted only above 1 m/s. Below that, the bearing from the last
            // reference point is used once the car has moved more than 8 m.
            l.hasBearing() && l.speed > 1f -> l.bearing
            anterior != null && anterior.distanceTo(l) > 8f -> anterior.bearingTo(l)
            else -> null
        }
        // With a heading, the reference point moves here. With none, it is only set on the very
        // first fix, so small steps keep adding up from the old point.
        if (direcao != null) {
            grausCarro = direcao
            ultimaPosCarro = l
        } else if (anterior == null) {
            ultimaPosCarro = l
        }
        // The first fix creates a flat marker, adds it to the map and stores it. A click listener
        // that returns true makes taps on the car do nothing.
        val marcador = meuCarro ?: Marker(b.mapa).also { m ->
            m.isFlat = true
            m.setOnMarkerClickListener { _, _ -> true }
            m.position = GeoPoint(l.latitude, l.longitude)
            b.mapa.overlays.add(m)
            meuCarro = m
        }
        desenharMeuCarro()
        // Slides the marker to the new point over 900 ms instead of jumping.
        Mapa.mover(b.mapa, marcador, GeoPoint(l.latitude, l.longitude), 900)
        // enquanto ainda não pegou corrida, enquadra o carro uma vez
        if (!centrou && chaveCorrida == null) {
            centrou = true
            Mapa.enquadrar(b.mapa, listOf(GeoPoint(l.latitude, l.longitude)))
        }
        // Route refresh is not forced here; atualizarRotaMot limits it by distance and time.
        atualizarRotaMot(false)
        verificarChegadas(l)
        atualizarCaixaParada()
        // While navigating and following, the camera re-centres and turns. Otherwise only the
        // centre button's visibility is checked.
        if (navegando && seguindo) seguir() else atualizarAlvo()
    }

    /**
     * Wires the compass, centre and in-app navigation buttons, and makes map gestures update the
     * centre button.
     */
    private fun configurarNavegacao() {
        // tocar na bússola liga/desliga a navegação do app
        b.btnBussola.setOnClickListener { ligarNavegacao(!navegando) }
        b.btnCentralizar.setOnClickListener { centralizarEmMim() }
        b.btnNavApp.setOnClickListener {
            ligarNavegacao(true)
            cortina.definir(true)
        }
        // mexer no mapa solta a câmera
        Mapa.aoArrastar(b.mapa) {
            // Any drag releases the camera, even during navigation.
            if (seguindo) { seguindo = false }
            // Posted, so the projection already reflects the drag when the car's screen position
            // is measured.
            b.mapa.post { atualizarAlvo() }
        }
        // rolar ou mudar de zoom atualiza o alvo na tela
        b.mapa.addMapListener(object : MapListener {
            // Returning false leaves scroll and zoom handling to the map. The call only refreshes
            // the centre button.
            override fun onScroll(e: ScrollEvent?) = false.also { atualizarAlvo() }
            override fun onZoom(e: ZoomEvent?) = false.also { atualizarAlvo() }
        })
        atualizarBussola()
    }

    // apaga a lanterna por um instante e acende de novo
    inner class PiscaLanterna : Runnable {
        /**
         * Each run flips the light and redraws. It reposts only after switching off, so a start
         * with the light on gives one blink: off for 450 ms, then on and stop.
         */
        override fun run() {
            lanternaAcesa = !lanternaAcesa
            desenharMeuCarro()
            if (!lanternaAcesa) b.root.postDelayed(this, 450L)
        }
    }

    /**
     * Decodes the image and scales it to 54 dp wide, keeping its proportions. For example, at
     * density 2.75 the width is 148 px, and a 300×200 image becomes 148×98.
     */
    private fun desenhoTraseira(res: Int): Drawable {
        val d = resources.displayMetrics.density
        val imagem = BitmapFactory.decodeResource(resources, res)
        val largura = (54 * d).toInt()
        // Integer math: the height times the new width, divided by the old width, truncated.
        val altura = imagem.height * largura / imagem.width
        return BitmapDrawable(
            resources, Bitmap.createScaledBitmap(imagem, largura, altura, true))
    }

    /**
     * A car in navigation is drawn upright from behind, with the light on or off. Otherwise the
     * icon is drawn flat and turned to grausCarro. Motorcycles always take the flat path.
     */
    private fun desenharMeuCarro() {
        val m = meuCarro ?: return
        if (navegando && !souMoto) {
            // Both rear images are decoded once and cached for later draws.
            val tras = carroTras ?: Pair(
                desenhoTraseira(R.drawable.carro_tras_acesa),
                desenhoTraseira(R.drawable.carro_tras_apagada)).also { carroTras = it }
            m.isFlat = false      // em pé, de frente para a tela
            m.rotation = 0f
            m.icon = if (lanternaAcesa) tras.first else tras.second
            // The anchor sits at 62% of the height, so the car's body, not its top edge, sits on
            // the position.
            m.setAnchor(0.5f, 0.62f)
        } else {
            val c = Mapa.iconeVeiculo(this, null, grausCarro, souMoto)
            m.isFlat = true   // a própria imagem gira e aponta pra frente
            m.icon = c.desenho
            m.setAnchor(0.5f, c.ancoraY)
        }
        b.mapa.invalidate()
    }

    /**
     * Turns navigation on or off. Either way it re-enables following, resets and redraws the
     * light, and updates the compass, centre button and card.
     */
    private fun ligarNavegacao(sim: Boolean) {
        navegando = sim
        seguindo = true
        // a lanterna dá um piscãozinho ao ligar a navegação
        b.root.removeCallbacks(piscaLanterna)
        lanternaAcesa = true
        desenharMeuCarro()
        if (sim) b.root.postDelayed(piscaLanterna, 450L)
        if (sim) {
            msgOk("🧭 Navegação pelo app ligada: o mapa acompanha você, virado para onde você vai. Toque na bússola para desligar.")
            if (minhaPos == null) msgErro("Aguardando o sinal do GPS…")
            seguir()
        } else {
            msgOk(null)
            girarMapa(0f)
            atualizarRotaMot(true)
        }
        atualizarBussola()
        atualizarAlvo()
        atualizarCardNav()
    }

    // ---------- passageiros online ----------

    suspend fun atualizarPassageiros() {
        // Fetches online passengers at most once every 10 s and keeps one marker per id. Markers
        // of ids missing from the new list are removed.
        val agora = System.currentTimeMillis()
        if (agora - buscouPassageirosEm < 10_000) return
        buscouPassageirosEm = agora
        // Cancellation is rethrown so the coroutine still stops. Any other failure just skips this
        // round.
        val resp = try { api("passageiros_online") } catch (e: Exception) {
            if (e is CancellationException) throw e
            return
        }
        if (!resp.optBoolean("ok")) return
        val lista = resp.optJSONArray("passageiros") ?: JSONArray()
        val vistos = mutableSetOf<String>()
        for (i in 0 until lista.length()) {
            val p = lista.getJSONObject(i)
            val lat = p.num("lat") ?: continue
            val lng = p.num("lng") ?: continue
            // Without an "id", the list position is the key, so such entries may swap markers
            // between fetches.
            val id = p.texto("id") ?: i.toString()
            vistos.add(id)
            val ponto = GeoPoint(lat, lng)
            val icone = Mapa.iconePassageiro(this, p.optString("sexo") == "f")
            var marca = passageirosMapa[id]
            if (marca == null) {
                marca = Marker(b.mapa).apply {
                    setAnchor(0.5f, 1.0f)
                    setOnMarkerClickListener { _, _ -> true }
                    position = ponto
                }
                // Inserted at index 1, or 0 on an empty map, so passengers are drawn under the
                // overlays added later, such as the car and pins.
                b.mapa.overlays.add(1.coerceAtMost(b.mapa.overlays.size), marca)
                passageirosMapa[id] = marca
            }
            marca.icon = icone
            marca.position = ponto
        }
        // remove quem não veio mais na lista
        (passageirosMapa.keys - vistos).forEach { id ->
            passageirosMapa.remove(id)?.let { b.mapa.overlays.remove(it) }
        }
        b.mapa.invalidate()
    }

  /**
   * Animates to the car over 800 ms at zoom 17.5 or more, and turns the map by the negative
   * heading so the direction of travel points up.
   */
  private fun seguir() {
        val l = minhaPos ?: return
        val z = max(b.mapa.zoomLevelDouble, 17.5)
        b.mapa.controller.animateTo(GeoPoint(l.latitude, l.longitude), z, 800L)
        girarMapa(-grausCarro)
        mostrar(b.btnCentralizar, false)
    }

    /**
     * Turns the map by the shortest way. For example, from 350° to 10°: the delta is −340, (−340 +
     * 540) % 360 − 180 = 20, so it turns 20° and not −340°.
     */
    private fun girarMapa(alvo: Float) {
        val ini = b.mapa.mapOrientation
        var delta = alvo - ini
        delta = ((delta % 360 + 540) % 360) - 180             // menor caminho
        // Changes under 2° are skipped to avoid jitter on every fix.
        if (abs(delta) < 2f) return
        girando?.cancel()
        girando = ValueAnimator.ofFloat(0f, 1f).setDuration(700).apply {
            // Adding 360 and taking % 360 keeps the orientation in 0..360 as it passes zero. The
            // compass follows each frame.
            addUpdateListener { b.mapa.mapOrientation = (ini + delta * it.animatedFraction + 360f) % 360f; atualizarBussola() }
            start()
        }
    }

    /**
     * The compass icon turns with the map, and its tint shows whether navigation is on.
     */
    private fun atualizarBussola() {
        b.btnBussola.rotation = b.mapa.mapOrientation
        b.btnBussola.backgroundTintList = ColorStateList.valueOf(cor(if (navegando) R.color.faixa else R.color.papel))
    }

    /**
     * Shows the centre button when the car is off the map or farther from the centre than 35% of
     * the shorter side. For example, on a 1080×1600 map that is 378 px.
     */
    private fun atualizarAlvo() {
        val l = minhaPos ?: return mostrar(b.btnCentralizar, false)
        // A width of 0 means the map is not laid out yet, so nothing can be measured.
        if (b.mapa.width == 0) return mostrar(b.btnCentralizar, false)
        // seguindo o carro na navegação, o botão fica escondido
        if (navegando && seguindo) return mostrar(b.btnCentralizar, false)
        // Turns the car's coordinates into pixels on the map view under the current zoom and
        // rotation.
        val p = b.mapa.projection.toPixels(GeoPoint(l.latitude, l.longitude), null)
        val cx = b.mapa.width / 2f
        val cy = b.mapa.height / 2f
        val distCentro = hypot((p.x - cx).toDouble(), (p.y - cy).toDouble()).toFloat()
        // mostra o botão quando o carro sai da tela ou fica longe do centro
        // (mais de 35% do menor lado do mapa)
        val fora = p.x < 0 || p.y < 0 || p.x > b.mapa.width || p.y > b.mapa.height
        val longeDoCentro = distCentro > min(b.mapa.width, b.mapa.height) * 0.35f
        mostrar(b.btnCentralizar, fora || longeDoCentro)
    }

    /**
     * Sets following back on. During navigation it re-runs seguir; otherwise it animates to the
     * car at zoom 16 or more over 700 ms.
     */
    private fun centralizarEmMim() {
        val l = minhaPos ?: return msgErro("Aguardando o sinal do GPS…")
        seguindo = true
        if (navegando) seguir()
        else b.mapa.controller.animateTo(GeoPoint(l.latitude, l.longitude), max(b.mapa.zoomLevelDouble, 16.0), 700L)
        mostrar(b.btnCentralizar, false)
    }

    // ---------- contagem de espera ----------

    private fun mostrarEspera(c: JSONObject) {
        // só para corrida aceita; entregas nunca exibem o bloco de espera
        val esperaInfo = c.optJSONObject("espera")
        // Only a passenger ride with status "aceita" and an "espera" object shows the block.
        val visivel = c.optString("status") == "aceita" && c.optString("servico") != "entregas"
                && esperaInfo != null
        // Any pending tick is removed first, so each call leaves at most one tick chain running.
        b.root.removeCallbacks(tickEspera)
        mostrar(b.boxEspera, visivel)
        // A zero end time also stops the tick chain the next time it runs.
        if (!visivel) { esperaFimMs = 0L; return }
        val e = esperaInfo!!
        esperaTaxa = e.optDouble("taxa", 5.0)
        esperaMin = e.optInt("minutos", 3)
        val id = c.optInt("id")
        // Without "chegou_em", the driver has not marked arrival yet, so only the Cheguei button
        // shows.
        if (e.isNull("chegou_em")) {
            esperaFimMs = 0L
            b.txtEspera.text =
                "Ao chegar, toque em “Cheguei”: o passageiro é avisado e começa a contar a espera de $esperaMin min. " +
                "Se ele não aparecer, você pode cancelar e ganha ${moeda(esperaTaxa)}."
            mostrar(b.btnCheguei, true)
            mostrar(b.btnNaoCompareceu, false)
            b.btnCheguei.setOnClickListener { marcarChegada(id) }
        } else {
            mostrar(b.btnCheguei, false)
            // The end time is derived from the seconds left that the server sends. For example,
            // "faltam_s" 90 ends 90,000 ms from now.
            esperaFimMs = System.currentTimeMillis() + e.optInt("faltam_s") * 1000L
            b.btnNaoCompareceu.setOnClickListener { cancelarNaoCompareceu(id) }
            desenharEspera()
            // The first tick runs after 1 s; TickEspera keeps rescheduling it while the end time
            // is set.
            b.root.postDelayed(tickEspera, 1000L)
        }
    }

    /**
     * Draws the remaining time as m:ss and keeps the cancel button disabled until it reaches zero.
     * For example, 90 s shows "1:30".
     */
    internal fun desenharEspera() {
        if (esperaFimMs <= 0) return
        // Clamped at 0, so a clock past the end shows the "time is up" state instead of negative
        // numbers.
        val seg = ((esperaFimMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
        mostrar(b.btnNaoCompareceu, true)
        if (seg > 0) {
            val m = seg / 60
            val s = "%02d".format(seg % 60)
            b.txtEspera.text = "⏱️ Esperando o passageiro: $m:$s\n" +
                "Depois de $esperaMin min, se ele não aparecer, você pode cancelar e ganha ${moeda(esperaTaxa)}."
            b.btnNaoCompareceu.isEnabled = false
            b.btnNaoCompareceu.text = "Aguarde $m:$s para cancelar"
        } else {
            b.txtEspera.text = "⏱️ O tempo de espera acabou."
            b.btnNaoCompareceu.isEnabled = true
            b.btnNaoCompareceu.text = "Passageiro não apareceu · cancelar e ganhar ${moeda(esperaTaxa)}"
        }
    }

    /**
     * Sends the arrival. On success it merges the returned "espera" into the current ride and
     * redraws the countdown.
     */
    private fun marcarChegada(id: Int) {
        chegadaMarcada = id   // marcado antes da chamada, para o GPS não repetir o pedido
        executar {
            val r = api("mot_cheguei", JSONObject().put("id", id))
            if (r.optBoolean("ok")) corridaAtual?.let { it.put("espera", r.optJSONObject("espera")); mostrarEspera(it) }
            else { chegadaMarcada = 0; msgErro(r.optString("msg")) }   // falhou: deixa tentar de novo
        }
    }

    /**
     * Asks for confirmation before cancelling for a no-show. The request itself runs in
     * cancelarNaoCompareceuEtapa.
     */
    private fun cancelarNaoCompareceu(id: Int) {
        MaterialAlertDialogBuilder(this)
            .setTitle("O passageiro não apareceu?")
            .setMessage("A corrida será cancelada e você ganha ${moeda(esperaTaxa)} no repasse de segunda-feira.")
            .setPositiveButton("Cancelar e ganhar ${moeda(esperaTaxa)}") { _, _ -> executar { cancelarNaoCompareceuEtapa(id) } }
            .setNegativeButton("Continuar esperando", null)
            .show()
    }

    // detecção automática da chegada ao ponto de partida / destino, a partir do GPS
    internal fun verificarChegadas(l: Location) {
        // Arrival checks from GPS. It marks the pickup arrival within 60 m of the origin and warns
        // within 100 m of the destination.
        val c = corridaAtual ?: return
        val id = c.optInt("id")
        val aqui = GeoPoint(l.latitude, l.longitude)
        val status = c.optString("status")
        if (status == "aceita") {
            val lat = num(c, "origem_lat") ?: return
            val lng = num(c, "origem_lng") ?: return
            val origem = GeoPoint(lat, lng)
            val espera = c.optJSONObject("espera")
            // && binds before ||, so any one of these stops it: arrival already recorded, already
            // sent for this id, a delivery, or farther than 60 m. For example, 45 m away with none
            // of the others sends it.
            if (espera != null && !espera.isNull("chegou_em") || chegadaMarcada == id
                || c.optString("servico") == "entregas" || !(aqui.distanceToAsDouble(origem) <= 60.0)) return
            marcarChegada(id)
            return
        }
        // The destination warning only fires once every stop is done, and only once per ride id.
        if (status == "em_andamento" && destinoAvisado != id && paradasFaltando(c).isEmpty()) {
            val lat = num(c, "destino_lat") ?: return
            val lng = num(c, "destino_lng") ?: return
            if (aqui.distanceToAsDouble(GeoPoint(lat, lng)) > 100.0) return
            destinoAvisado = id
            avisarChegadaDestino(c)
        }
    }

    /**
     * Plays a short vibration and the notification sound, speaks once, opens the curtain and shows
     * a non-cancelable dialog pinned above the map.
     */
    private fun avisarChegadaDestino(c: JSONObject) {
        val entrega = c.optString("servico") == "entregas"
        // som + vibração
        try {
            getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1))
            val som = RingtoneManager
                .getRingtone(this, RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            som?.play()
        } catch (_: Exception) {}
        Voz.falarUmaVez(this, "chegou:${c.optInt("id")}",
            "Chegamos ao destino.")

        // Closes an older arrival dialog, so only one is ever open.
        dialogoDestino?.dismiss()
        cortina.definir(true)
        val dialogo = MaterialAlertDialogBuilder(this)
            .setTitle("🏁 Você chegou ao destino")
            .setMessage(
                if (entrega) "Entregue o pacote e tire as fotos para encerrar a entrega."
                else texto(c, "destino_end").orEmpty() +
                        "\nQuando o passageiro descer, encerre a corrida.")
            .setPositiveButton(if (entrega) "📷 Fotografar e encerrar" else "Encerrar corrida") { _, _ ->
                // só age se ainda for a mesma corrida, em andamento
                if (corridaAtual?.optInt("id") == c.optInt("id") &&
                    corridaAtual?.optString("status") == "em_andamento") {
                    // Clicks btnAcao, so the action taken is whatever that button does at this
                    // moment: photos for a delivery, finishing for a passenger ride.
                    b.btnAcao.performClick()
                }
            }
            .setNegativeButton("Agora não", null)
            .setCancelable(false)
            .show()
        // Must run after show(), because only then does the dialog have a window to adjust.
        flutuarSobreMapa(dialogo)
        dialogoDestino = dialogo
    }

    /** Tira o escurecimento do alerta e o encosta no TOPO do mapa; toques fora
     *  do alerta passam para a tela de trás. */
    private fun flutuarSobreMapa(d: AlertDialog) {
        // Lifts the dim, lets touches outside reach the map, and places the dialog 8 dp below the
        // map's top edge. For example, a map top at 300 px, a visible frame top at 72 and density
        // 3 give y = 252.
        val w = d.window ?: return
        w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        w.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        val mapaLoc = IntArray(2)
        b.mapa.getLocationOnScreen(mapaLoc)
        val visivel = android.graphics.Rect()
        window.decorView.getWindowVisibleDisplayFrame(visivel)
        val p = w.attributes
        p.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // The map's screen position is measured against the visible frame, and negatives are
        // clamped to 0 before adding the 8 dp gap.
        p.y = maxOf(0, mapaLoc[1] - visivel.top) +
                (8 * resources.displayMetrics.density).toInt()
        w.attributes = p
    }

    /** Mostra/atualiza o card de navegação (tempo até o destino, ao vivo). */
    internal fun atualizarCardNav() {
        // The card shows only while navigating with a ride and a known time. It displays the
        // target, the time, the distance and the clock time of arrival.
        val seg = navSeg
        val ativo = navegando && corridaAtual != null && seg != null
        b.cardNav.mostrar(ativo)
        if (!ativo || seg == null) return
        b.txtNavAlvo.text = navAlvo
        b.txtNavTempo.text = Rotas.tempoLongo(seg)
        b.txtNavDist.text = if (navMetros > 0) Rotas.distancia(navMetros) else ""
        // The arrival clock is now plus the remaining seconds. For example, 600 s shows the time
        // ten minutes ahead.
        val hora = java.text.SimpleDateFormat("HH:mm", Locale("pt", "BR"))
            .format(java.util.Date(System.currentTimeMillis() + (seg * 1000).toLong()))
        b.txtNavChegada.text = "Chegada às $hora"
    }

    /**
     * Removes the route lines and ETA marker, resets the route cache and also clears corridaAtual,
     * so callers use this as the "no ride" reset.
     */
    private fun limparRotaMot() {
        linhasRota.forEach { b.mapa.overlays.remove(it) }
        linhasRota = emptyList()
        etaMarcador?.let { b.mapa.overlays.remove(it) }
        etaMarcador = null
        rotaChave = null; rotaDe = null; rotaEm = 0L
        corridaAtual = null
        navSeg = null
        atualizarCardNav()
        b.mapa.invalidate()
    }

    /** (Re)calcula a rota até o passageiro (aceita) ou até o destino
     *  final (demais status). Desenha no mapa + atualiza o card de navegação. */
    internal fun atualizarRotaMot(forcar: Boolean) {
        // Needs both a ride and a fix. Before pickup the target is the origin; after pickup it is
        // the pending stops and then the destination.
        val c = corridaAtual ?: return
        val meu = minhaPos ?: return
        val ori = GeoPoint(meu.latitude, meu.longitude)
        val status = c.optString("status")
        val indoBuscar = status == "aceita"

        // paradas que faltam + o destino final por último
        val alvos: List<GeoPoint> = if (indoBuscar) {
            // Missing coordinates fall back to 0.0.
            listOf(GeoPoint(num(c, "origem_lat") ?: 0.0, num(c, "origem_lng") ?: 0.0))
        } else paradasFaltando(c) +
                GeoPoint(num(c, "destino_lat") ?: 0.0, num(c, "destino_lng") ?: 0.0)

        val proximoAlvo = alvos.first()
        // The key joins id, status, route version and number of targets, for example
        // "42:em_andamento:3:2". Confirming a stop changes the count and so the key.
        val chave = "${c.optInt("id")}:$status:${c.optInt("rota_versao")}:${alvos.size}"
        // With no previous point, the distance counts as huge, so the first call always counts as
        // moved.
        val moveu = (rotaDe?.distanceToAsDouble(ori) ?: 1e9) > 30
        // Not forced and same key: it skips when the car moved 30 m or less, or when the last
        // request is under 8 s old. So at most one request every 8 s while driving.
        if (!forcar && rotaChave == chave &&
            (!moveu || System.currentTimeMillis() - rotaEm <= 8_000)) return
        // The cache is stored before the launch, so fixes arriving during the calculation do not
        // start more requests.
        rotaChave = chave; rotaEm = System.currentTimeMillis(); rotaDe = ori

        // calcula e desenha em segundo plano; a resposta é descartada se a rota pedida já mudou
        lifecycleScope.launch { desenharRotaMot(ori, alvos, chave, proximoAlvo, c, indoBuscar) }
    }

    // ========== status online/offline ==========

    /** Interruptor da tela: ao ligar com a NOTIFICAÇÃO desligada no Android,
     *  pede a permissão ANTES. */
    private fun alternarOnline(quer: Boolean) {
        // Turning off goes straight to the server. Turning on with API 33 or later and no
        // notification permission asks for it first.
        if (!quer) { mudarOnline(false); return }
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED) {
            pedirNotificacao.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        ficarOnline()
    }

    /** Fica online e pede a sobreposição a outros apps ou, se já permitida,
     *  a saída da economia de bateria. */
    private fun ficarOnline() {
        // Goes online, then shows at most one follow-up: the overlay prompt or, if overlay is
        // already allowed, the battery prompt.
        mudarOnline(true)
        if (!pedirSobreposicao()) sugerirBateria()
    }

    /** Sem a permissão "sobrepor a outros apps" o app não abre sozinho em
     *  segundo plano. Devolve true se mostrou o pedido. */
    private fun pedirSobreposicao(): Boolean {
        // Returns false when overlay is already allowed, which lets the battery suggestion run
        // instead.
        if (android.provider.Settings.canDrawOverlays(this)) return false
        MaterialAlertDialogBuilder(this)
            .setTitle("Abrir o app quando chegar corrida")
            .setMessage("Para o AppCorridas abrir sozinho com o boneco quando chegar uma corrida " +
                "(mesmo usando WhatsApp, mapa ou com a tela bloqueada), ative " +
                "\"Sobrepor a outros apps\" na tela que vai abrir.\n\n" +
                "Em celulares Xiaomi/Redmi/POCO, ative também em Permissões do app › " +
                "Outras permissões: \"Exibir janelas pop-up em segundo plano\" e " +
                "\"Mostrar na tela de bloqueio\".")
            .setPositiveButton("Permitir") { _, _ ->
                try {
                    startActivity(Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:$packageName")))
                } catch (_: Exception) {}
            }
            .setNegativeButton("Agora não", null)
            .show()
        return true
    }

    /** Orienta a tirar o app da economia de bateria. Pergunta só UMA vez. */
    private fun sugerirBateria() {
        // The flag is saved before the dialog shows, so this is asked once per install. It also
        // skips when battery optimization is already off.
        val prefs = getSharedPreferences("motorista", MODE_PRIVATE)
        val pm = getSystemService(android.os.PowerManager::class.java)
        if (prefs.getBoolean("perguntou_bateria", false) ||
            pm.isIgnoringBatteryOptimizations(packageName)) return
        prefs.edit().putBoolean("perguntou_bateria", true).apply()
        MaterialAlertDialogBuilder(this)
            .setTitle("Receber corridas com a tela desligada")
            .setMessage("Para o celular não fechar o app em segundo plano, tire o " +
                "AppCorridas da economia de bateria: na lista que vai abrir, escolha " +
                "\"Todos os apps\", toque em AppCorridas e marque \"Não otimizar\".")
            .setPositiveButton("Abrir configurações") { _, _ ->
                try {
                    startActivity(Intent(
                        android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                } catch (_: Exception) {}
            }
            .setNegativeButton("Agora não", null)
            .show()
    }

    /** Muda o status online no servidor e atualiza o switch. */
    private fun mudarOnline(quer: Boolean) {
        // The switch is disabled during the request, so repeated taps cannot send crossing
        // requests.
        b.swOnline.isEnabled = false
        executar {
            // The finally block re-enables the switch even if the call throws, but only while no
            // ride key is set.
            try {
                val resp = api("mot_online", JSONObject().put("online", quer))
                // Failure branches are checked in this order: documents, vehicle, face. Then
                // success, then any other failure, which puts the switch back to the last known
                // state.
                if (!resp.optBoolean("ok") && resp.optBoolean("docs")) {
                    // faltam documentos → tela de Documentação
                    startActivity(Intent(this, DocumentosActivity::class.java))
                } else if (!resp.optBoolean("ok") && resp.optBoolean("veiculo")) {
                    // falta veículo → direciona pra tela de veículos
                    b.swOnline.isChecked = online
                    msgErro(resp.optString("msg"))
                    startActivity(Intent(this, VeiculosActivity::class.java))
                } else if (!resp.optBoolean("ok") && resp.optBoolean("facial")) {
                    // falta o reconhecimento facial
                    b.swOnline.isChecked = online
                    irParaFacial(true)
                } else if (resp.optBoolean("ok")) {
                    val eraOnline = online
                    // The state comes from the server's answer, not from what was asked. The sound
                    // plays only when it really changed.
                    online = resp.optBoolean("online")
                    msgErro(null)
                    // som só quando o estado muda
                    if (online != eraOnline) {
                        if (online) Sons.online(this) else Sons.offline(this)
                    }
                    if (online) MotoristaService.iniciar(this)
                    else MotoristaService.parar(this)
                    // Drops the list signature so the next state redraws the list for the new
                    // online state.
                    chaveLista = null; atualizar()
                } else {
                    msgErro(resp.optString("msg"))
                    b.swOnline.isChecked = online
                }
            } finally {
                // o switch só fica liberado quando não há corrida
                b.swOnline.isEnabled = chaveCorrida == null
            }
        }
    }

    /**
     * One marker per key, created with its icon on first use and then only moved.
     */
    private fun pino(tipo: String, lat: Double, lng: Double) {
        val m = pinos.getOrPut(tipo) {
            val ic = when (tipo) {
                "o" -> Mapa.icone(this, cor(R.color.ok))
                "d" -> Mapa.icone(this, cor(R.color.asfalto), quadrado = true)
                else -> Mapa.icone(this, cor(R.color.faixa), 30, borda = cor(R.color.asfalto))
            }
            Mapa.pino(b.mapa, ic)
        }
        m.position = GeoPoint(lat, lng)
        b.mapa.invalidate()
    }

    /**
     * Removes and forgets the pin of that key; an absent key does nothing.
     */
    private fun tirar(tipo: String) {
        pinos.remove(tipo)?.let { b.mapa.overlays.remove(it); b.mapa.invalidate() }
    }

    /**
     * Main state pass. It updates the header, service, earnings, vehicle, work type and payout,
     * then handles chat, calls and rating, and finally renders either the ride or the order list.
     */
    suspend fun atualizar() {
        // A network failure skips this pass silently; cancellation is rethrown.
        val s = try { api("mot_estado") } catch (e: Exception) {
            if (e is CancellationException) throw e
            return
        }
        if (!s.optBoolean("ok")) {
            // "Cadastro em análise" não é um erro: o app não libera o toggle de
            // ficar online e avisa o motivo no lugar da lista de pedidos.
            val msg = s.optString("msg")
            // A message containing "análise" counts as a review hold, not an error. The switch is
            // locked and the list area explains it.
            if (msg.contains("análise")) {
                b.swOnline.isEnabled = false
                b.listaPedidos.removeAllViews()
                mostrar(b.vCorrida, false)
                vazio("Cadastro em análise",
                    "A administração está conferindo seus dados e o veículo. Assim que for aprovado, você poderá ficar online.")
            } else msgErro(msg)
            return
        }
        // The switch is locked while the state has a ride.
        val corridaAgora = s.optJSONObject("corrida")
        // Só quem tem corrida em andamento fica travado — o toggle volta a liberar
        // quando a corrida termina.
        b.swOnline.isEnabled = corridaAgora == null
        b.txtTrava.let { mostrar(it, corridaAgora != null) }
        // The online state and its texts come from every state.
        online = s.optBoolean("online")
        b.swOnline.isChecked = online
        b.txtStatus.text = if (online) "Online" else "Offline"
        b.txtStatus.setTextColor(cor(if (online) R.color.ok else R.color.asfalto))
        // A barra em cima do mapa mostra o estado de relance: em corrida, online ou offline.
        b.txtStatusTopo.text = when {
            corridaAgora != null -> "🚗 Em corrida"
            online -> "🔥 Online — recebendo pedidos"
            else -> "❄️ Offline — toque no gelo para ficar online"
        }
        b.txtStatusTopo.setTextColor(cor(if (online) R.color.ok else R.color.suave))

        // O rastreamento contínuo do motorista acompanha o seu estado online/offline.
        if (online && !MotoristaService.rodando) MotoristaService.iniciar(this)
        if (!online && MotoristaService.rodando) MotoristaService.parar(this)

        // Aviso deixado pelo serviço em segundo plano: mostrado UMA vez.
        MotoristaService.ultimoAviso?.let {
            // The service's last notice is shown once and then cleared.
            msgErro(it)
            MotoristaService.ultimoAviso = null
        }

        // Ganhos de hoje — quantidade de corridas e total recebido nelas.
        val hoje = s.optJSONObject("hoje")
        // "qtd" is read as text and parsed; anything unparsable counts as 0.
        val qtd = (hoje?.texto("qtd") ?: "0").toIntOrNull() ?: 0
        val total = hoje?.num("total") ?: 0.0
        b.txtGanhos.text = "Hoje: $qtd ${if (qtd == 1) "corrida" else "corridas"}, ${moeda(total)}"

        // Ícone do veículo na barra: moto ou carro; ao trocar de tipo, redesenha
        // o próprio carro no mapa.
        val v = s.optJSONObject("veiculo")
        val seta = "  ›"
        if (v != null) {
            val ehMoto = (v.optString("tipo") == "moto")
            // A change of vehicle type redraws the car icon at once.
            if (ehMoto != souMoto) { souMoto = ehMoto; desenharMeuCarro() }
            val txtVeiculo = b.txtVeiculo
            txtVeiculo.text =
                "${if (ehMoto) "🏍️" else "🚗"} ${v.texto("descricao") ?: ""}" + seta
            mostrar(txtVeiculo, true)
        }

        // Seletor do tipo de trabalho (passageiros, entregas ou ambos).
        val trabalhaCom = s.texto("trabalha_com")
        if (trabalhaCom != null) {
            // Sincroniza a escolha sem disparar o listener.
            mostrandoTrabalhar = true
            // Any value other than "entregas" or "ambos" selects passengers.
            val idRb = when (trabalhaCom) {
                "entregas" -> R.id.rbTrabEntregas
                "ambos" -> R.id.rbTrabAmbos
                else -> R.id.rbTrabPassageiros
            }
            b.grupoTrabalhar.check(idRb)
            // Cleared right after check, so later taps by the driver reach trocarTrabalho.
            mostrandoTrabalhar = false
            // Durante uma corrida a escolha fica travada.
            val emCorridaAgora = s.optJSONObject("corrida") != null
            b.grupoTrabalhar.let { mostrar(it, true) }
            b.txtTrabalharTitulo.let { mostrar(it, true) }
            // All work-type options are disabled while the state has a ride.
            for (ix in 0 until b.grupoTrabalhar.childCount)
                b.grupoTrabalhar.getChildAt(ix).isEnabled = !emCorridaAgora
        }

        // Mostra o que já entrou na conta a receber (aguardando o repasse de segunda),
        // ou a situação do Pix quando falta cadastrar a chave.
        if (s.has("a_receber")) {
            // The payout date is split on "-". Three parts [a, b, c] become "c/b"; any other shape
            // gives an empty date.
            val dRep = s.optString("proximo_pagamento").split("-")
                .let { if (it.size == 3) "${it[2]}/${it[1]}" else "" }
            // Positive means money to receive. Below −0.009 means the driver owes from cash rides.
            // Anything between counts as zero, so rounding noise shows no debt.
            val receber = s.optDouble("a_receber")
            val sufixo = if (!s.optBoolean("tem_pix")) " · cadastre seu Pix ›" else seta
            b.txtRepasse.text = when {
                receber > 0 -> "💰 A receber na segunda ($dRep): ${moeda(receber)}$sufixo"
                receber < -0.009 -> "💰 Saldo: − ${moeda(-receber)} (corridas em dinheiro)$sufixo"
                else -> "💰 Pagamento toda segunda-feira$sufixo"
            }
            // Green only when a Pix key exists and the balance is not negative; red otherwise.
            b.txtRepasse.setTextColor(cor(if (s.optBoolean("tem_pix") && receber > -0.009) R.color.ok else R.color.erro))
            mostrar(b.txtRepasse, true)
        }

        // Chat, call and rating read from this same response, before the ride itself is rendered.
        val corrida = s.optJSONObject("corrida")
        // Chat e ligação da corrida — ambos lêem do payload desta mesma resposta.
        corrida?.let { atualizarChatMot(it) }
        corrida?.optJSONObject("ligacao")?.let { l ->
            val id = l.optInt("id")
            // An incoming call opens only with a non-zero id, no active call, and an id not
            // handled yet. Storing the id first keeps it from opening twice.
            if (id != 0 && !Chamada.ativa && id != LigacaoActivity.ultimaRecebida) {
                LigacaoActivity.ultimaRecebida = id
                startActivity(LigacaoActivity.receber(this, id, l.optInt("corrida_id"), l.optString("de")))
            }
        }
        // The rating request is self-limiting through avaliacaoAberta, so it can be passed on
        // every state.
        s.optJSONObject("avaliar_passageiro")?.let { pedirAvaliacao(it) }
        // A chave (id:status) e a versão da rota dizem o que mudou na corrida.
        if (corrida != null) { val c = corrida
            // For example, "57:aceita" turning into "57:em_andamento" is a new key and a full
            // render.
            val chave = "${c.optInt("id")}:${c.optString("status")}"
            val versao = c.optInt("rota_versao")
            // Three cases: a new key renders everything, a new route version renders and warns,
            // and otherwise only the photo, stops and countdown refresh.
            if (chave != chaveCorrida) {
                // Corrida nova na tela, ou mudou de status.
                chaveCorrida = chave
                versaoRota = versao
                renderCorrida(c)
            } else if (versao != versaoRota) {
                // O trajeto mudou (parada nova, destino trocado…):
                // redesenha a rota/navegação e avisa o motorista.
                val anterior = corridaAtual
                versaoRota = versao
                // anterior was read before renderCorrida replaces corridaAtual, so oQueMudou can
                // compare the old ride with the new one.
                renderCorrida(c)
                // Na confirmação da própria parada o motorista já acabou de
                // adicioná-la — só o redesenho, sem o aviso por cima.
                if (!confirmandoParada) avisarAlteracao(oQueMudou(anterior, c))
            } else {
                // Mesma rota: atualiza a foto do passageiro, as paradas e a espera.
                if (c.optString("pas_foto_v") != fotoPassageiroV) {
                    // The photo is only fetched again when its version string changes.
                    fotoPassageiroV = c.optString("pas_foto_v")
                    Fotos.mostrar(this, b.imgPassageiro, c.optInt("passageiro_id"), fotoPassageiroV)
                }
                // Takes the fresh JSON without a full render, so markers and buttons stay as they
                // are.
                corridaAtual = c
                mostrarParadas(c)
                mostrarEspera(c)
            }
            // The box for an unpaid last ride is hidden while a ride is in progress.
            mostrar(b.boxPagUltima, false)
            val proxima = s.optJSONObject("proxima")
            // Called on every state with a ride, so mostrarProxima can notice the next ride
            // disappearing.
            mostrarProxima(proxima)                                                                                           // próxima em paralelo enquanto pilota
            // Offers are only made while no next ride is accepted.
            ofertarProxima(if (proxima == null) s.optJSONArray("disponiveis") else null)                   // sem próxima: oferta para compor a próxima
        } else {
            // Acabou a corrida — mostra como ela foi cobrada.
            mostrarPagamentoUltima(s.optJSONObject("ultima_paga_online"))
            // With no ride, there is no next ride or offer either.
            mostrarProxima(null)
            ofertarProxima(null)
            // Corrida que SUMIU do estado enquanto o motorista ainda estava parado
            // ("aceita", vindo da oferta) = o PASSAGEIRO cancelou.
            chaveCorrida?.let {
                // Only a ride that was still "aceita" counts as cancelled by the passenger. Any
                // other ending is forgotten silently.
                if (it.endsWith(":aceita")) avisarCancelamento(corridaAtual, false)
                // Forgetting clears the key, so the next ride with the same id renders fully.
                esquecerCorrida()
            }
            // Selfie obrigatória: com a verificação facial pendente e online, avisa
            // o motorista; senão, mostra a lista de pedidos.
            if (s.optBoolean("precisa_facial") && online) {
                // Face check pending while online replaces the list with the selfie call to
                // action.
                avisoFacial()
            } else {
                mostrar(b.btnFacial, false)
                // A missing "disponiveis" is treated as an empty list.
                renderLista(s.optJSONArray("disponiveis") ?: JSONArray())
            }
        }
    }

    /** Troca o tipo de servico que o motorista recebe: "entregas", "ambos" ou so passageiros. */
    private fun trocarTrabalho(servico: String) {
        // On failure it refreshes the state, which puts the radio back on the server's choice. On
        // success it confirms and rebuilds the list for the new type.
        executar {
            val r = api("mot_trabalhar", JSONObject().put("servico", servico))
            if (!r.optBoolean("ok")) {
                msgErro(r.optString("msg"))
                atualizar()
                return@executar
            }
            msgOk(
                when (servico) {
                    "entregas" -> "📦 Agora você recebe só pedidos de entrega."
                    "ambos" -> "Agora você recebe corridas de passageiro e entregas."
                    else -> "🧍 Agora você recebe só corridas de passageiro."
                }
            )
            chaveLista = null
            atualizar()
        }
    }

    /**
     * Clears any ride drawing, stops ringing and blinking, and shows the face notice. The "facial"
     * signature can never equal a real list key, so the list rebuilds later.
     */
    private fun avisoFacial() {
        if (corridaAtual != null) limparRotaMot()
        pararChamada(); pararPiscadas()
        b.listaPedidos.removeAllViews()
        mostrar(b.vCorrida, false)
        chaveLista = "facial"
        vazio(
            "📸 Confirme seu rosto",
            "Para continuar recebendo corridas, faça o reconhecimento facial. Leva poucos segundos."
        )
        mostrar(b.btnFacial, true)
        b.btnFacial.setOnClickListener { irParaFacial(false) }
    }

    /**
     * Shows the empty state with a title and subtitle. The search bar animates only when asked,
     * which here is only for "Aguardando pedidos".
     */
    private fun vazio(titulo: String, sub: String, animar: Boolean = false) {
        mostrar(b.vVazio, true)
        b.txtVazioTitulo.text = titulo
        b.txtVazioSub.text = sub
        animarBusca(animar)
    }

    /**
     * Stopping cancels and hides the bar. Starting shows it and builds the animator once.
     */
    private fun animarBusca(ligar: Boolean) {
        if (!ligar) {
            animBusca?.cancel()
            animBusca = null
            mostrar(b.trilhoBusca, false)
            return
        }
        mostrar(b.trilhoBusca, true)
        if (animBusca != null) return
        // Posted so both widths are measured. The check repeats because the bar may have been
        // stopped or hidden in between.
        b.trilhoBusca.post {
            if (animBusca != null || b.trilhoBusca.visibility != View.VISIBLE) return@post
            val largura = b.trilhoBusca.width
            val barra = b.barraBusca.width
            val de = 0f
            // The bar slides between 0 and the track width minus its own width. For example, 900
            // and 200 give 700 px; a wider bar gives 0 and does not move.
            val ate = (largura - barra).toFloat().coerceAtLeast(0f)
            animBusca = ObjectAnimator.ofFloat(b.barraBusca, View.TRANSLATION_X, de, ate).apply {
                duration = 1100
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }
    }

    // ---- chamada de corrida: toque + vibracao + corrida piscando ----

    private fun iniciarChamada(chave: String, abrirPainel: Boolean = true) {
        // The same key with a ringtone already playing is left alone. Any new key stops the old
        // call first.
        if (chave == chaveChamada && toque != null) return
        pararChamada()
        chaveChamada = chave
        // Offers pass false, so they ring without opening the panel.
        if (abrirPainel) cortina.abrir()
        // toca o som de chamada (toque do sistema) se o painel de chamada nao esta visivel
        if (b.chamada.visibility != View.VISIBLE) {
            try {
                // Uses the phone's ringtone, or the default notification sound if none is set.
                val uri =
                    RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE)
                        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                toque = MediaPlayer().apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    setDataSource(this@MotoristaActivity, uri)
                    isLooping = true
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                // If the player cannot be set up, there is no sound. Vibration still runs.
                toque = null
            }
        }
        // vibracao em padrao repetido ate pararChamada
        try {
            // Repeat index 0 loops the whole pattern until pararChamada cancels it.
            getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 500, 400, 500, 1200), 0)
            )
        } catch (_: Exception) { }
        // seguranca: encerra a chamada apos 45s
        b.root.postDelayed(fimChamada, 45000)
    }

    /**
     * Safe to call repeatedly. It cancels the 45 s timeout, releases the player even if stop
     * fails, and cancels any vibration.
     */
    private fun pararChamada() {
        b.root.removeCallbacks(fimChamada)
        toque?.let {
            try {
                it.stop()
            } catch (_: Exception) { }
            it.release()
        }
        toque = null
        try {
            getSystemService(Vibrator::class.java)?.cancel()
        } catch (_: Exception) { }
    }

    /**
     * Pulses the view's size and fade forever, reversing each 500 ms. It is kept in piscadas so
     * pararPiscadas can stop it.
     */
    private fun piscar(v: View) {
        ObjectAnimator.ofPropertyValuesHolder(
            v,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.07f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.07f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, .55f)
        ).apply { duration = 500; repeatCount = ObjectAnimator.INFINITE; repeatMode = ObjectAnimator.REVERSE; start() }
            .also { piscadas.add(it) }
    }

    private fun pararPiscadas() { piscadas.forEach { it.cancel() }; piscadas.clear() }

    /**
     * Shows the open orders. It rebuilds only when the online state or the set of order ids
     * changes, and then sets up the figure and the call.
     */
    private fun renderLista(arr: JSONArray) {
        if (corridaAtual != null) limparRotaMot()
        mostrar(b.vCorrida, false)
        // so recria a lista se mudou o conjunto de pedidos ou o estado online
        val ids = (0 until arr.length()).map { arr.getJSONObject(it).optInt("id") }
        // The key is the online state plus the ids in order. For example, "true:12,15" against
        // "true:12,15" skips the rebuild and so does not ring again.
        val chave = "$online:${ids.joinToString(",")}"
        if (chave == chaveLista) return
        chaveLista = chave
        pararPiscadas()
        b.listaPedidos.removeAllViews()
        // Offline or no orders also silences any call and hides the figure.
        if (!online || ids.isEmpty()) { pararChamada(); chaveChamada = null; esconderBoneco() }

        if (!online) {
            vazio("Você está offline", "Ligue a chave acima para receber pedidos de corrida em Osasco.")
            idsVistos = emptySet()
            return
        }
        if (ids.isEmpty()) {
            vazio("Aguardando pedidos", "Novos pedidos aparecem aqui automaticamente.", animar = true)
            idsVistos = emptySet()
            return
        }
        mostrar(b.vVazio, false)
        animarBusca(false)
        for (i in 0 until arr.length()) {
            val p = arr.getJSONObject(i)
            val row = ItemPedidoBinding.inflate(layoutInflater, b.listaPedidos, false)
            row.txtOrigem.text = texto(p, "origem_end")
            row.txtDestino.text = texto(p, "destino_end")
            val ateVoce = num(p, "ate_voce_km")
            val entrega = p.optString("servico") == "entregas"
            val nome = if (entrega) "entrega" else "viagem"
            val dist = num(p, "distancia_km")
            // Builds the info line. For example, 1.2 km to the passenger and a 5 km trip give the
            // distance to the passenger first, then "viagem de" the trip. Without the first
            // distance, the phrase is only capitalised.
            var info = "$nome de ${km(dist ?: 0.0)}"
            if (ateVoce != null) {
                val ate = if (entrega) "a retirada" else "o passageiro"
                info = "${km(ateVoce)} até $ate, $info"
            } else if (info.isNotEmpty()) {
                // sem distancia ate o motorista, a frase comeca pelo nome do servico
                info = info[0].toString().uppercase(Locale.ROOT) + info.substring(1)
            }
            // "qtd_paradas" is read as text and parsed; anything else counts as no stops.
            val paradas = texto(p, "qtd_paradas")?.toIntOrNull() ?: 0
            val pagamento = p.optString("forma_nome", "Dinheiro")
            val pago = p.optString("pagamento_status") == "aprovado"
            val badge = if (pago) " ✅ pago" else ""
            val paradasTxt = if (paradas > 0) " · $paradas ${if (paradas == 1) "parada" else "paradas"}" else ""
            row.txtInfo.text = (if (entrega) "📦 ENTREGA · $info" else info) + " · $pagamento$badge$paradasTxt"
            row.txtValor.text = moeda(ganho(p))
            // Each accept button carries its own order id and passes itself so it can be disabled.
            row.btnAceitar.setOnClickListener { aceitar(p.optInt("id"), row.btnAceitar) }
            b.listaPedidos.addView(row.root)
            piscar(row.btnAceitar)   // botao piscando pra atrair o motorista
        }
        // The figure shows first, so iniciarChamada sees the panel visible and does not start the
        // ringtone.
        mostrarBoneco(arr)
        // identifica a chamada (toque + vibracao + piscando) e abre o painel
        iniciarChamada(ids.joinToString(","))
        idsVistos = ids.toSet()
    }

    /**
     * Stops the call, disables the tapped button and sends the accept. The state is then fetched
     * again, which renders the ride or brings the list back.
     */
    private fun aceitar(id: Int, botao: View) {
        pararChamada()
        pararPiscadas()
        botao.isEnabled = false
        executar {
            val r = api("mot_aceitar", JSONObject().put("id", id))
            // Sem validação facial recente: manda para a tela de reconhecimento.
            if (!r.optBoolean("ok") && r.optBoolean("facial")) {
                // A missing face check sends the driver to the camera, without going online
                // afterwards.
                irParaFacial(false)
                return@executar
            }
            // Clears the error on success. "encadeada" means the ride was taken as the next one,
            // and the server's text explains it.
            msgErro(if (r.optBoolean("ok")) null else r.optString("msg"))
            if (r.optBoolean("encadeada")) msgOk("⏭️ " + r.optString("msg"))
            chaveLista = null
            atualizar()
        }
    }

    /**
     * Shows the accepted next ride. When it vanishes without becoming the current ride and without
     * the driver giving it up, the driver is told it was cancelled.
     */
    private fun mostrarProxima(p: JSONObject?) {
        val antes = proximaVista
        proximaVista = p
        // A próxima sumiu sem ter virado a corrida atual nem ter sido desistida: foi cancelada.
        if (p == null && antes != null) {
            // Compared with the current ride because a next ride that started is no longer shown
            // as next.
            val atual = corridaAtual
            if ((atual == null || antes.optInt("id") != atual.optInt("id"))
                && antes.optInt("id") != desistindoProxima
            ) {
                // For example, next ride 80 vanishing while the current ride is 75 and the driver
                // is not giving 80 up counts as a cancellation.
                avisarCancelamento(antes, true)
            }
        }
        if (p == null) { mostrar(b.boxProxima, false); return }
        val ent = p.optString("servico") == "entregas"
        b.txtProxima.text = "⏭️ Próxima ${if (ent) "entrega" else "corrida"} aceita · ${p.optString("pas_nome")}\n" +
                "${p.optString("origem_end")} → ${p.optString("destino_end")}\n" +
                "Seu ganho ${moeda(ganho(p))} · ${p.optString("forma_nome", "Dinheiro")}. " +
                "Começa sozinha quando você finalizar esta."
        // Records the id before the request, so its disappearance is not reported as a
        // cancellation.
        b.btnDesistirProxima.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("Desistir da próxima corrida?")
                .setMessage("Ela volta para a fila e outro motorista pode aceitar.")
                .setPositiveButton("Desistir") { _, _ ->
                    desistindoProxima = p.optInt("id")
                    executar { desistirDaProxima(p) }
                }
                .setNegativeButton("Voltar", null).show()
        }
        mostrar(b.boxProxima, true)
    }

    // Oferta da PRÓXIMA corrida em diálogo.

    private fun ofertarProxima(arr: JSONArray?) {
        // Pula corridas que o motorista já recusou.
        val o = arr?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            ?.firstOrNull { it.optInt("id") !in ofertasRecusadas }
        // Closes any offer when there is nothing to offer or the arrival dialog is open, so the
        // two dialogs never overlap.
        if (o == null || dialogoDestino?.isShowing == true) { fecharOferta(); return }
        val id = o.optInt("id")
        // The same offer already open is left alone, so its 30 s timer is not restarted.
        if (id == ofertaId && dialogoOferta?.isShowing == true) return
        fecharOferta()
        // Checked after closing the old offer and before inflating a new dialog.
        if (isFinishing || isDestroyed) return
        val v = layoutInflater.inflate(R.layout.dialogo_oferta_proxima, null)
        val ent = o.optString("servico") == "entregas"
        v.findViewById<TextView>(R.id.txtOfertaValor).text = moeda(ganho(o))
        val ateVoce = num(o, "ate_voce_km")
        val paradas = texto(o, "qtd_paradas")?.toIntOrNull() ?: 0
        v.findViewById<TextView>(R.id.txtOfertaInfo).text =
            (if (ent) "📦 Entrega · " else "") +
            (if (ateVoce != null) "${km(ateVoce)} até ${if (ent) "a retirada" else "o passageiro"} (contando o fim desta) · " else "") +
            "${if (ent) "entrega" else "viagem"} de ${km(num(o, "distancia_km") ?: 0.0)}" +
            " · ${o.optString("forma_nome", "Dinheiro")}" +
            (if (paradas > 0) " · $paradas ${if (paradas == 1) "parada" else "paradas"}" else "")
        v.findViewById<TextView>(R.id.txtOfertaOrigem).text = o.optString("origem_end")
        v.findViewById<TextView>(R.id.txtOfertaDestino).text = o.optString("destino_end")
        // Not cancelable, so only Aceitar, Recusar or the 30 s timer close it.
        val d = MaterialAlertDialogBuilder(this)
            .setView(v)
            .setCancelable(false)
            .create()
        v.findViewById<View>(R.id.btnOfertaAceitar).setOnClickListener {
            // The timer is removed before accepting, so it cannot close anything mid-accept.
            b.root.removeCallbacks(fimOferta)
            fecharOferta()
            aceitar(id, it)
        }
        v.findViewById<View>(R.id.btnOfertaRecusar).setOnClickListener { recusarOferta() }
        dialogoOferta = d
        ofertaId = id
        d.show()
        flutuarSobreMapa(d)
        // The "enc:" key marks the offer's own ring, so closing the offer only silences this call
        // and not a list call.
        iniciarChamada("enc:" + id, false)
        b.root.removeCallbacks(fimOferta)
        // Uses a single timer callback; removing it first means only one is ever pending.
        b.root.postDelayed(fimOferta, 30000)   // fecha sozinha se ninguém tocar
    }

    // Aviso de cancelamento: vibração + som + diálogo.
    // proxima=true quando quem foi cancelada é a próxima corrida já aceita.
    private fun avisarCancelamento(c: JSONObject?, proxima: Boolean) {
        // O próprio motorista está cancelando esta corrida: nada a avisar.
        if (!proxima && c != null && c.optInt("id") == cancelandoId) return
        // Clears the error line before the alert.
        msgErro(null)
        try {
            getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 300, 150, 300, 150, 300), -1))
            RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
        } catch (_: Exception) {}
        // Sound and vibration still play on a closing screen; only the dialog is skipped.
        if (isFinishing || isDestroyed) return
        val ent = c?.optString("servico") == "entregas"
        // Shows the first name only; the parentheses are dropped when it is blank.
        val primeiroNome = (c?.optString("pas_nome") ?: "").split(" ").firstOrNull() ?: ""
        val quem = if (ent) "O cliente" else "O passageiro"
        dialogoCancelou?.dismiss()
        val builder = MaterialAlertDialogBuilder(this)
            .setTitle(
                if (proxima) "❌ A próxima ${if (ent) "entrega" else "corrida"} foi cancelada"
                else "❌ " + (if (ent) "Entrega cancelada" else "Corrida cancelada")
            )
        // Adds the pickup address only when it is not blank.
        val embarque = c?.optString("origem_end")?.takeIf { it.isNotBlank() }?.let { "\n\nEmbarque: $it" } ?: ""
        dialogoCancelou = builder.setMessage(
            quem + (if (primeiroNome.isNotBlank()) " ($primeiroNome)" else "") + " cancelou" +
                (if (proxima) " a próxima corrida" else "") + "." + embarque +
                (if (proxima) "\n\nSiga normalmente com a corrida atual."
                else "\n\nVocê continua online e já pode receber novos pedidos.")
        ).setPositiveButton("Entendi", null).show()
    }

    /**
     * The refused id stays out of future offers for as long as this screen lives.
     */
    private fun recusarOferta() {
        // Deixa a corrida de lado para este motorista.
        if (ofertaId != 0) ofertasRecusadas.add(ofertaId)
        fecharOferta()
    }

    /**
     * Clears the stored dialog and id before dismissing, so its callbacks cannot find it as still
     * open. Dismiss errors are ignored.
     */
    private fun fecharOferta() {
        b.root.removeCallbacks(fimOferta)
        val d = dialogoOferta
        dialogoOferta = null
        // Só derruba a chamada se for a da oferta vigente.
        if (ofertaId != 0 && chaveChamada == "enc:$ofertaId") { pararChamada(); chaveChamada = null }
        // Reset after the ring check, which needs the old id.
        ofertaId = 0
        try { if (d != null && d.isShowing) d.dismiss() } catch (_: Exception) {}
    }

    // Há corrida nova: mostra o boneco com a primeira ainda não dispensada.
    private fun mostrarBoneco(arr: JSONArray) {
        // Closes any open tutorial, then shows the first order not dismissed, for at most 45 s.
        Tutorial.fechar()   // fecha qualquer explicação aberta
        val o = (0 until arr.length()).map { arr.getJSONObject(it) }
            .firstOrNull { it.optInt("id") !in dispensados }
        if (o == null) { esconderBoneco(); return }
        val id = o.optInt("id")
        // The same order already on screen is not shown again.
        if (id == bonecoId && b.chamada.visibility == View.VISIBLE) return
        bonecoId = id
        mostrar(b.chamada, true)
        // Accepting hides the figure and passes its video area as the view to disable. Dismissing
        // remembers the id here and in the service, hides the figure and stops the ring.
        boneco?.mostrar(o, { esconderBoneco(); aceitar(id, b.cartaoBoneco.areaVideo) }, {
            dispensados.add(id)
            MotoristaService.dispensar(id)
            esconderBoneco(); pararChamada()
        })
        // Esconde o boneco sozinho depois de 45 s.
        b.root.removeCallbacks(esconderBonecoDepois)
        b.root.postDelayed(esconderBonecoDepois, 45_000)
    }

    /**
     * boneco.parar runs only when the panel was visible.
     */
    private fun esconderBoneco() {
        b.root.removeCallbacks(esconderBonecoDepois)
        if (b.chamada.visibility == View.VISIBLE) boneco?.parar()
        mostrar(b.chamada, false)
        bonecoId = 0
    }

    /**
     * Disables the action button during the request; acaoCorridaEtapa does the work.
     */
    internal fun acaoCorrida(id: Int, buscando: Boolean, entrega: Boolean, ignorarParadas: Boolean = false) {
        b.btnAcao.isEnabled = false
        executar { acaoCorridaEtapa(id, buscando, ignorarParadas, entrega) }
    }

    /**
     * Switches the screen to the ride. It clears the list, figure and ringing, places pins, frames
     * the map, forces a route, and fills passenger, payment and buttons for the current phase.
     */
    private fun renderCorrida(c: JSONObject) {
        esconderBoneco()
        cortina.abrir()
        corridaAtual = c
        pararChamada()
        pararPiscadas()
        mostrar(b.vVazio, false)
        animarBusca(false)
        // Clearing the list signature makes the list rebuild after the ride ends.
        b.listaPedidos.removeAllViews(); chaveLista = null
        mostrar(b.vCorrida, true)
        // só limpa a mensagem depois do prazo de segurarMsgAte
        if (System.currentTimeMillis() > segurarMsgAte) msgOk(null)
        // tutorial só se a corrida ainda estiver na tela
        b.root.postDelayed({ corridaAtual?.let { if (b.vCorrida.isShown) tutorialCorrida(false) } }, 1200)

        // Missing coordinates become 0.0, so the pins still get a position.
        val id = c.optInt("id")
        val status = c.optString("status")
        val oLat = c.num("origem_lat") ?: 0.0
        val oLng = c.num("origem_lng") ?: 0.0
        val dLat = c.num("destino_lat") ?: 0.0
        val dLng = c.num("destino_lng") ?: 0.0

        // os dois pontos da viagem e a posição do motorista
        pino("o", oLat, oLng)
        pino("d", dLat, dLng)
        val pts = mutableListOf(GeoPoint(oLat, oLng), GeoPoint(dLat, dLng))
        minhaPos?.let { pts.add(GeoPoint(it.latitude, it.longitude)) }
        // só enquadra se o motorista não está navegando
        if (!navegando) Mapa.enquadrar(b.mapa, pts, Mapa.fracPainel(b.mapa, b.painel))
        // Placeholder text until the route drawing replaces it.
        mensagem(b.txtEtaMot, "Calculando o trajeto…")
        // Forced, because a new key or route version must not wait for the 30 m / 8 s rule.
        atualizarRotaMot(true)

        val entrega = c.optString("servico") == "entregas"

        // passageiro
        b.txtPasNome.text = c.texto("pas_nome")
        b.txtPasRotulo.text = if (entrega) "Cliente da entrega. Fale com ele pela conversa do app"
            else "Passageiro. Confira o rosto na porta do carro"
        fotoPassageiroV = c.optString("pas_foto_v")
        // The photo version is stored so later states only fetch it again when it changes.
        Fotos.mostrar(this, b.imgPassageiro, c.optInt("passageiro_id"), fotoPassageiroV)
        val pasNome = c.texto("pas_nome")?.trim()?.split(" ")?.firstOrNull()
        b.btnWhatsPas.setOnClickListener { startActivity(ChatActivity.abrir(this, c.optInt("id"), pasNome)) }
        // The call button shows only when the ride has "ligacao_ativa".
        mostrar(b.btnLigarPas, c.optBoolean("ligacao_ativa"))
        b.btnLigarPas.setOnClickListener { startActivity(LigacaoActivity.ligar(this, c.optInt("id"), pasNome)) }
        // percurso
        b.txtOrigemC.text = c.texto("origem_end")
        b.txtDestinoC.text = c.texto("destino_end")
        b.txtValorC.text = moeda(ganho(c))
        mostrarParadas(c)
        mostrarEspera(c)
        // pagamento: o motorista já precisa saber se vai pedir o valor ou se o app já recebeu
        val pagoApp = c.optString("forma_pagamento") in listOf("pix", "cartao", "bem")
        // Pix, card and "bem" are paid in the app. Anything else tells the driver to collect
        // "valor_estimado", with 0.0 when it is missing.
        b.txtPagamentoMot.text = "Pagamento: ${c.optString("forma_nome", "Dinheiro")}" +
            if (pagoApp) " ✅ já pago pelo app" else " · receba ${moeda(c.num("valor_estimado") ?: 0.0)} do passageiro"

        // a caminho do embarque
        val buscando = status == "aceita"

        // lê a corrida atual: o status pode ter mudado depois deste render
        b.btnMaps.setOnClickListener(AbrirNavegacao(this, c, oLat, oLng, dLat, dLng))
        // o Waze leva a um ponto só: a próxima parada que falta, ou o destino
        b.btnWaze.setOnClickListener(AbrirNavegacao(this, c, oLat, oLng, dLat, dLng))

        // botão muda conforme a fase
        if (entrega) {
            // entrega: a ação abre as fotos
            b.txtTituloCorrida.text = if (buscando) "📦 Retirar a entrega" else "📦 Levando a entrega"
            // For deliveries the action opens the photo screen: pickup photos before the trip,
            // delivery photos to finish.
            b.btnAcao.text = if (buscando) "📷 Cheguei: fotografar e iniciar"
                else "📷 Entreguei: fotografar e encerrar"
        } else {
            b.txtTituloCorrida.text = if (buscando) "Buscar passageiro" else "Em viagem"
            b.btnAcao.text = if (buscando) "Iniciar corrida" else "Finalizar corrida"
        }
        // Re-enabled on each render, undoing the disable made by acaoCorrida.
        b.btnAcao.isEnabled = true
        // desistir sempre existe; o texto muda conforme a fase e o serviço
        mostrar(b.btnDesistir, true)
        // Before pickup it means giving up. After pickup it means cancelling a delivery or ending
        // a passenger ride early.
        b.btnDesistir.text = when {
            buscando && entrega -> "Desistir desta entrega"
            buscando            -> "Desistir desta corrida"
            entrega             -> "Cancelar entrega"
            else                -> "Encerrar corrida aqui"
        }
        // A delivery asks for the photos of the current phase; a passenger ride goes straight to
        // acaoCorrida.
        b.btnAcao.setOnClickListener {
            if (entrega) pedirFotos(c, if (buscando) "coleta" else "entrega")
            else acaoCorrida(id, buscando, false)
        }
        // A passenger ride in progress uses encerrarAqui. Every other case asks its own
        // confirmation and sends encerrarAquiRequest.
        b.btnDesistir.setOnClickListener {
            if (entrega || buscando) {
                val titulo = when {
                    buscando && entrega -> "Desistir desta entrega?"
                    buscando -> "Desistir desta corrida?"
                    entrega -> "Cancelar esta entrega em andamento?"
                    else -> "Cancelar esta corrida em andamento?"
                }
                MaterialAlertDialogBuilder(this)
                    .setTitle(titulo)
                    .setMessage(if (buscando) "Ela volta para a fila e outro motorista pode aceitar."
                        else "Ela fica registrada como cancelada.")
                    .setPositiveButton(if (buscando) "Desistir" else "Cancelar corrida") { _, _ ->
                        executar { encerrarAquiRequest(id) }
                    }
                    .setNegativeButton("Continuar", null).show()
            } else encerrarAqui(id)
        }
    }

    /** Paradas ainda não feitas, na ordem da lista. */
    internal fun paradasFaltando(c: JSONObject): List<GeoPoint> {
        // Keeps the list order. Stops without "lat" or "lng" get NaN from optDouble.
        val arr = c.optJSONArray("paradas") ?: return emptyList()
        return (0 until arr.length()).map { arr.getJSONObject(it) }
            .filter { !it.optBoolean("feita") }
            .map { GeoPoint(it.optDouble("lat"), it.optDouble("lng")) }
    }

    /** Mostra as paradas da corrida no card e os pinos delas no mapa. */
    internal fun mostrarParadas(c: JSONObject) {
        // Refreshes the stop box first. The remove-a-stop button shows only with pending stops in
        // an active status, and the text lists every stop.
        val paradas = c.optJSONArray("paradas") ?: JSONArray()
        atualizarCaixaParada()
        val pendentes = (0 until paradas.length()).map { paradas.getJSONObject(it) }
            .filter { !it.optBoolean("feita") }
        // O motorista pode tirar a parada que o passageiro cancelou.
        b.btnTirarParadaMot.mostrar(
            pendentes.isNotEmpty() && c.optString("status") in listOf("aceita", "em_andamento"),
        )
        b.btnTirarParadaMot.setOnClickListener {
            // One pending stop goes straight to confirmation; several are chosen from a list of
            // addresses.
            if (pendentes.size == 1) pularParada(c.optInt("id"), pendentes[0])
            else MaterialAlertDialogBuilder(this)
                .setTitle("Qual parada o passageiro cancelou?")
                .setItems(pendentes.map { it.optString("end") }.toTypedArray()) { _, i ->
                    pularParada(c.optInt("id"), pendentes[i])
                }
                .setNegativeButton("Voltar", null).show()
        }
        // The first three stops get numbered circles; any later stop gets a bullet.
        val simbolos = listOf("①", "②", "③")
        b.txtParadasMot.mensagem((0 until paradas.length())
            .joinToString("\n") { "   ${simbolos.getOrElse(it) { "•" }}  ${paradas.getJSONObject(it).optString("end")}" }
            .ifBlank { null })
        // Pins exist only for the first three stops, "p0" to "p2". Extra keys left from a longer
        // list are removed.
        for (i in 0 until 3) {
            if (i < paradas.length()) {
                val p = paradas.getJSONObject(i)
                pino("p$i", p.optDouble("lat"), p.optDouble("lng"))
            } else tirar("p$i")
        }
    }

    /** A corrida saiu da tela: esquece a chave, a corrida anotada no serviço e os pinos. */
    internal fun esquecerCorrida() {
        // Clears the ride key here and in the service, then removes the pins and the stop notice.
        chaveCorrida = null; MotoristaService.esquecerCorrida()
        limparPinosCorrida()
    }

    /** Tira os pinos de partida, destino e paradas e esconde o aviso de parada. */
    private fun limparPinosCorrida() {
        // These keys are the only ones pino creates for a ride.
        for (chave in listOf("o", "d", "p0", "p1", "p2")) tirar(chave)
        b.txtParadasMot.mensagem(null)
        b.boxParada.mostrar(false)
        fecharPopupParada()
    }

    /** A parada que o motorista tem que confirmar agora (a primeira que falta). */
    private fun proximaParada(c: JSONObject): JSONObject? {
        // The first stop not yet done, in list order; null when all are done or there are none.
        val paradas = c.optJSONArray("paradas") ?: return null
        val pendentes = (0 until paradas.length()).map { paradas.getJSONObject(it) }
        return pendentes.firstOrNull { !it.optBoolean("feita") }
    }

    /** Mostra o card de "você chegou na parada" quando o motorista entra no raio. */
    private fun atualizarCaixaParada() {
        // Shows the stop prompt only while in progress, with a pending stop, a fix, and within
        // raioParada of that stop. Any failed condition hides both the box and the pop-up.
        val c = corridaAtual
        val parada = c?.takeIf { it.optString("status") == "em_andamento" }
            ?.let { proximaParada(it) }
        val pos = minhaPos
        if (c == null || parada == null || pos == null) {
            b.boxParada.mostrar(false)
            fecharPopupParada()
            return
        }
        val dist = GeoPoint(pos.latitude, pos.longitude).distanceToAsDouble(
            GeoPoint(parada.optDouble("lat"), parada.optDouble("lng")),
        )
        if (dist > raioParada(pos)) {
            b.boxParada.mostrar(false)
            fecharPopupParada()
            return
        }
        val entrega = c.optString("servico") == "entregas"
        b.txtAvisoParada.text = "📍 Você chegou na parada: ${parada.optString("end")}"
        b.btnConfirmarParada.text = "✅ Confirmar parada"

        // Disabled while a confirm or skip is in flight.
        b.btnConfirmarParada.isEnabled = !confirmandoParada
        b.btnConfirmarParada.setOnClickListener {
            confirmarParada(c.optInt("id"), parada.optInt("id"), entrega)
        }

        // A stop the driver closed shows the inline box. Otherwise the pop-up is shown and the box
        // stays hidden.
        if (paradaFechada == parada.optInt("id")) {
            fecharPopupParada()
            if (b.boxParada.visibility != View.VISIBLE) b.boxParada.mostrar(true)
        } else {
            b.boxParada.mostrar(false)
            mostrarPopupParada(c, parada, entrega)
        }
        // Vibrates and sounds once per stop id, not on every fix inside the radius.
        if (paradaAvisada != parada.optInt("id")) {
            paradaAvisada = parada.optInt("id")
            try {
                getSystemService(Vibrator::class.java)?.vibrate(
                    VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1),
                )
                RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
            } catch (_: Exception) { }
        }
    }

    /**
     * Opens the stop dialog, or only refreshes its button when the same stop's dialog is already
     * open.
     */
    private fun mostrarPopupParada(c: JSONObject, p: JSONObject, entrega: Boolean) {
        if (isFinishing || isDestroyed) return
        val idParada = p.optInt("id")
        popupParada?.takeIf { it.isShowing }?.let {
            if (popupParadaId == idParada) {
                // Refreshes the confirm button so it follows confirmandoParada while the dialog is
                // open.
                it.findViewById<View?>(R.id.btnConfirmarParadaPop)?.isEnabled = !confirmandoParada
                return
            }
        }

        fecharPopupParada()
        val view = layoutInflater.inflate(R.layout.dialogo_parada, null)
        view.findViewById<TextView>(R.id.txtEndParadaPop).text = p.optString("end")
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(view)
            .setCancelable(true)
            .create()
        val btnConfirmar = view.findViewById<View>(R.id.btnConfirmarParadaPop)
        btnConfirmar.isEnabled = !confirmandoParada
        btnConfirmar.setOnClickListener {
            // Disabled at once, so a second tap cannot send again before confirmandoParada is
            // checked.
            btnConfirmar.isEnabled = false
            confirmarParada(c.optInt("id"), idParada, entrega)
        }
        view.findViewById<View>(R.id.btnFecharParadaPop).setOnClickListener {
            paradaFechada = idParada
            dialog.cancel()
        }
        // Any cancel, including back or the close button, remembers the stop and re-runs the
        // check, which then shows the inline box.
        dialog.setOnCancelListener {
            paradaFechada = idParada
            atualizarCaixaParada()
        }
        // Clears the field only if it still holds this dialog, so a newer pop-up is kept.
        dialog.setOnDismissListener {
            if (popupParada === dialog) popupParada = null
        }
        popupParada = dialog
        popupParadaId = idParada
        dialog.show()
    }

    /**
     * Clears the field before dismissing, so the dismiss listener finds nothing to clear. Dismiss
     * errors are ignored.
     */
    internal fun fecharPopupParada() {
        val dialog = popupParada ?: return
        popupParada = null
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (_: Exception) { }
    }

    /**
     * Closes the dialogs this screen owns and stops the light blink before the map goes away.
     */
    override fun onDestroy() {
        dialogoCancelou?.dismiss()
        dialogoAlteracao?.dismiss()
        fecharPopupParada()
        fecharOferta()
        b.root.removeCallbacks(piscaLanterna)
        // The drag action holds this screen and so the map that keys it; an empty one lets both go.
        Mapa.aoArrastar(b.mapa) {}
        super.onDestroy()
    }

    /**
     * Confirms, then skips the stop through PularParada. The shared flag blocks a second confirm
     * or skip, and PularParada resets it.
     */
    private fun pularParada(id: Int, p: JSONObject) {
        MaterialAlertDialogBuilder(this)
            .setTitle("Cancelar esta parada?")
            .setMessage("${p.optString("end")}\n\nFaça isso só se o passageiro pediu. O valor da corrida e o seu ganho são recalculados sem ela.")
            .setPositiveButton("Cancelar parada") { _, _ ->
                if (confirmandoParada) return@setPositiveButton
                confirmandoParada = true
                executar(PularParada(this, id, p))
            }
            .setNegativeButton("Voltar", null).show()
    }

    /** Confirma a parada em segundo plano. */
    private fun confirmarParada(corridaId: Int, paradaId: Int, entrega: Boolean) {
        // Returns early while another stop action is in flight. ConfirmarParada runs the request.
        if (confirmandoParada) return
        confirmandoParada = true
        b.btnConfirmarParada.isEnabled = false
        executar(ConfirmarParada(corridaId, paradaId, this))
    }

    /** Descreve o que mudou no trajeto, usado no aviso ao motorista. */
    private fun oQueMudou(a: JSONObject?, c: JSONObject): String =
        AlteracaoTrajeto.descrever(a, c) ?: "📍 O passageiro alterou o trajeto."

    /**
     * Avisa o motorista de que o trajeto mudou: mensagem, vibração, som e um
     * diálogo com o que mudou e o ganho novo.
     */
    private fun avisarAlteracao(oque: String) {
        // The new earnings come from the already updated corridaAtual. They are shown in the
        // message line and in a dialog that replaces an older change notice.
        val ganhoNovo = corridaAtual?.let { ganho(it) } ?: 0.0
        val linhaGanho = "Seu ganho agora: ${moeda(ganhoNovo)}"
        msgOk("$oque $linhaGanho")
        try {
            getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 300, 200, 300), -1),
            )
            RingtoneManager.getRingtone(
                this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
            )?.play()
        } catch (_: Exception) { }

        // O diálogo só abre se a tela ainda existe.
        if (isFinishing || isDestroyed) return
        dialogoAlteracao?.dismiss()
        val view = layoutInflater.inflate(R.layout.overlay_aviso, null)
        view.findViewById<TextView>(R.id.txtAvisoTitulo).text = AlteracaoTrajeto.titulo(oque)
        view.findViewById<TextView>(R.id.txtAvisoTexto).text = "$oque\n\n$linhaGanho"
        val dialog = MaterialAlertDialogBuilder(this).setView(view).create()
        // O botão principal fecha o aviso e abre a cortina com o mapa.
        (view.findViewById<View>(R.id.btnAvisoAbrir) as? Button)?.text = "Ver no mapa"
        // "Ver no mapa" closes the notice and calls cortina.definir(true).
        view.findViewById<View>(R.id.btnAvisoAbrir).setOnClickListener {
            dialog.dismiss()
            cortina.definir(true)
        }
        view.findViewById<View>(R.id.btnAvisoOk).setOnClickListener { dialog.dismiss() }
        dialogoAlteracao = dialog
        dialog.show()
    }

    /** Texto consistente com a forma paga na corrida. */
    fun msgRecebimento(
        valor: Double, forma: String, formaNome: String, entrega: Boolean,
        aPagar: Double, parte: Double, pct: Double
    ): String {
        // Builds the payment line. When "parte" is positive, the driver's share is shown, with the
        // percent only when it is between 0.01 and 99.99. For example, 80.0 shows "(80%)", 79.9
        // shows "(79%)", and 100 shows no percent.
        val de = if (entrega) "do cliente" else "do passageiro"
        val suaParte = if (parte > 0)
            "sua parte de ${moeda(parte)}" + (if (pct in 0.01..99.99) " (${pct.toInt()}%)" else "")
        else moeda(valor)
        // The app-paid forms share one text, with any difference above 0.009 still owed by the
        // passenger. Cash tells how much to collect. For example, 30.00 with a share of 24.00 says
        // 6.00 is taken from the payout.
        return when (forma) {
            "pix", "cartao" -> {
                val nome = formaNome.ifBlank { nomeForma(forma) }
                val diff = if (aPagar > 0.009)
                    " O passageiro paga a diferença de ${moeda(aPagar)} pelo app." else ""
                "Já pago pelo app ($nome): $suaParte entra no seu repasse de segunda-feira.$diff"
            }
            "bem" -> {
                val nome = formaNome.ifBlank { nomeForma(forma) }
                val diff = if (aPagar > 0.009)
                    " O passageiro paga a diferença de ${moeda(aPagar)} pelo app." else ""
                "Já pago pelo app ($nome): $suaParte entra no seu repasse de segunda-feira.$diff"
            }
            else -> "Receba ${moeda(valor)} $de em dinheiro." +
                (if (parte > 0 && parte < valor - 0.009)
                    " Sua parte: ${moeda(parte)}. Os ${moeda(valor - parte)} da plataforma serão descontados do seu repasse de segunda-feira."
                else "")
        }
    }

    /** Encerra a corrida no ponto atual; o valor é recalculado pelo trajeto feito até agora. */
    private fun encerrarAqui(corridaId: Int) {
        // Asks before ending the ride early; encerrarAquiRequest sends it.
        MaterialAlertDialogBuilder(this)
            .setTitle("Encerrar a corrida aqui?")
            .setMessage("Use quando o passageiro precisar descer antes do destino. O valor será recalculado pelo trajeto feito até agora (origem, paradas já feitas e este ponto).")
            .setPositiveButton("Encerrar aqui") { _, _ ->
                executar { encerrarAquiRequest(corridaId) }
            }
            .setNegativeButton("Continuar", null)
            .show()
    }

    /**
     * Display names for payment forms; any unknown code reads as cash.
     */
    fun nomeForma(f: String) = when (f) {
        "pix" -> "Pix"
        "cartao" -> "cartão"
        "bem" -> "Cartão BEM"
        else -> "dinheiro"
    }

    // Caixa de cobrança da última corrida: aparece enquanto o passageiro não pagou a diferença pelo app
    private fun mostrarPagamentoUltima(u: JSONObject?) {
        // Shows the box only while the last ride's payment is neither approved nor received. It
        // announces an approved payment once per ride id.
        val status = u?.texto("pagamento_status")
        if (u == null || status == null) { b.boxPagUltima.mostrar(false); return }
        val id = u.optInt("id")
        // The "recebi" button asks for confirmation before marcarPagamentoRecebido is sent.
        if (status != "aprovado" && status != "recebido") {
            b.boxPagUltima.mostrar(true)
            b.txtPagUltima.text =
                "⏳ Corrida #$id (${moeda(u.ganho())}): a corrida ficou mais cara e o passageiro ainda não pagou a diferença pelo app (${u.optString("forma_nome")})."
            b.btnRecebi.setOnClickListener {
                MaterialAlertDialogBuilder(this)
                    .setTitle("Recebeu de outro jeito?")
                    .setMessage("Confirme só se o passageiro já te pagou (dinheiro, Pix direto etc.). A cobrança pelo app será cancelada.")
                    .setPositiveButton("Sim, recebi") { _, _ -> executar { marcarPagamentoRecebido(id) } }
                    .setNegativeButton("Voltar", null)
                    .show()
            }
        } else b.boxPagUltima.mostrar(false)
        // Announced only for "aprovado", and only once per id; "recebido" stays silent.
        if (id != ultimoPagAvisado && status == "aprovado") {
            ultimoPagAvisado = id
            msgOk("✅ Pagamento (${u.optString("forma_nome")}) confirmado. Sua parte: ${moeda(u.ganho())}.")
        }
    }
}
/** Redesenha a contagem de espera a cada segundo enquanto ela corre. */
class TickEspera(private val act: MotoristaActivity) : Runnable {
    /**
     * Redraws, then reschedules 1 s later while an end time is set. mostrarEspera setting it to 0
     * ends the chain.
     */
    override fun run() {
        act.desenharEspera()
        if (act.esperaFimMs > 0L) act.b.root.postDelayed(this, 1000L)
    }
}

/** Confirma a parada no servidor (bloco entregue a executar). */
class ConfirmarParada(private val corridaId: Int, private val paradaId: Int, private val act: MotoristaActivity) : suspend () -> Unit {
    /**
     * Lets executar run the confirm request as a plain suspend block.
     */
    override suspend fun invoke() = act.confirmarParadaRequest(corridaId, paradaId)
}

/** Tira do trajeto a parada que o passageiro cancelou (bloco entregue a executar). */
class PularParada(private val act: MotoristaActivity, private val corridaId: Int, private val parada: JSONObject) : suspend () -> Unit {
    /**
     * The flag is reset in finally, so it is cleared even if the call throws. Then it merges the
     * returned stops, redraws them and forces a route.
     */
    override suspend fun invoke() {
        with(act) {
            val r = try {
                api("mot_pular_parada", JSONObject().put("id", corridaId).put("parada", parada.optInt("id")))
            } finally { confirmandoParada = false }
            if (!r.optBoolean("ok")) return msgErro(r.optString("msg"))
            // O próximo estado redesenha a corrida (valor novo e o que receber) como corrida nova na
            // tela, sem avisar a mudança feita aqui mesmo.
            chaveCorrida = null
            // Replaces the ride's stops with the server's list before redrawing, so the removed
            // stop goes away at once.
            corridaAtual?.let { c -> r.optJSONArray("paradas")?.let { c.put("paradas", it) }; mostrarParadas(c) }
            msgOk("✕ Parada cancelada: ${parada.optString("end")}")
            // Forced, because the removed stop changes the target list and so the key.
            atualizarRotaMot(true)
        }
    }
}

/** Envia a nota dada ao passageiro (0 = pulou). */
private suspend fun pedirAvaliacaoEnviar(act: MotoristaActivity, corridaId: Int, nota: Int, nome: String) {
    // A skip (nota 0) that succeeds shows nothing; any failure shows the server's message.
    val r = act.api("mot_avaliar", JSONObject().put("id", corridaId).put("nota", nota))
    if (!r.optBoolean("ok")) act.msgErro(r.optString("msg"))
    else if (nota > 0) act.msgOk("⭐ Obrigado! Sua nota para $nome foi enviada.")
}

/** Botões Maps e Waze da corrida [c], com a partida e o destino lidos no render. */
fun acaoClique(act: MotoristaActivity, c: JSONObject, oLat: Double, oLng: Double, dLat: Double, dLng: Double, v: View) = with(act) {
    // Uses the current ride when there is one, so a tap after a status change follows the new
    // phase. Otherwise it uses the ride captured at render.
    val atual = corridaAtual ?: c
    // Waze gets one point: the origin before pickup, then the first pending stop, then the
    // destination.
    if (v.id == R.id.btnWaze) {
        val t = if (atual.optString("status") == "aceita") GeoPoint(oLat, oLng)
            else paradasFaltando(atual).firstOrNull() ?: GeoPoint(atual.num("destino_lat") ?: dLat, atual.num("destino_lng") ?: dLng)
        abrirLink(this, "https://waze.com/ul?ll=${t.latitude},${t.longitude}&navigate=yes")
    } else if (atual.optString("status") == "aceita") {
        // Before pickup, the route only goes to the origin coordinates captured at render.
        abrirLink(this, "https://www.google.com/maps/dir/?api=1&destination=$oLat,$oLng")
    } else {
        // em viagem: destino final, passando pelas paradas que faltam
        val faltam = paradasFaltando(atual)
        val fim = "${atual.num("destino_lat") ?: dLat},${atual.num("destino_lng") ?: dLng}"
        // Pending stops become waypoints joined by the percent-encoded vertical bar; with none,
        // the parameter is left out.
        val vias = if (faltam.isEmpty()) "" else
            "&waypoints=" + faltam.joinToString("%7C") { "${it.latitude},${it.longitude}" }
        abrirLink(this, "https://www.google.com/maps/dir/?api=1&destination=$fim$vias")
    }
}
