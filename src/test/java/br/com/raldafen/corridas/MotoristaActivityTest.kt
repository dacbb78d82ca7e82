/*
 * Drives the driver screen end to end under Robolectric against the in-process fake server
 * ServidorFalso, whose ride records are read back to check each outcome. Each test starts with the
 * driver logged in, a passenger token, notifications granted, a GPS fix and the tutorials marked
 * as seen. Rides are then created through Teste.acao calls before or after MotoristaActivity
 * opens. The screen is moved on by clicking its views, answering the newest dialog and idling the
 * main looper, and every wait is a Teste.esperar condition on view text, visibility or a ride
 * record. Order matters: each ride is put into the state a test needs (online, accepted, started)
 * through the API before the screen is asked to show it.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

/** A tela do motorista: online/offline, pedidos, e a corrida do embarque ao fim. */
@RunWith(RobolectricTestRunner::class)
class MotoristaActivityTest {
    /**
     * The Robolectric application, shared by the helpers for preferences, shadows and system
     * services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * mot comes from Teste.entrar and pas from Teste.token; both are passed as the first argument
     * of Teste.acao to act as that user.
     */
    private lateinit var mot: String
    private lateinit var pas: String

    /**
     * Runs before every test, so each one starts from Teste.preparar. POST_NOTIFICATIONS is
     * granted so that notifications posted by the app can be read back through the shadow in
     * avisoServico.
     */
    @Before fun antes() {
        Teste.preparar()
        mot = Teste.entrar("motorista@teste.com")
        pas = Teste.token("passageiro@teste.com")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Teste.gps()
        // quem já dirige viu os tutoriais da tela e da corrida
        app.getSharedPreferences("tutorial", 0).edit().putBoolean("tut_motorista_v2", true).putBoolean("tut_mot_corrida_v3", true).commit()
    }

    /**
     * setup() takes the activity through create, start and resume, so the screen is already
     * resumed when it is returned.
     */
    private fun abrir(): MotoristaActivity = Robolectric.buildActivity(MotoristaActivity::class.java).setup().get()
    private fun texto(v: TextView) = v.text.toString()
    /**
     * Only the most recent dialog is reachable through this helper and through sim(), so a test
     * must answer a dialog before the next one opens.
     */
    private fun dialogo() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun sim() = dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /** Deixa passar os 4 s da atualização periódica da tela. */
    private fun passar(s: Long = 4) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    /**
     * Re-parses the ride from its string form while holding the ServidorFalso lock, so the
     * assertions read a separate copy that the fake server cannot change while they run.
     */
    private fun corrida(id: Int) = synchronized(ServidorFalso) { JSONObject(ServidorFalso.corridas[id].toString()) }
    /** Título da notificação do serviço online (MotoristaService). */
    private fun avisoServico() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .firstOrNull { it.channelId == "motorista_online" }?.extras?.getCharSequence("android.title")?.toString()

    /** Pedido do passageiro (Osasco), em dinheiro, com as paradas dadas. */
    private fun pedir(token: String = pas, paradas: JSONArray = JSONArray(), forma: String = "dinheiro"): Int =
        Teste.acao(token, "pedir", JSONObject().put("servico", "passageiros").put("veiculo_tipo", "carro")
            .put("origem_lat", -23.5329).put("origem_lng", -46.7917).put("origem_end", "Rua da Estação, 10")
            .put("destino_lat", -23.5450).put("destino_lng", -46.7750).put("destino_end", "Av. dos Autonomistas, 900")
            .put("paradas", paradas).put("forma_pagamento", forma)).getInt("id")

    /** Corrida já aceita pelo motorista (e iniciada, se [iniciar]). */
    private fun aceita(iniciar: Boolean = false, paradas: JSONArray = JSONArray()): Int {
        // The driver goes online before the order is placed. The accept must answer ok=true, so a
        // failed accept fails the test here and not later on the screen.
        Teste.acao(mot, "mot_online", JSONObject().put("online", true))
        val id = pedir(paradas = paradas)
        assertTrue(Teste.acao(mot, "mot_aceitar", JSONObject().put("id", id)).optBoolean("ok"))
        if (iniciar) Teste.acao(mot, "mot_iniciar", JSONObject().put("id", id))
        return id
    }

