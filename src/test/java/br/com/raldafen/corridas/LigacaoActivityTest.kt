/*
 * Tests voice calls within a ride between the app and a second RtcEngine in the same process that
 * plays the driver's phone. The before step creates an accepted ride and grants RECORD_AUDIO. The
 * driver side uses lig_* actions through Teste.acao and joins the channel with the token, channel
 * and uid that the server returns. Each test opens LigacaoActivity to place or take a call and
 * follows the shared Chamada state. The after step leaves the channel and ends any call, so the
 * next test begins with no call running.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import br.com.raldafen.corridas.databinding.ActivityLigacaoBinding
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import org.json.JSONObject
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class LigacaoActivityTest {
    /**
     * Id of the accepted ride, set in the before step.
     */
    private var corrida = 0
    private lateinit var mot: String
    private val app get() = RuntimeEnvironment.getApplication()

    /** O celular do motorista: um segundo motor de voz neste processo. */
    private val saiu = mutableListOf<Int>()
    /**
     * Uid of the last user that joined the driver's engine; it stays 0 until someone joins.
     */
    private var entrou = 0
    /**
     * Built on first use; the after step uses it too, so every test ends up creating it.
     */
    private val celular by lazy {
        RtcEngine.create(RtcEngineConfig().apply {
            mContext = app; mAppId = "falso-agora"
            mEventHandler = object : IRtcEngineEventHandler() {
                override fun onUserJoined(uid: Int, elapsed: Int) { entrou = uid }
                // Each offline uid is appended, so saiu.size counts how many users the driver's
                // side saw leave.
                override fun onUserOffline(uid: Int, reason: Int) { saiu += uid }
            }
        })
    }

    @Before
    fun preparar() {
        // corridaAceita yields the ride id and the driver's token as a pair.
        corridaAceita().let { corrida = it.first; mot = it.second }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun limpar() {
        // Leaves the channel first, then ends Chamada, resetting the shared call state between
        // tests.
        celular.leaveChannel()
        Chamada.encerrar("fim do teste")
    }

    private fun abrir(i: Intent): ActivityLigacaoBinding {
        val a = Robolectric.buildActivity(LigacaoActivity::class.java, i).setup().get()
        // Binds to the content view's first child, giving typed access to the layout's views.
        return ActivityLigacaoBinding.bind(a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /**
     * joinChannel returns 0 on success; the token, channel and uid come from the server's call
     * record.
     */
    private fun entrarNoCanal(l: JSONObject) =
        assertEquals(0, celular.joinChannel(l.getString("token"), l.getString("canal"), l.getInt("uid"), ChannelMediaOptions()))

    @Test
    fun ligaEOutroLadoAtende() {
        val b = abrir(LigacaoActivity.ligar(app, corrida, "Bruno"))
        assertEquals("Chamando…", b.txtEstado.text.toString())
        assertEquals("Bruno", b.txtNome.text.toString())
        assertEquals("B", b.txtInicial.text.toString())
        // o motorista vê a ligação tocando e atende
        fun tocando() = Teste.acao(mot, "mot_estado", JSONObject()).getJSONObject("corrida").optJSONObject("ligacao")
        // Waits until the server lists the call and Chamada holds its id, so the two ids can be
        // compared.
        Teste.esperar { tocando() != null && Chamada.ligId > 0 }
        val toca = tocando()!!
        assertEquals(Chamada.ligId, toca.getInt("id"))
        entrarNoCanal(Teste.acao(mot, "lig_atender", JSONObject().put("lig", toca.getInt("id"))))
        // The timer runs from 00:0x, so only the prefix is checked.
        Teste.esperar { b.txtEstado.text.startsWith("Em ligação · 00:0") }
        assertEquals(Chamada.Estado.EM_LIGACAO, Chamada.estado)
        // The driver's engine saw the app's user join.
        assertTrue(entrou > 0)
    }

    @Test
    fun outroLadoRecusaQuemLigou() {
        val b = abrir(LigacaoActivity.ligar(app, corrida, "Bruno"))
        Teste.esperar { Chamada.ligId > 0 && Chamada.estado == Chamada.Estado.CHAMANDO }
        Teste.acao(mot, "lig_recusar", JSONObject().put("lig", Chamada.ligId))
        // Moves the main looper clock two seconds ahead so delayed tasks on it run before the
        // state check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Teste.esperar { Chamada.estado == Chamada.Estado.NADA }
        assertEquals("Não atendeu.", b.txtEstado.text.toString())
    }

    @Test
    fun atendeMudoVivaVozEDesliga() {
        // Here the driver starts the call, so the app opens in receiving mode with the server's
        // call id.
        val lig = Teste.acao(mot, "lig_iniciar", JSONObject().put("corrida_id", corrida)).getJSONObject("lig")
        entrarNoCanal(lig)
        val b = abrir(LigacaoActivity.receber(app, lig.getInt("id"), corrida, "Bruno"))
        assertEquals(View.VISIBLE, b.boxRecebendo.visibility)
        // The call controls stay hidden until the call is answered.
        assertEquals(View.GONE, b.boxControles.visibility)
        b.btnAtender.performClick()
        Teste.esperar { Chamada.estado == Chamada.Estado.EM_LIGACAO }
        assertEquals(View.GONE, b.boxRecebendo.visibility)
        // Answering in the app also marks the server record as atendida.
        assertEquals("atendida", Teste.acao(mot, "lig_estado", JSONObject().put("lig", lig.getInt("id"))).getString("status"))

        val mudo = b.btnMudo.text.toString()
        // Waiting on a label change shows the toggle took effect, without depending on the label's
        // wording.
        b.btnMudo.performClick(); Teste.esperar { b.btnMudo.text.toString() != mudo }
        assertTrue(Chamada.mudo)
        val vivaVoz = b.btnVivaVoz.text.toString()
        b.btnVivaVoz.performClick(); Teste.esperar { b.btnVivaVoz.text.toString() != vivaVoz }
        assertTrue(Chamada.vivaVoz)

        b.btnDesligar.performClick()
        // Hanging up changes Chamada right away, while the server status is waited on below.
        assertEquals(Chamada.Estado.NADA, Chamada.estado)
        // The driver's engine saw exactly one user leave.
        assertEquals(1, saiu.size)
        Teste.esperar { Teste.acao(mot, "lig_estado", JSONObject().put("lig", lig.getInt("id"))).getString("status") == "encerrada" }
        assertEquals("Ligação encerrada.", b.txtEstado.text.toString())
    }

    @Test
    fun recusaLigacaoRecebida() {
        val lig = Teste.acao(mot, "lig_iniciar", JSONObject().put("corrida_id", corrida)).getJSONObject("lig")
        val b = abrir(LigacaoActivity.receber(app, lig.getInt("id"), corrida, "Bruno"))
        b.btnRecusar.performClick()
        Teste.esperar { Chamada.estado == Chamada.Estado.NADA }
        // Refusing an incoming call also closes the server record as encerrada.
        assertEquals("encerrada", Teste.acao(mot, "lig_estado", JSONObject().put("lig", lig.getInt("id"))).getString("status"))
        assertEquals("Ligação recusada.", b.txtEstado.text.toString())
    }

    @Test
    fun outroLadoDesligaEncerraAqui() {
        val lig = Teste.acao(mot, "lig_iniciar", JSONObject().put("corrida_id", corrida)).getJSONObject("lig")
        entrarNoCanal(lig)
        val b = abrir(LigacaoActivity.receber(app, lig.getInt("id"), corrida, "Bruno"))
        b.btnAtender.performClick()
        Teste.esperar { Chamada.estado == Chamada.Estado.EM_LIGACAO }
        // The driver only leaves the channel, with no server action, and that alone must end the
        // call in the app.
        celular.leaveChannel()
        Teste.esperar { Chamada.estado == Chamada.Estado.NADA }
        assertEquals("A ligação terminou.", b.txtEstado.text.toString())
        assertFalse(Chamada.ativa)
    }
}
