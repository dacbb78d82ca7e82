package br.com.raldafen.corridas

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MascarasTest {

    @Test
    fun telefoneFixoDe10OuCelularDe11() {
        val campo = EditText(RuntimeEnvironment.getApplication()).also { Mascaras.telefone(it) }
        campo.setText("1136854471")
        assertEquals("(11) 3685-4471", campo.text.toString())
        campo.append("2")                   // o 11º dígito passa ao molde do celular
        assertEquals("(11) 36854-4712", campo.text.toString())
    }

    @Test
    fun linkWhatsPoeO55MesmoComDdd55() {
        assertEquals("https://wa.me/5555999998888", linkWhats("(55) 99999-8888"))   // DDD 55, sem o país
        assertEquals("https://wa.me/5511999998888", linkWhats("+55 11 99999-8888"))
    }

    @Test
    fun cpfValidoConfereOsDoisDigitos() {
        // com ou sem pontuação; primeiro dígito 0 pelo resto 10
        listOf("529.982.247-25", "11144477735", "390.533.447-05").forEach { assertTrue(it, Mascaras.cpfValido(it)) }
        listOf(
            "529.982.247-35", "529.982.247-24", // um dígito verificador errado
            "111.111.111-11", "00000000000",    // repetidos passam na conta, mas não valem
            "5299822472", "529982247250",       // dígitos de menos ou de mais
        ).forEach { assertFalse(it, Mascaras.cpfValido(it)) }
    }
}
