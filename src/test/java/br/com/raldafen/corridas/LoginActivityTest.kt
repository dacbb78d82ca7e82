/*
 * Checks LoginActivity in two ways. Empty fields and a wrong password show errors and keep the
 * button usable, while the right password opens MainActivity on a cleared task and fills
 * Api.sessao. The subtitle follows the fake server's apenasOsasco setting. A session notice
 * waiting in Api.sessao is shown on the next open and then cleared.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before fun antes() { Teste.preparar() }

    /**
     * Reads a view's text as a plain String for comparison.
     */
    private fun texto(a: LoginActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun entraComErrosDeCampoVazioESenhaErrada() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = a.findViewById<EditText>(R.id.edtEmail); val senha = a.findViewById<EditText>(R.id.edtSenha)
        val entrar = a.findViewById<TextView>(R.id.btnEntrar)
        // The message is checked without waiting, so the empty-field check happens before any
        // request.
        entrar.performClick()
        assertEquals("Informe e-mail e senha.", texto(a, R.id.txtErro))
        // Surrounding spaces in the e-mail are accepted; 654321 differs from the seed password
        // 123456 used next.
        email.setText(" passageiro@teste.com "); senha.setText("654321"); entrar.performClick()
        Teste.esperar { texto(a, R.id.txtErro) == "E-mail ou senha incorretos." }
        assertTrue(entrar.isEnabled)
        senha.setText("123456"); entrar.performClick()
        val i = Teste.proxima(a)!!
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops login from the task, so Back does not return to it.
        assertTrue(i.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("Ana Passageira", Api.sessao.nome)
        assertEquals("passageiro", Api.sessao.tipo)
        assertTrue(Api.sessao.logado)
    }

    @Test
    fun subtituloDaConfigEAvisoDeSessaoUmaVez() {
        // o servidor liberou outras cidades: o subtítulo segue a config_publica
        ServidorFalso.apenasOsasco = false
        // A notice put in the session before the activity starts is displayed when it opens.
        Api.sessao.avisoLogin = "Sua sessão expirou. Entre de novo."
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("Sua sessão expirou. Entre de novo.", texto(a, R.id.txtErro))
        // Reading the notice clears it, which is why the second LoginActivity shows an empty
        // error.
        assertNull(Api.sessao.avisoLogin)
        // The subtitle depends on the server's config_publica reply, hence the wait.
        Teste.esperar { texto(a, R.id.txtSubLogin) == "Peça ou faça corridas." }
        // reaberta: sem aviso, e com Osasco de volta o subtítulo volta a citar a cidade
        ServidorFalso.apenasOsasco = true
        val b = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The same flag set back to true brings the city name into the subtitle again.
        Teste.esperar { texto(b, R.id.txtSubLogin) == "Peça ou faça corridas dentro de Osasco." }
        assertEquals("", texto(b, R.id.txtErro))
    }
}
