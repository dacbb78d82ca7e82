package br.com.raldafen.corridas

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Build
import android.os.Looper
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import java.util.concurrent.CancellationException
import org.json.JSONArray
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class MotoristaActivity : BaseActivity(), ComCortina {

    override fun mostrarErro(msg: String) = msgErro(msg)
    override fun areaMudou(apenasOsasco: Boolean) {
        super.areaMudou(apenasOsasco)
        Mapa.atualizarLimite(b.mapa, this)
    }

    private lateinit var b: ActivityMotoristaBinding
    private lateinit var cortina: Cortina

    private var meuCarro: Marker? = null
    private var centrou = false
    private var chaveCorrida: String? = null
    private var chaveLista: String? = null

    private var ultimaPosCarro: Location? = null
    private var grausCarro = 0f
    private var souMoto = false

    private var minhaPos: Location? = null
    private var navegando = false
    private var seguindo = false
    private var paradaFechada = 0

    private val aoMudarPosicao = object : LocationCallback() {
        override fun onLocationResult(r: LocationResult) {
            val l = r.lastLocation ?: return
            novaPosicao(l)
        }
    }

    private fun acordarSeChamada(i: Intent?) {
        // This extra returns early, so a "chamada" flag in the same intent is ignored. Extras are
        // removed so the same intent doesn't wake the screen again.
        if (i?.getBooleanExtra("chegou_parada", false) == true) {
            i.removeExtra("chegou_parada")
            telaNoBloqueio(true)
            paradaFechada = 0
            // The stop box is refreshed only after 600 ms.
            b.root.postDelayed({ atualizarCaixaParada() }, 600L)
            return
        }
        if (i?.getBooleanExtra("chamada", false) == true) {
            i.removeExtra("chamada")
            telaNoBloqueio(true)
        }
    }

    private fun telaNoBloqueio(sim: Boolean) {
        // setShowWhenLocked and setTurnScreenOn exist from API 27; older versions use window
        // flags.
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

    override fun onStart() {
        super.onStart()
        MotoristaService.setTelaVisivel(true)
        MotoristaService.telaAbriu()
        iniciarGps()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        acordarSeChamada(intent)
        // abre o tutorial mesmo com o app já aberto
        if (intent.getBooleanExtra("abrir_tutorial", false)) {
            b.root.postDelayed({ tutorialInicio(true) }, 400L)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen undoes the lock-screen wake set by acordarSeChamada.
        telaNoBloqueio(false)
        pararChamada()
        animarBusca(false)
        esconderBoneco()
        chaveLista = null
        MotoristaService.setTelaVisivel(false)
        MotoristaService.telaFechou()
        // Pairs with the request made in onStart.
        getGps().removeLocationUpdates(aoMudarPosicao)
    }

    override fun onResume() { super.onResume(); b.mapa.onResume() }
    override fun onPause() { super.onPause(); b.mapa.onPause() }

    // ---------- GPS do carro ----------

    fun msgErro(t: String) = b.txtErro.mensagem(t)
    fun msgOk(t: String?) = b.txtOk.mensagem(t)

    private fun iniciarGps() {
        if (!Geo.temPermissao(this)) { msgErro("Permita a localização para dirigir."); return }
        val req = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5_000L)
            .setMinUpdateIntervalMillis(3_000L).build()
        // Results arrive on the main thread, so the callback can touch the map views directly.
        getGps().requestLocationUpdates(req, aoMudarPosicao, Looper.getMainLooper())
    }

    private fun novaPosicao(l: Location) {
        val anterior = ultimaPosCarro
        minhaPos = l
        // qual a direção do carro: usa o GPS se estiver confiável, senão o sentido dos últimos passos
        val direcao = when {
            l.hasBearing() && l.speed > 1f -> l.bearing
            anterior != null && anterior.distanceTo(l) > 8f -> anterior.bearingTo(l)
            else -> null
        }
        // ultimaPosCarro advances only when a direction was found. Short steps therefore add up:
        // three moves of 3 m reach 9 m and give a bearing.
        if (direcao != null) {
            grausCarro = direcao
            ultimaPosCarro = l
        } else if (anterior == null) {
            ultimaPosCarro = l
        }
        val marcador = meuCarro ?: Marker(b.mapa).also { m ->
            m.isFlat = true
            m.setOnMarkerClickListener { _, _ -> true }
            m.position = GeoPoint(l.latitude, l.longitude)
            b.mapa.overlays.add(m)
            meuCarro = m
        }
        desenharMeuCarro()
        Mapa.mover(b.mapa, marcador, GeoPoint(l.latitude, l.longitude), 900)
        // enquanto ainda não pegou corrida, enquadra o carro uma vez
        if (!centrou && chaveCorrida == null) {
            centrou = true
            Mapa.enquadrar(b.mapa, listOf(GeoPoint(l.latitude, l.longitude)))
        }
        atualizarRotaMot(false)
        verificarChegadas(l)
        atualizarCaixaParada()
        if (navegando && seguindo) seguir() else atualizarAlvo()
    }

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
            // Any drag stops the camera from following.
            if (seguindo) { seguindo = false }
            b.mapa.post { atualizarAlvo() }
        }
        // rolar ou mudar de zoom atualiza o alvo na tela
        b.mapa.addMapListener(object : MapListener {
            override fun onScroll(e: ScrollEvent?) = false.also { atualizarAlvo() }
            override fun onZoom(e: ZoomEvent?) = false.also { atualizarAlvo() }
        })
        atualizarBussola()
    }

    // a traseira do carro (lanterna acesa / apagada)
    private var carroTras: Pair<Drawable, Drawable>? = null
    private var lanternaAcesa = false

    // apaga a lanterna por um instante e acende de novo
    private val piscaLanterna = object : Runnable {
        override fun run() {
            lanternaAcesa = !lanternaAcesa
            desenharMeuCarro()
            // One blink: off at 450 ms, rescheduled, then back on at 900 ms, where it stops.
            if (!lanternaAcesa) b.root.postDelayed(this, 450L)
        }
    }

    private fun desenhoTraseira(res: Int): Drawable {
        val d = resources.displayMetrics.density
        val b = BitmapFactory.decodeResource(resources, res)
        val largura = (54 * d).toInt()
        // Keeps the aspect ratio with integer math. At density 2 the width is 108 px, so a 200×100
        // bitmap becomes 108×54.
        val altura = b.height * largura / b.width
        return BitmapDrawable(
            resources, Bitmap.createScaledBitmap(b, largura, altura, true))
    }

    private fun desenharMeuCarro() {
        val m = meuCarro ?: return
        if (navegando && !souMoto) {
            val tras = carroTras ?: Pair(
                desenhoTraseira(R.drawable.carro_tras_acesa),
                desenhoTraseira(R.drawable.carro_tras_apagada)).also { carroTras = it }
            // The rear sprite stays upright and unrotated; only the top-view icon carries
            // grausCarro.
            m.isFlat = false      // em pé, de frente para a tela
            m.rotation = 0f
            m.icon = if (lanternaAcesa) tras.first else tras.second
            m.setAnchor(0.5f, 0.62f)
        } else {
            val c = Mapa.iconeVeiculo(this, null, grausCarro, souMoto)
            m.isFlat = true   // a própria imagem gira e aponta pra frente
            m.icon = c.desenho
            m.setAnchor(0.5f, c.ancoraY)
        }
        b.mapa.invalidate()
    }

    private fun ligarNavegacao(sim: Boolean) {
        navegando = sim
        // Following is re-enabled even when navigation is turned off.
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

    private val passageirosMapa = mutableMapOf<String, Marker>()
    private var buscouPassageirosEm = 0L
    suspend fun atualizarPassageiros() {
        val agora = System.currentTimeMillis()
        // Throttle: a call at t=0 fetches, one at t=4 s returns at once, and one at t=10 s fetches
        // again.
        if (agora - buscouPassageirosEm < 10_000) return
        buscouPassageirosEm = agora
        val resp = try { api("passageiros_online") } catch (e: Exception) {
            // Coroutine cancellation must propagate, so it is rethrown; any other failure just
            // skips this round. The timestamp is already set, so the next try still waits 10 s.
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
            // Without an id, the position in the list is used, so such passengers keep their
            // marker only while their order stays the same.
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
                // Passenger markers go in at index 1, so they are drawn above the first overlay
                // and below overlays added later, such as the car. coerceAtMost keeps the index
                // valid when the list is empty.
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

}
