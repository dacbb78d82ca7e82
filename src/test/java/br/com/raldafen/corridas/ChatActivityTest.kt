/*
 * Tests the chat screen of an accepted ride. corridaAceita builds the ride: the logged-in
 * passenger places an order and the driver, through actions on his own token, goes online and
 * accepts it. abrir starts ChatActivity for that ride and binds ActivityChatBinding to the
 * screen's root, textos reads the message bubbles, and enviarDoMotorista posts from the driver's
 * side. The tests check loading and polling, sending, and the closed state after the ride ends.
 */
package br.com.raldafen.corridas

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.raldafen.corridas.databinding.ActivityChatBinding
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Ana (logada no app) pede e Bruno aceita pelo dublê; devolve (id da corrida, token do Bruno). */
internal fun corridaAceita(): Pair<Int, String> {
    Teste.preparar()
    // The driver's token is fetched before the passenger logs in, so the app session belongs to
    // the passenger while the driver acts only through Teste.acao.
    val mot = Teste.token("motorista@teste.com")
    val id = pedidoAna(Teste.entrar("passageiro@teste.com"))
    // The driver is put online with a position before mot_aceitar, and acceptance must report ok.
    Teste.acao(mot, "mot_online", JSONObject().put("online", true).put("lat", -23.5318).put("lng", -46.7772))
    assertTrue(Teste.acao(mot, "mot_aceitar", JSONObject().put("id", id)).optBoolean("ok"))
    return id to mot
}

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private var corrida = 0
    private lateinit var mot: String

    @Before
    fun preparar() { corridaAceita().let { corrida = it.first; mot = it.second } }

    private fun abrir(): ActivityChatBinding {
        val a = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.abrir(RuntimeEnvironment.getApplication(), corrida, "Bruno")).setup().get()
        // The first child of android.R.id.content is the activity's layout root, and bind looks up
        // every chat view again from it.
        return ActivityChatBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /**
     * Every child of lista is expected to be a TextView; any other view type fails the cast.
     */
    private fun textos(b: ActivityChatBinding) = (0 until b.lista.childCount).map { (b.lista.getChildAt(it) as TextView).text.toString() }

    private fun enviarDoMotorista(texto: String) = Teste.acao(mot, "chat_enviar", JSONObject().put("id", corrida).put("texto", texto))

    @Test
    fun listaEAtualizaAsMensagens() {
        enviarDoMotorista("Cheguei na portaria")
        val b = abrir()
        Teste.esperar { textos(b).size == 1 }
        // A bubble starts with the message text and a newline, so startsWith checks the text
        // without depending on what follows.
        assertTrue(textos(b)[0].startsWith("Cheguei na portaria\n"))
        assertEquals(corrida, ChatActivity.abertaId)
        // uma nova do motorista aparece na busca seguinte (4 s depois), sem repetir a anterior
        enviarDoMotorista("Carro prata")
        // Advances 4 s so the screen's next fetch runs; the size check then confirms the first
        // message is not added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Teste.esperar { textos(b).size == 2 }
        assertTrue(textos(b)[1].startsWith("Carro prata\n"))
        // a busca marcou as do motorista como lidas
        assertEquals(0, Teste.acao(mot, "mot_estado").getJSONObject("corrida").getJSONObject("chat").optInt("nao_lidas"))
    }

    @Test
    fun enviaMensagem() {
        val b = abrir()
        b.edtMensagem.setText("Já estou descendo")
        b.btnEnviar.performClick()
        Teste.esperar { textos(b).size == 1 }
        // After sending, the input box is cleared.
        assertEquals("", b.edtMensagem.text.toString())
        val doMotorista = Teste.acao(mot, "chat_listar", JSONObject().put("id", corrida).put("desde", 0)).getJSONArray("mensagens")
        assertEquals("Já estou descendo", doMotorista.getJSONObject(0).getString("texto"))
        // Seen from the driver, a passenger's message has minha set to false.
        assertFalse(doMotorista.getJSONObject(0).getBoolean("minha"))
    }

    @Test
    fun fechadaComCorridaTerminada() {
        enviarDoMotorista("Estou chegando")
        // The ride is started and then finished before the screen opens, so the chat opens already
        // closed.
        listOf("mot_iniciar", "mot_finalizar").forEach { Teste.acao(mot, it, JSONObject().put("id", corrida)) }
        val b = abrir()
        Teste.esperar { b.txtFechado.visibility == View.VISIBLE }
        assertEquals(1, textos(b).size)
        // In a closed chat the send row is hidden, while the earlier message is still listed.
        assertEquals(View.GONE, b.boxEnviar.visibility)
    }
}
