package br.com.raldafen.corridas

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.location.Location
import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Tela do motorista: mapa, online/offline e corrida atual.
 */
class MotoristaActivity : BaseActivity(), ComCortina {
    // Só devolve a cortina depois que o onCreate a criou.
    override fun cortinaDaTela(): Cortina? = if (::cortina.isInitialized) cortina else null
    /**
     * Automatic refresh is allowed only with no ride in progress and the incoming-call panel
     * hidden.
     */
    override fun podeAtualizarAgora() = corridaAtual == null && !b.chamada.isShown

    private var animBusca: ObjectAnimator? = null
    private var avaliacaoAberta = 0
    internal lateinit var b: ActivityMotoristaBinding
    private var bonecoId = 0
    private var buscouPassageirosEm = 0L
    internal var cancelandoId = 0
    private var carroTras: Pair<Drawable, Drawable>? = null
    private var chatAvisado = 0
    private var chaveChamada: String? = null
    private var chaveLista: String? = null
    private var chegadaMarcada = 0
    internal var confirmandoParada = false
    private lateinit var cortina: Cortina
    private var desistindoProxima = 0
    private var destinoAvisado = 0
    private var dialogoAlteracao: AlertDialog? = null
    private var dialogoCancelou: AlertDialog? = null
    private var dialogoDestino: AlertDialog? = null
    private var dialogoOferta: AlertDialog? = null
    private var esperaTaxa = 0.0
    private var girando: ValueAnimator? = null
    private var grausCarro = 0f
    private var mostrandoTrabalhar = false
    private var paradaAvisada = 0
    private var paradaFechada = 0
    internal var popupParada: AlertDialog? = null
    private var popupParadaId = 0
    internal var rotaChave: String? = null
    internal var segurarMsgAte = 0L
    private var souMoto = false
    private var ultimaPosCarro: Location? = null
    private var ultimoPagAvisado = 0
    internal var versaoRota = 0

    private val pinos = mutableMapOf<String, Marker>()
    private val piscadas = mutableListOf<Animator>()
    private var toque: MediaPlayer? = null
    private var ofertaId = 0
    private var idsVistos = setOf<Int>()
    private val dispensados = mutableSetOf<Int>()
    private val esconderBonecoDepois = Runnable { esconderBoneco() }
    private val ofertasRecusadas = mutableSetOf<Int>()
    private val fimChamada = Runnable { pararChamada() }
    private val fimOferta = Runnable { recusarOferta() }
    private var fotoPassageiroV = ""
    internal var meuCarro: Marker? = null
    private var boneco: BonecoCorrida? = null
    /** Passageiros no mapa: chave → marcador. */
    private val passageirosMapa = mutableMapOf<String, Marker>()
    internal var etaMarcador: Marker? = null
    /** Linhas da rota desenhadas no mapa. */
    internal var linhasRota: List<Polyline> = emptyList()
    private var rotaDe: GeoPoint? = null
    private var rotaEm = 0L
    internal var navSeg: Double? = null
    private var seguindo = true
    /** Lanterna do carro acesa no pisca da navegação. */
    private var lanternaAcesa = true
    /** Alterna os faróis do carro enquanto o motorista está em rota. */
    private val piscaLanterna = object : Runnable {
        override fun run() {
            // Returning without reposting ends the blink loop once navigation stops; it has to be
            // posted again to restart.
            if (!navegando) return
            lanternaAcesa = !lanternaAcesa
            desenharMeuCarro()
            // The state is flipped before rescheduling, so lights stay on for 450 ms and off for
            // 350 ms, an 800 ms cycle.
            b.root.postDelayed(this, if (lanternaAcesa) 450L else 350L)
        }
    }
    internal var minhaPos: Location? = null
    private var centrou = false
    private var online = false
    private val gps by lazy { LocationServices.getFusedLocationProviderClient(this) }

    /** Repassa cada nova posição do GPS para a tela. */
    private val aoMudarPosicao = object : LocationCallback() {
        override fun onLocationResult(r: LocationResult) {
            // A result with no lastLocation is ignored.
            r.lastLocation?.let { novaPosicao(it) }
        }
    }
    internal var chaveCorrida: String? = null
    internal var corridaAtual: JSONObject? = null

    private var esperaMin = 3
    internal var esperaFimMs = 0L
    internal val tickEspera = TickEspera(this)
    internal var navegando = false

    private var proximaVista: JSONObject? = null

    internal var navMetros = 0.0

    internal var navAlvo = ""

    private val abrirFacial = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == RESULT_OK) {
            msgOk("Rosto confirmado!")
            // The flag is cleared before going online, so a later confirmation won't switch online
            // again on its own.
            if (onlineAposFacial) { onlineAposFacial = false; mudarOnline(true) }
            chaveLista = null
            lifecycleScope.launch { facialConfirmado(this@MotoristaActivity) }
        }
    }

    /** Volta da tela de fotos de entrega/coleta. */
    private val abrirFotosEntrega =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
            if (r.resultCode != RESULT_OK) return@registerForActivityResult
            // A missing "corrida_id" becomes 0, and the id > 0 check below then skips the action.
            val id = r.data?.getIntExtra("corrida_id", 0) ?: 0
            // Without "etapa" nothing happens; "coleta" is passed as true and any other value as
            // false.
            val etapa = r.data?.getStringExtra("etapa") ?: return@registerForActivityResult
            if (id > 0) acaoCorrida(id, etapa == "coleta", true)
        }

    private var onlineAposFacial = false

    internal fun pedirFotos(c: JSONObject, etapa: String) {
        abrirFotosEntrega.launch(
            FotosEntregaActivity.abrir(this, c.optInt("id"), etapa, c.optInt("fotos_min", 1), c.optInt("fotos_max", 3))
        )
    }

    private fun irParaFacial(ficarOnline: Boolean) {
        // Kept for the facial result callback, which goes online only if this was true.
        onlineAposFacial = ficarOnline
        abrirFacial.launch(Intent(this, FacialActivity::class.java))
    }

    private val pedirNotificacao =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { ficarOnline() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityMotoristaBinding.inflate(layoutInflater)
        setContentView(b.root)
        configurarBarra(b.barra, "Dirigir")

        // Before this line runs, cortinaDaTela returns null and onWindowFocusChanged skips the
        // curtain.
        cortina = Cortina(b.painel, b.alca)
        boneco = BonecoCorrida(this, b.cartaoBoneco)
        Mapa.configurar(b.mapa, this)
        acordarSeChamada(intent)

        // isChecked already holds the new state when the click listener runs.
        b.swOnline.setOnClickListener { alternarOnline(b.swOnline.isChecked) }
        b.txtVeiculo.setOnClickListener { startActivity(Intent(this, VeiculosActivity::class.java)) }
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
            repeatOnLifecycle(Lifecycle.State.STARTED) { carregarTelaMotorista() }
        }
        // A intent pode pedir que o tutorial abra mesmo já tendo sido visto
        val abrirJa = intent?.getBooleanExtra("abrir_tutorial", false) == true
        // The tutorial waits 1.5 s after creation; abrirJa forces it open even if it was already
        // seen.
        b.root.postDelayed({ tutorialInicio(abrirJa) }, 1500)
    }

    /**
     * Asking for the tutorial explicitly always forces it open.
     */
    override fun mostrarTutorial() = tutorialInicio(true)

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Solta a cortina a cada mudança de foco, se ela já foi criada.
        if (::cortina.isInitialized) cortina.soltar()
    }

}