    /** O motor de voz que não iniciou é refeito: o aviso seguinte é falado. */
    @Test
    fun vozRefazOMotorQueNaoIniciou() {
        // falar runs before the engine has reported init. Reflection then reads the private tts
        // field of the Voz object to reach that engine and make it report ERROR. The next falar
        // must build a new TextToSpeech. Once that engine reports SUCCESS, only the second
        // sentence is in its spoken list, so the first sentence is not replayed.
        Voz.falar(app, "Seu passageiro chegou.")
        val motor = Voz::class.java.getDeclaredField("tts").apply { isAccessible = true }.get(Voz) as TextToSpeech
        shadowOf(motor).onInitListener.onInit(TextToSpeech.ERROR)
        Voz.falar(app, "Corrida iniciada.")
        val novo = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertNotSame(motor, novo)
        shadowOf(novo).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(listOf("Corrida iniciada."), shadowOf(novo).spokenTextList)
    }

    /**
     * Toggling swOnline must start MotoristaService and set rodando. Choosing entregas must reach
     * the user record as trabalha_com. Toggling again must stop the service and show the offline
     * empty state. nextStartedService and nextStoppedService take items off their queues, so each
     * is read only once.
     */
    @Test
    fun ficaOnlineEscolheOTrabalhoEFicaOffline() {
        val a = abrir()
        Teste.esperar { texto(a.b.txtStatus) == "Offline" }
        a.b.swOnline.performClick()
        Teste.esperar { texto(a.b.txtStatus) == "Online" }
        assertEquals(MotoristaService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(MotoristaService.rodando)
        a.b.rbTrabEntregas.performClick()
        Teste.esperar { texto(a.b.txtOk) == "📦 Agora você recebe só pedidos de entrega." }
        assertEquals("entregas", ServidorFalso.usuario("motorista@teste.com")!!.optString("trabalha_com"))
        a.b.swOnline.performClick()
        Teste.esperar { texto(a.b.txtStatus) == "Offline" }
        assertEquals(MotoristaService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(MotoristaService.rodando)
        assertEquals("Você está offline", texto(a.b.txtVazioTitulo))
    }

    /**
     * The order exists before the screen opens, so the first load must show it both in
     * listaPedidos and in the chamada card.
     */
    @Test
    fun pedidoNaListaENoBonecoDispensarEAceitar() {
        Teste.acao(mot, "mot_online", JSONObject().put("online", true))
        val id = pedir()
        val a = abrir()
        Teste.esperar { a.b.listaPedidos.childCount == 1 && a.b.chamada.isShown }
        // The card shows 80% of the estimate, rounded by r2. For example, an estimate of 25.00
        // must appear as moeda(20.00). Comparing through moeda keeps the currency format out of
        // the check.
        assertEquals(moeda(ServidorFalso.r2(corrida(id).getDouble("valor_estimado") * 0.8)), texto(a.b.cartaoBoneco.txtValorBoneco))
        assertEquals("Av. dos Autonomistas, 900", texto(a.b.cartaoBoneco.txtDestinoBoneco))
        // The card's video plays the R.raw.corrida resource while the call is up and stops when
        // btnNaoBoneco dismisses it. The list entry stays and can still be accepted.
        val video = shadowOf(a.b.cartaoBoneco.videoBoneco)    // o cartão é que toca o pedido
        assertEquals("android.resource://${app.packageName}/${R.raw.corrida}", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        a.b.cartaoBoneco.btnNaoBoneco.performClick()
        assertFalse(a.b.chamada.isShown)
        assertEquals(ShadowVideoView.STOP, video.currentVideoState)
        a.b.listaPedidos.getChildAt(0).findViewById<View>(R.id.btnAceitar).performClick()
        Teste.esperar { a.b.vCorrida.isShown && texto(a.b.txtTituloCorrida) == "Buscar passageiro" }
        assertEquals("aceita", corrida(id).optString("status"))
        assertEquals("Ana Passageira", texto(a.b.txtPasNome))
    }

    /**
     * A second passenger orders while the first ride is under way, so the order arrives as an
     * offer dialog. Accepting it fills boxProxima. Giving up after confirmation puts that ride
     * back in the queue.
     */
    @Test
    fun proximaCorridaOfertadaAceitaEDesistida() {
        aceita(iniciar = true)
        val outra = synchronized(ServidorFalso) {
            // Created inside the ServidorFalso lock and marked liberado before its token is used
            // to order.
            ServidorFalso.novoUsuario("carla@teste.com", "Carla Dois", "passageiro", "39053344705", "11955554444", "f").put("liberado", true)
        }
        val id2 = pedir(Teste.token(outra.getString("email")))
        val a = abrir()
        Teste.esperar { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOfertaAceitar)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOfertaAceitar).performClick()
        Teste.esperar { a.b.boxProxima.isShown }
        assertTrue(texto(a.b.txtOk).startsWith("⏭️ Próxima corrida aceita"))
        assertTrue(texto(a.b.txtProxima).contains("Carla Dois"))
        a.b.btnDesistirProxima.performClick()
        sim()
        Teste.esperar { !a.b.boxProxima.isShown && texto(a.b.txtOk) == "Você desistiu da próxima corrida." }
        assertEquals("solicitada 0", corrida(id2).let { it.optString("status") + " " + it.optInt("motorista_id") })    // de volta à fila
    }

    /**
     * Getting near the pickup brings up the no-show button disabled, with a countdown that starts
     * at 3:00.
     */
    @Test
    fun chegaEsperaContaOTempoECancelaPorNaoComparecer() {
        val id = aceita()
        val a = abrir()
        Teste.esperar { a.b.vCorrida.isShown }
        Teste.gps(-23.5330, -46.7918)      // a 15 m do embarque: marca a chegada sozinho
        Teste.esperar { a.b.btnNaoCompareceu.isShown }
        assertFalse(a.b.btnNaoCompareceu.isEnabled)
        // a conta usa o relógio de verdade e redesenha a cada 1 s do looper: no mesmo milissegundo da resposta ainda mostra 3:00
        Teste.esperar { passar(1); texto(a.b.btnNaoCompareceu).startsWith("Aguarde 2:") }
        ServidorFalso.esperaMinutos = 0    // para o dublê, cujo relógio não anda com o do teste
        // 181 seconds is one second more than the three minutes shown, so the countdown runs out
        // and the periodic refresh asks the server again.
        passar(181)
        Teste.esperar { a.b.btnNaoCompareceu.isEnabled }    // a resposta da atualização pedida nesse tempo
        assertEquals("⏱️ O tempo de espera acabou.", texto(a.b.txtEspera))
        // After confirmation the ride is cancelled and nao_compareceu is set on the record.
        a.b.btnNaoCompareceu.performClick()
        sim()
        Teste.esperar { texto(a.b.txtOk).startsWith("✅ Corrida cancelada.") }
        assertTrue(corrida(id).optBoolean("nao_compareceu"))
    }

    /**
     * Two stops are set before the ride is accepted. One is removed, the other is confirmed on
     * arrival, and the ride is then finished and the passenger rated.
     */
    @Test
    fun iniciaTiraEConfirmaParadasFinalizaEAvaliaOPassageiro() {
        val paradas = JSONArray().put(JSONObject().put("lat", -23.5380).put("lng", -46.7850).put("end", "Padaria"))
            .put(JSONObject().put("lat", -23.5400).put("lng", -46.7800).put("end", "Farmácia"))
        val id = aceita(paradas = paradas)
        val tela = Robolectric.buildActivity(MotoristaActivity::class.java).setup()
        val a = tela.get()
        // The service is built and started by hand, so its notification title can be followed
        // while the screen stops and resumes.
        Robolectric.buildService(MotoristaService::class.java).create().startCommand(0, 1)
        Teste.esperar { a.b.vCorrida.isShown && texto(a.b.btnAcao) == "Iniciar corrida" }    // o texto do layout já é esse
        a.b.btnAcao.performClick()
        Teste.esperar { texto(a.b.btnAcao) == "Finalizar corrida" && a.b.btnTirarParadaMot.isShown }
        a.b.btnTirarParadaMot.performClick()
        // Position 1 picks the second stop, Farmácia, which the toast must then name.
        dialogo().listView.performItemClick(null, 1, 1)
        sim()
        Teste.esperar { texto(a.b.txtOk) == "✕ Parada cancelada: Farmácia" }
        assertEquals(1, corrida(id).getJSONArray("paradas").length())
        // o cartão passa ao valor recalculado sem ela
        val receber = " · receba ${moeda(corrida(id).getDouble("valor_estimado"))} do passageiro"
        // The expected tail is built from the estimate read after the removal, so the wait passes
        // only when the card shows the recalculated value. Each check idles 4 s so the periodic
        // refresh can run.
        Teste.esperar { passar(); texto(a.b.txtPagamentoMot).endsWith(receber) }
        Teste.gps(-23.5380, -46.7850)      // chegou na padaria: abre o aviso da parada
        Teste.esperar { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnConfirmarParadaPop)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirmarParadaPop).performClick()
        Teste.esperar { texto(a.b.txtOk) == "✅ Parada confirmada." }
        assertTrue(corrida(id).getJSONArray("paradas").getJSONObject(0).optBoolean("feita"))
        // outro app por um instante: o serviço anota a corrida na notificação
        tela.pause().stop()
        Teste.esperar { avisoServico() == "🚗 Em corrida" }
        tela.start().resume()
        a.b.btnAcao.performClick()
        Teste.esperar { texto(a.b.txtOk).startsWith("Corrida finalizada. Receba ") }
        assertEquals("🔥 Você está online", avisoServico())
        Teste.esperar { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)
            ?.text?.toString() == "Como foi a corrida com Ana Passageira?" }
        // Confirming the rating dialog without changing it must store 5 as nota_passageiro.
        sim()
        Teste.esperar { corrida(id).optBoolean("avaliada_mot") }
        assertEquals(5, corrida(id).optInt("nota_passageiro"))
    }

