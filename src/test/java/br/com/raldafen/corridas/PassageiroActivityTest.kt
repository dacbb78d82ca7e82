/*
 * Drives PassageiroActivity under Robolectric against ServidorFalso, logged in as the passenger
 * through Api and with a simulated GPS fix in Osasco. The driver side is played over raw HTTP by
 * the motorista helper, and orders are placed through Api with the passenger session. This way a
 * test sets up the ride state first and then watches the screen catch up. The local esperar loop
 * advances the looper's fake clock in 500 ms steps, which lets the screen's periodic checks run,
 * until a condition on views, dialogs, toasts or server records holds. The controller kept in tela
 * is torn down after each test.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.ClipboardManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.util.GeoPoint
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PassageiroActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by abrir. depois checks isInitialized, so tests that never open the screen skip the
     * teardown.
     */
    private lateinit var tela: ActivityController<PassageiroActivity>
    /**
     * A getter, so b always reads from the activity currently held by tela.
     */
    private val b get() = tela.get().b
    /**
     * Cached driver token. It is null until the first motorista call logs in, and is then sent as
     * X-Token on every request.
     */
    private var tokenMot: String? = null

    @Before
    fun antes() {
        // The fake server is started and then cleared, so each test sees only the records it
        // creates.
        ServidorFalso.iniciar()
        ServidorFalso.zerar()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.getSharedPreferences("tutorial", 0).edit().putBoolean("tut_passageiro_v1", true).commit()
        // Logs in through Api and stores the session, so later Api.chamar calls and the opened
        // screen act as the passenger.
        val r = runBlocking { Api.chamar("login", JSONObject().put("email", "passageiro@teste.com").put("senha", "123456")) }
        Api.sessao.salvar(r.getString("token"), r.getJSONObject("usuario"))
        // GPS no Calçadão de Osasco
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // The same coordinates as the origin used by pedido. origemOk looks for Calçadão in
            // the first route line.
            latitude = -23.5318; longitude = -46.7772; accuracy = 8f
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** A tela de um teste não pode seguir consultando com a sessão do próximo. */
    @After
    fun depois() { if (::tela.isInitialized) tela.pause().stop().destroy() }

    // ---------- ajudantes ----------

    private fun abrir() { tela = Robolectric.buildActivity(PassageiroActivity::class.java).setup() }

    /** Roda o looper (avançando o relógio de mentira, que move o monitorar de 4 s) até [cond]. */
    private fun esperar(oque: String, cond: () -> Boolean) {
        // The 30 s deadline is wall-clock time, while each pass advances the looper's fake clock
        // by 500 ms. The 20 ms real sleep gives the fake server's threads time to answer. On
        // timeout the failure shows the label, the error text and the latest toast.
        val fim = System.currentTimeMillis() + 30_000
        while (!cond()) {
            assertTrue("esperando: $oque (${b.txtErro.text} / ${toast()})", System.currentTimeMillis() < fim)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
    }

    private fun dialogo() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Clicks a list item of the newest dialog and runs whatever it posted to the main looper.
     */
    private fun item(i: Int) { dialogo().listView.performItemClick(null, i, 0); shadowOf(Looper.getMainLooper()).idle() }
    private fun botao(qual: Int) { dialogo().getButton(qual).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Index 0 of boxTrajeto is the origin line and the last child is the destination, with any
     * stop lines in between.
     */
    private fun linha(i: Int) = b.boxTrajeto.getChildAt(i) as TextView
    private fun visivel(v: View) = v.visibility == View.VISIBLE
    private fun titulo() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast().orEmpty()

    private fun motorista(acao: String, d: JSONObject = JSONObject()): JSONObject {
        // The login call itself has acao login and a null token, so it skips this branch and goes
        // out without X-Token.
        if (tokenMot == null && acao != "login")
            tokenMot = motorista("login", JSONObject().put("email", "motorista@teste.com").put("senha", "123456")).getString("token")
        val c = URL("${ServidorFalso.base}/api_app.php?acao=$acao").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        tokenMot?.let { c.setRequestProperty("X-Token", it) }
        // Every body carries the driver position -23.5330, -46.7790, which is written into the
        // caller's JSONObject.
        c.outputStream.use { it.write(d.put("lat", -23.5330).put("lng", -46.7790).toString().toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Pedido já feito (o caminho da tela que pede é o primeiro teste). */
    private fun pedido(forma: String = "dinheiro"): Int = runBlocking {
        Api.chamar("pedir", JSONObject().put("servico", "passageiros").put("veiculo_tipo", "carro")
            .put("origem_lat", -23.5318).put("origem_lng", -46.7772).put("origem_end", "Calçadão de Osasco")
            .put("destino_lat", -23.5450).put("destino_lng", -46.7830).put("destino_end", "Prefeitura de Osasco")
            .put("forma_pagamento", forma))
    }.getInt("id")

    /** Cobrança de mentira: só o teste marca o Pix como pago. */
    private fun marcarPago(id: Int) = synchronized(ServidorFalso) {
        // getValue fails the test for an unknown id. The status goes back to solicitada, as a paid
        // order does.
        val c = ServidorFalso.corridas.getValue(id)
        c.put("pagamento_status", "aprovado").put("valor_pago", c.getDouble("valor_estimado")).put("status", "solicitada")
    }

    /**
     * The order comes first, then the driver goes online and accepts it. The accept must answer
     * ok=true.
     */
    private fun aceita(): Int {
        val id = pedido()
        motorista("mot_online", JSONObject().put("online", true))
        assertTrue(motorista("mot_aceitar", JSONObject().put("id", id)).getBoolean("ok"))
        return id
    }

    // ---------- trabalhos da tela ----------

    @Test
    fun escolheServicoOrigemDestinoParadaVeEstimativaEPede() {
        // With the origin taken from GPS, the test picks moto, sets the destination with the map
        // pin and adds a stop by address search. This must give an estimate and one ride on the
        // server with moto, one stop and status solicitada.
        abrir()
        esperar("partida pelo GPS") { origemOk() }
        b.rbPasMoto.performClick()
        // destino: pino do centro
        linha(b.boxTrajeto.childCount - 1).performClick(); item(1)
        assertTrue(visivel(b.boxConfirmarMapa))
        b.mapa.controller.setCenter(GeoPoint(-23.5450, -46.7830))
        b.btnConfirmarMapa.performClick()
        esperar("estimativa") { b.btnPedir.isEnabled && b.txtValor.text.startsWith("R$") }
        // parada: busca de endereço
        linha(1).performClick(); item(0)
        (achar(dialogo().window!!.decorView) as EditText).setText("Estação Osasco")
        botao(AlertDialog.BUTTON_POSITIVE)
        // After the search, a dialog listing the results takes the place of the query dialog, and
        // item 0 picks the first result.
        esperar("resultados da busca") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        item(0)
        esperar("parada na lista") { linha(1).text.contains("Estação Osasco") && b.btnPedir.isEnabled }
        assertTrue(b.txtKm.text.contains("km"))
        b.btnPedir.performClick()
        esperar("pedido aberto") { visivel(b.vCorrida) }
        assertEquals("Procurando motorista…", b.txtTituloCorrida.text.toString())
        // single() also checks that exactly one ride exists.
        val c = ServidorFalso.corridas.values.single()
        assertEquals("moto", c.getString("veiculo_tipo"))
        assertEquals(1, c.getJSONArray("paradas").length())
        assertEquals("solicitada", c.getString("status"))
    }

    private fun origemOk() = b.boxTrajeto.childCount > 0 && linha(0).text.contains("Calçadão")

    /**
     * Depth-first over the view tree. It returns the view itself when that view is an EditText,
     * otherwise the first match among its children in order, or null for a non-group leaf.
     */
    private fun achar(v: View): View? = if (v is EditText) v else (v as? android.view.ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { achar(g.getChildAt(it)) } }

    @Test
    fun acompanhaCarrosMotoristaChegadaConversaELigacao() {
        // The order exists before the screen opens and the driver is online, so the waiting state
        // must count 1 motorista. Acceptance then fills in name, plate and ETA, and arrival shows
        // the chegou notice.
        val id = pedido()
        motorista("mot_online", JSONObject().put("online", true))
        abrir()
        esperar("procurando, com carro por perto") { visivel(b.espera) && b.txtCarrosOnline.text.contains("1 motorista") }
        motorista("mot_aceitar", JSONObject().put("id", id))
        esperar("motorista na tela") { b.txtMotNome.text.toString() == "Bruno Motorista" }
        assertEquals("ABC1D23", b.txtPlaca.text.toString())
        assertTrue(b.txtEta.text.startsWith("Chega em"))
        assertTrue(visivel(b.txtRegraEspera))
        esperar("foto do motorista") { b.imgMotorista.hasOnClickListeners() }
        motorista("mot_cheguei", JSONObject().put("id", id))
        esperar("aviso de chegada") { visivel(b.chegou) }
        assertTrue(b.txtEsperaPas.text.contains("espera mais"))
        b.btnWhats.performClick()
        assertEquals(ChatActivity::class.java.name, shadowOf(tela.get()).nextStartedActivity.component?.className)
        b.btnLigar.performClick()
        assertEquals(LigacaoActivity::class.java.name, shadowOf(tela.get()).nextStartedActivity.component?.className)
        // ligação do motorista: abre a tela de receber uma vez só
        val lig = motorista("lig_iniciar", JSONObject().put("corrida_id", id))
        assertTrue(lig.toString(), lig.getBoolean("ok"))
        esperar("ligação recebida") { shadowOf(tela.get()).peekNextStartedActivity() != null }
        assertEquals(LigacaoActivity::class.java.name, shadowOf(tela.get()).nextStartedActivity.component?.className)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertEquals(null, shadowOf(tela.get()).nextStartedActivity)
    }

    @Test
    fun acrescentaParadaComPreviaETiraDepois() {
        aceita()
        abrir()
        esperar("corrida aceita") { visivel(b.boxAlterar) }
        // Item 1 is again the map pin. The confirmed point must bring up a price preview dialog
        // before the stop is added.
        b.btnAddParadaC.performClick(); item(1)
        b.mapa.controller.setCenter(GeoPoint(-23.5400, -46.7680))
        b.btnConfirmarMapa.performClick()
        esperar("prévia do valor") { titulo() == "Acrescentar esta parada?" }
        botao(AlertDialog.BUTTON_POSITIVE)
        esperar("parada acrescentada") { toast() == "Parada acrescentada." }
        esperar("botão de tirar parada") { visivel(b.btnTirarParadaC) && visivel(b.txtParadasC) }
        // Item 0 takes out the only stop, after which the remove button must disappear.
        b.btnTirarParadaC.performClick(); item(0)
        esperar("parada tirada") { toast() == "Parada cancelada." }
        esperar("sem paradas") { !visivel(b.btnTirarParadaC) }
    }

    @Test
    fun cancelaAntesDoEmbarqueEEncerraEmViagem() {
        val id = aceita()
        abrir()
        esperar("corrida aceita") { visivel(b.boxMotorista) }
        b.btnCancelar.performClick(); botao(AlertDialog.BUTTON_POSITIVE)
        esperar("volta à escolha") { visivel(b.vEscolher) }
        assertEquals("cancelada", ServidorFalso.corridas.getValue(id).getString("status"))
        assertTrue("aviso da porta da corrida cancelada", !visivel(b.avisoPorta))
        // segundo pedido: sem motorista, nada da chegada do anterior; depois já em viagem, encerrar aqui
        val id2 = pedido()
        esperar("procurando motorista") { visivel(b.espera) }
        assertTrue("tempo de chegada da corrida anterior", !visivel(b.txtEta))
        motorista("mot_aceitar", JSONObject().put("id", id2))
        motorista("mot_iniciar", JSONObject().put("id", id2))
        esperar("em viagem") { b.btnCancelar.text.toString() == "Encerrar corrida aqui" }
        b.btnCancelar.performClick(); botao(AlertDialog.BUTTON_POSITIVE)
        esperar("encerrada") { toast().startsWith("Corrida encerrada. Valor recalculado: R$") }
    }

    @Test
    fun cancelaPedidoPagoComEstorno() {
        // Payment is marked before the screen opens, so cancelling the paid order must announce
        // the refund and return to vEscolher.
        val id = pedido("pix")
        marcarPago(id)
        abrir()
        esperar("pedido pago") { b.txtPagamentoC.text.contains("pago") }
        b.btnCancelar.performClick(); botao(AlertDialog.BUTTON_POSITIVE)
        esperar("estorno avisado") { toast().contains("Devolvemos") }
        assertTrue(visivel(b.vEscolher))
    }

    @Test
    fun pagaPeloPixEOPedidoSegueParaOsMotoristas() {
        val id = pedido("pix")
        abrir()
        esperar("caixa do Pix") { visivel(b.boxPagar) }
        b.btnGerarPagamento.performClick()
        esperar("QR e código") { visivel(b.imgQrPix) && b.txtPixCodigo.text.isNotEmpty() }
        assertNotNull(b.imgQrPix.drawable)
        b.btnCopiarPix.performClick()
        assertEquals(b.txtPixCodigo.text.toString(),
            app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        // Eight seconds of looper time without payment must keep the Pix box. Marking the order
        // paid must then move it to the search for a driver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertTrue("sem pagar, continua esperando o Pix", visivel(b.boxPagar))
        marcarPago(id)
        esperar("procurando motorista") { b.txtTituloCorrida.text.toString() == "Procurando motorista…" }
        assertTrue(!visivel(b.boxPagar))
    }

    @Test
    fun avaliaOMotoristaNoFim() {
        val id = aceita()
        motorista("mot_iniciar", JSONObject().put("id", id))
        motorista("mot_finalizar", JSONObject().put("id", id))
        abrir()
        esperar("pedido de avaliação") { visivel(b.boxAvaliar) }
        // One more second lets the panel scroll. The box must then lie within the panel's visible
        // window, from scrollY to scrollY plus height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rolagem = b.painelRolagem
        assertTrue("caixa de avaliação à vista no painel",
            b.boxAvaliar.top >= rolagem.scrollY && b.boxAvaliar.bottom <= rolagem.scrollY + rolagem.height)
        assertTrue(b.txtPergunta.text.contains("Bruno Motorista"))
        // Four stars must reach the record as nota_motorista 4.
        b.nota.rating = 4f
        b.btnEnviarNota.performClick()
        esperar("obrigado") { visivel(b.joia) }
        assertEquals(4, ServidorFalso.corridas.getValue(id).getInt("nota_motorista"))
        assertTrue(!visivel(b.boxAvaliar))
    }

    @Test
    fun paradoDeixaDeAparecerParaOsMotoristasAteVoltar() {
        // The passenger's position must reach the server as pos_ms. After 11 minutes of looper
        // time the screen asks whether the passenger is still there. While that dialog is open, 8
        // s more must leave pos_ms unchanged, and confirming must send the position again.
        abrir()
        esperar("partida pelo GPS") { origemOk() }
        val ana = ServidorFalso.usuario("passageiro@teste.com")!!
        esperar("aparece para os motoristas") { synchronized(ServidorFalso) { ana.has("pos_ms") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        esperar("aviso de ausência") { titulo() == "Você ainda está aí?" }
        val antes = synchronized(ServidorFalso) { ana.getLong("pos_ms") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        // The real sleep gives any request already under way time to land before pos_ms is
        // compared.
        Thread.sleep(300)
        assertEquals(antes, synchronized(ServidorFalso) { ana.getLong("pos_ms") })
        botao(AlertDialog.BUTTON_POSITIVE)
        esperar("volta a aparecer") { synchronized(ServidorFalso) { ana.getLong("pos_ms") } > antes }
    }

    @Test
    fun mudancaDeAreaAvisaERedesenhaOLimite() {
        abrir()
        esperar("partida pelo GPS") { origemOk() }
        assertTrue(b.txtDica.text.contains("Osasco"))
        // Turning off apenasOsasco on the fake server must make the open screen show the toast and
        // hide the area hint on a later check.
        ServidorFalso.apenasOsasco = false
        esperar("aviso da área") { toast() == "O atendimento foi liberado para outras cidades." }
        assertTrue(!visivel(b.txtDica))
    }
}
