/*
 * Exercises MotoristaService while the driver screen is reported as not visible. The service must
 * send the GPS position to the fake server and post a notice for orders that were not dispensed,
 * then clear that notice when the screen opens. Its OFFLINE action must take the driver offline
 * and stop it. Each test starts with the driver online, the service stopped and the screen marked
 * not visible. The service is then driven through the static calls telaFechou, telaAbriu,
 * setTelaVisivel, iniciar and dispensar.
 */
package br.com.raldafen.corridas

import android.app.NotificationManager
import falso.ServidorFalso
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** O serviço do motorista online com a tela fechada e o botão OFFLINE da notificação. */
@RunWith(RobolectricTestRunner::class)
class MotoristaServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read takes a fresh shadow of the notification manager.
     */
    private val notificacoes get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private lateinit var mot: String

    @Before fun antes() {
        Teste.preparar()
        mot = Teste.entrar("motorista@teste.com")
        Teste.acao(mot, "mot_online", JSONObject().put("online", true))
        MotoristaService.parar(app)            // começa sem pedidos lembrados de outro teste
        // Every test starts with the screen marked not visible.
        MotoristaService.setTelaVisivel(false)
        Teste.gps()
    }

    private fun pedir(email: String, destino: String): Int = Teste.acao(Teste.token(email), "pedir", JSONObject().put("servico", "passageiros")
        .put("veiculo_tipo", "carro").put("origem_lat", -23.5329).put("origem_lng", -46.7917).put("origem_end", "Rua da Estação, 10")
        .put("destino_lat", -23.5450).put("destino_lng", -46.7750).put("destino_end", destino)
        .put("forma_pagamento", "dinheiro")).getInt("id")

    /** Título e texto do aviso de pedido na barra, se houver. */
    private fun aviso(): String? = notificacoes.allNotifications.map { "${it.extras.getCharSequence("android.title")} | ${it.extras.getCharSequence("android.text")}" }
        .firstOrNull { it.contains("Nova corrida") }

    @Test
    fun comATelaFechadaMandaAPosicaoEAvisaPedidoNaoDispensado() {
        // The first order is dispensed before the service starts, so only the second order, for
        // Shopping Osasco, may raise a notice. Its title must begin with the fare and its text
        // must end with the destination.
        val id = pedir("passageiro@teste.com", "Av. dos Autonomistas, 900")
        MotoristaService.dispensar(id)
        Robolectric.buildService(MotoristaService::class.java).create().startCommand(0, 1)
        Teste.gps(-23.5300, -46.7900)
        // The wait ends when the fake user's lat equals the GPS value set just before.
        MotoristaService.telaFechou()
        Teste.esperar { ServidorFalso.usuario("motorista@teste.com")!!.optDouble("lat") == -23.5300 }
        assertNull(aviso())                    // o dispensado não toca de novo
        val outra = synchronized(ServidorFalso) {
            ServidorFalso.novoUsuario("carla@teste.com", "Carla Dois", "passageiro", "39053344705", "11955554444", "f").put("liberado", true)
        }
        pedir(outra.getString("email"), "Shopping Osasco")
        MotoristaService.telaFechou()
        Teste.esperar { aviso() != null }
        assertTrue(aviso()!!.startsWith("🚗 Nova corrida: R$") && aviso()!!.endsWith("→ Shopping Osasco"))
        // Opening the screen must remove the order notice at once, with no wait.
        MotoristaService.telaAbriu()
        assertNull(aviso())
    }

    @Test
    fun offlinePeloBotaoDaNotificacaoEOnlineDeNovoSemCorrida() {
        val id = pedir("passageiro@teste.com", "Av. dos Autonomistas, 900")
        Teste.acao(mot, "mot_aceitar", JSONObject().put("id", id))
        MotoristaService.iniciar(app)
        // The foreground notification is kept so that its OFFLINE action can be fired after the
        // ride ends.
        val s = Robolectric.buildService(MotoristaService::class.java).create().startCommand(0, 1).get()
        val n = shadowOf(s).lastForegroundNotification
        assertEquals("🔥 Você está online", n.extras.getCharSequence("android.title").toString())
        MotoristaService.telaFechou()          // com a tela fechada, anota a corrida
        Teste.esperar { notificacoes.allNotifications.any { it.extras.getCharSequence("android.title") == "🚗 Em corrida" } }
        MotoristaService.setTelaVisivel(true)  // e ela termina com a tela aberta
        Teste.acao(mot, "mot_iniciar", JSONObject().put("id", id)); Teste.acao(mot, "mot_finalizar", JSONObject().put("id", id))
        assertEquals("OFFLINE", n.actions[0].title.toString())
        // Sending the action's PendingIntent must mark the driver offline on the server and leave
        // rodando false.
        n.actions[0].actionIntent.send()
        Teste.esperar { !ServidorFalso.usuario("motorista@teste.com")!!.optBoolean("online") && !MotoristaService.rodando }
        // online de novo, sem corrida
        MotoristaService.iniciar(app)
        // Starting again after going offline shows the online title, not the ride title.
        val s2 = Robolectric.buildService(MotoristaService::class.java).create().startCommand(0, 1).get()
        assertEquals("🔥 Você está online", shadowOf(s2).lastForegroundNotification.extras.getCharSequence("android.title").toString())
    }
}
