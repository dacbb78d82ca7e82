/*
 * Drives a passenger through resubmitting a refused document. The fake server's user record is
 * edited so the RG is refused with a reason. MainActivity then routes to DocumentosActivity, and
 * the test checks the refusal notice, the missing-file error, picking a file from the gallery and
 * the return to MainActivity. Reads and writes of the shared user record are done while holding
 * the ServidorFalso lock.
 */
package br.com.raldafen.corridas

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import falso.ServidorFalso
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentosActivityTest {

    @Test
    fun documentoRecusadoReenviadoVoltaAoInicio() {
        Teste.preparar()
        Teste.gps()
        Teste.entrar("passageiro@teste.com")
        val ana = ServidorFalso.usuario("passageiro@teste.com")!!
        // The record is changed in place, so it must be edited before MainActivity is built for
        // the next request to see the refusal and motivo_recusa.
        synchronized(ServidorFalso) { ana.put("docs", JSONObject().put("rg", "recusado")).put("motivo_recusa", "foto ilegível") }

        val i = Teste.proxima(Robolectric.buildActivity(MainActivity::class.java).setup().get())!!
        assertEquals(DocumentosActivity::class.java.name, i.component!!.className)
        val act = Teste.abrir(i)
        val lista = act.findViewById<LinearLayout>(R.id.listaDocs)
        val erro = act.findViewById<TextView>(R.id.txtErro)
        // The list fills after the server answers, so the refusal text is only checked once the
        // single row has appeared.
        Teste.esperar { lista.childCount == 1 }
        assertEquals("Seu cadastro foi recusado: foto ilegível. Envie os documentos de novo.", erro.text.toString())

        val enviar = act.findViewById<View>(R.id.btnEnviar)
        enviar.performClick()
        // Sending with no file chosen keeps the screen open and names the missing document instead
        // of uploading.
        assertEquals("Falta: RG ou CNH (documento com foto)", erro.text.toString())
        lista.getChildAt(0).findViewById<View>(R.id.btnArquivo).performClick()
        // Imagens.galeria answers the gallery request that the row's btnArquivo started, so it
        // must come after that click.
        Imagens.galeria(act)
        enviar.performClick()
        assertEquals(MainActivity::class.java.name, Teste.proxima(act)!!.component!!.className)
        // After the upload the fake server moves the RG from recusado to analise.
        assertEquals("analise", synchronized(ServidorFalso) { ana.getJSONObject("docs").optString("rg") })
    }
}