    /**
     * Before boarding, btnDesistir gives the ride up and returns it to the queue. Once a new ride
     * has started, the same button reads Encerrar corrida aqui and ends it, which sets
     * encerrada_antes to 1.
     */
    @Test
    fun desisteAntesDoEmbarqueEEncerraUmaViagemNoMeio() {
        val id = aceita()
        val a = abrir()
        Teste.esperar { a.b.vCorrida.isShown && texto(a.b.btnDesistir) == "Desistir desta corrida" }    // idem
        a.b.btnDesistir.performClick()
        sim()
        Teste.esperar { texto(a.b.txtOk) == "Corrida cancelada." }
        // optInt yields 0 when the ride no longer carries a driver id.
        assertEquals("solicitada 0", corrida(id).let { it.optString("status") + " " + it.optInt("motorista_id") })    // de volta à fila
        // The passenger cancels the queued ride before a second one is ordered, accepted and
        // started.
        Teste.acao(pas, "cancelar", JSONObject().put("id", id))
        val id2 = aceita(iniciar = true)
        // One 4 s refresh cycle lets the open screen pick up the started ride.
        passar()
        Teste.esperar { texto(a.b.btnDesistir) == "Encerrar corrida aqui" }
        a.b.btnDesistir.performClick()
        sim()
        Teste.esperar { texto(a.b.txtOk).startsWith("Corrida encerrada (") }
        assertEquals(1, corrida(id2).optInt("encerrada_antes"))
    }

