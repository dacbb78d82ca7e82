package br.com.raldafen.corridas

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import falso.ServidorFalso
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

@RunWith(RobolectricTestRunner::class)
class FotosEntregaActivityTest {
    @Before fun antes() {
        Teste.preparar(); Teste.entrar("motorista@teste.com")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * The intent from FotosEntregaActivity.abrir carries the ride id, the stage "coleta" and the
     * numbers 1 and 2; the counter later reads "N de 2", matching the 2.
     */
    private fun abrir(id: Int) = Robolectric.buildActivity(FotosEntregaActivity::class.java,
        FotosEntregaActivity.abrir(RuntimeEnvironment.getApplication(), id, "coleta", 1, 2)).setup().get()

    /** O app de câmera grava a foto no Uri pedido e responde OK. */
    private fun fotografar(a: Activity) {
        val pedido = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.action)
        val uri = pedido.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The fake server's foto:1 bytes serve as the picture, so that entry must exist after
        // Teste.preparar.
        a.contentResolver.openOutputStream(uri)!!.use { it.write(ServidorFalso.arquivos["foto:1"]) }
        // A null data intent is what camera apps return when EXTRA_OUTPUT was given, so the
        // activity has to take the picture from the Uri.
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun fotosDaColetaEnviadasDevolvemEtapaECorrida() {
        val mot = Teste.token("motorista@teste.com")
        val id = pedidoAna(Teste.token("passageiro@teste.com"))
        // Going online and then accepting assigns the ride to this driver before any photos are
        // sent.
        Teste.acao(mot, "mot_online", JSONObject().put("online", true).put("lat", -23.5318).put("lng", -46.7772))
        Teste.acao(mot, "mot_aceitar", JSONObject().put("id", id).put("lat", -23.5318).put("lng", -46.7772))

        val a = abrir(id)
        val enviar = a.findViewById<Button>(R.id.btnEnviar); val tirar = a.findViewById<Button>(R.id.btnTirar)
        val contagem = a.findViewById<TextView>(R.id.txtContagem)
        assertFalse(enviar.isEnabled)
        fotografar(a)                                  // a câmera abre sozinha ao entrar
        assertEquals("1 de 2 foto", contagem.text.toString())
        // Later photos need a tap on tirar; only the first one opens the camera by itself.
        tirar.performClick(); fotografar(a)
        assertEquals("2 de 2 fotos", contagem.text.toString())
        assertFalse(tirar.isShown)                     // chegou ao máximo
        // tirar2 discards the second photo, taking the count from 2 back to 1 with the singular
        // "foto".
        a.findViewById<TextView>(R.id.tirar2).performClick()
        assertEquals("1 de 2 foto", contagem.text.toString())

        enviar.performClick()
        Teste.esperar { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("coleta", shadowOf(a).resultIntent.getStringExtra("etapa"))
        assertEquals(id, shadowOf(a).resultIntent.getIntExtra("corrida_id", 0))
        // Exactly one stored entry matches this ride and the coleta stage.
        assertEquals(1, ServidorFalso.fotosEntrega.values.count { it.getInt("corrida_id") == id && it.getString("etapa") == "coleta" })
    }

    @Test
    fun recusaDoServidorFicaNaTela() {
        // No ride 999 is ever created, so the server answers with "Corrida não encontrada."
        val a = abrir(999)
        fotografar(a)
        a.findViewById<Button>(R.id.btnEnviar).performClick()
        val erro = a.findViewById<TextView>(R.id.txtErro)
        Teste.esperar { erro.text.isNotEmpty() }
        assertEquals("Corrida não encontrada.", erro.text.toString())
        assertFalse(a.isFinishing)
        // After the refusal the send button is enabled again so the driver can retry.
        assertTrue(a.findViewById<Button>(R.id.btnEnviar).isEnabled)
    }
}
