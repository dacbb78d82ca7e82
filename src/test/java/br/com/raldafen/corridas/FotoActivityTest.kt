/*
 * Checks that a passenger whose profile photo was removed from the fake server is sent by
 * MainActivity to a mandatory FotoActivity. There, save stays disabled and back is hidden until a
 * gallery image is picked. Saving then uploads the image under the foto:<user id> key and returns
 * to MainActivity.
 */
package br.com.raldafen.corridas

import android.view.View
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FotoActivityTest {

    @Test
    fun semFotoMainPedeFotoQueVemDaGaleriaESobe() {
        Teste.preparar()
        Teste.gps()
        Teste.entrar("passageiro@teste.com")
        // The key joins "foto:" and the numeric user id; an id of 7 would give foto:7.
        val chave = "foto:" + ServidorFalso.usuario("passageiro@teste.com")!!.getInt("id")
        synchronized(ServidorFalso) { ServidorFalso.arquivos.remove(chave) }

        val i = Teste.proxima(Robolectric.buildActivity(MainActivity::class.java).setup().get())!!
        assertEquals(FotoActivity::class.java.name, i.component!!.className)
        assertTrue(i.getBooleanExtra("obrigatoria", false))
        val act = Teste.abrir(i)
        val salvar = act.findViewById<View>(R.id.btnSalvar)
        assertFalse(salvar.isEnabled)
        // A mandatory photo offers no way back.
        assertEquals(View.GONE, act.findViewById<View>(R.id.btnVoltar).visibility)

        act.findViewById<View>(R.id.btnGaleria).performClick()
        Imagens.galeria(act)
        // Save turns on only after an image has been chosen.
        assertTrue(salvar.isEnabled)
        salvar.performClick()
        assertEquals(MainActivity::class.java.name, Teste.proxima(act)!!.component!!.className)
        assertTrue(synchronized(ServidorFalso) { ServidorFalso.arquivos.containsKey(chave) })
    }
}
