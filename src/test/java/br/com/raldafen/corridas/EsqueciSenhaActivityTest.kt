/*
 * Covers the password reset round trip from the login screen. The e-mail typed on LoginActivity
 * travels in the intent to EsqueciSenhaActivity, and the reset code is requested and read from the
 * success message. A wrong code is refused, while the right one saves the password and finishes
 * with RESULT_OK. That result is handed back to the login activity, which must fill the e-mail,
 * show a notice and accept the new password.
 */
package br.com.raldafen.corridas

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EsqueciSenhaActivityTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun codigoSenhaNovaEVoltaAoLoginComEmail() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edtEmail).setText("Passageiro@Teste.com")
        login.findViewById<View>(R.id.btnEsqueci).performClick()
        // The reset screen is started for a result; this captured request is reused both to build
        // EsqueciSenhaActivity and to hand its result back to login.
        val pedido = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).clearNextStartedActivities()    // já tratado: a próxima tela esperada do login é a do fim
        val a = Robolectric.buildActivity(EsqueciSenhaActivity::class.java, pedido.intent).setup().get()
        fun txt(id: Int) = a.findViewById<TextView>(id)
        // The e-mail arrives exactly as typed, capital letters included.
        assertEquals("Passageiro@Teste.com", txt(R.id.edtEmail).text.toString())

        // passo 1: o código (no modo de teste ele vem na mensagem)
        txt(R.id.btnAcao).performClick()
        Teste.esperar { a.findViewById<View>(R.id.vCodigo).isShown }
        // The six-digit code is parsed from txtOk; if the message wording changes, the !! fails
        // here.
        val codigo = Regex("o código é (\\d{6})").find(txt(R.id.txtOk).text)!!.groupValues[1]
        assertEquals("Salvar senha nova", txt(R.id.btnAcao).text.toString())

        // passo 2: código errado é recusado; o certo grava a senha e devolve o e-mail
        txt(R.id.edtSenha).text = "nova123"; txt(R.id.edtSenha2).text = "nova123"
        // Picks a code that can't match: 111111 when the real code is 000000, otherwise 000000.
        txt(R.id.edtCodigo).text = if (codigo == "000000") "111111" else "000000"
        txt(R.id.btnAcao).performClick()
        Teste.esperar { txt(R.id.txtErro).text.toString() == "Código incorreto. Confira o e-mail." }
        txt(R.id.edtCodigo).text = codigo
        txt(R.id.btnAcao).performClick()
        Teste.esperar { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        // de volta ao login: e-mail preenchido e a senha nova entra
        shadowOf(login).receiveResult(pedido.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
        // Login shows the e-mail in lowercase, unlike the mixed case that was typed.
        assertEquals("passageiro@teste.com", login.findViewById<EditText>(R.id.edtEmail).text.toString())
        assertEquals("Senha alterada! Entre com a senha nova.", login.findViewById<TextView>(R.id.txtOkLogin).text.toString())
        login.findViewById<EditText>(R.id.edtSenha).setText("nova123")
        login.findViewById<View>(R.id.btnEntrar).performClick()
        assertEquals(MainActivity::class.java.name, Teste.proxima(login)!!.component!!.className)
        // Success is confirmed on the shared session as well as by the screen change.
        assertTrue(Api.sessao.logado)
    }
}