    /**
     * A Pix ride is paid at its estimate. The passenger then moves the destination farther during
     * the trip, so after finishing the screen must show the pending box for that ride. Recebi must
     * mark diferenca_status as recebido and hide the box.
     */
    @Test
    fun marcaComoRecebidaADiferencaQueOPassageiroNaoPagou() {
        Teste.acao(mot, "mot_online", JSONObject().put("online", true))
        val id = pedir(forma = "pix")
        synchronized(ServidorFalso) {    // o Pix do passageiro foi pago
            // valor_pago is set to the estimate taken before the destination change. The status
            // goes back to solicitada so that mot_aceitar can take the ride.
            val c = ServidorFalso.corridas[id]!!
            c.put("pagamento_status", "aprovado").put("valor_pago", c.getDouble("valor_estimado")).put("status", "solicitada")
        }
        Teste.acao(mot, "mot_aceitar", JSONObject().put("id", id))
        Teste.acao(mot, "mot_iniciar", JSONObject().put("id", id))
        Teste.acao(pas, "alterar_rota", JSONObject().put("id", id).put("tipo", "destino").put("lat", -23.5600).put("lng", -46.7650)
            .put("end", "Mais longe").put("confirmar", true))
        Teste.acao(mot, "mot_finalizar", JSONObject().put("id", id))
        Teste.acao(mot, "mot_avaliar", JSONObject().put("id", id).put("nota", 0))
        val a = abrir()
        Teste.esperar { a.b.boxPagUltima.isShown }
        assertTrue(texto(a.b.txtPagUltima).startsWith("⏳ Corrida #$id"))
        a.b.btnRecebi.performClick()
        sim()
        Teste.esperar { texto(a.b.txtOk) == "Pagamento marcado como recebido." }
        assertFalse(a.b.boxPagUltima.isShown)
        assertEquals("recebido", corrida(id).optString("diferenca_status"))
    }
}
