package br.com.raldafen.corridas

import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PixActivityTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun saldoMostradoECpfSalvoComoChave() {
        Teste.entrar("motorista@teste.com")
        val c = ServidorFalso.corridas[corridaFinalizada()]!!       // em dinheiro: a parte da plataforma fica devendo
        val deve = ServidorFalso.r2(c.getDouble("valor_final") - c.getDouble("ganho_final"))

        val a = Robolectric.buildActivity(PixActivity::class.java).setup().get()
        fun txt(id: Int) = a.findViewById<TextView>(id).text.toString()
        Teste.esperar { txt(R.id.txtPixAtual).isNotEmpty() }
        assertEquals("− ${moeda(deve)}", txt(R.id.txtSaldo))
        assertTrue(txt(R.id.txtSaldoInfo).contains("Parte da plataforma nas corridas em dinheiro (1): − ${moeda(deve)}"))
        assertTrue(txt(R.id.txtSaldoInfo).contains("Você deve ${moeda(deve)} à plataforma."))
        assertEquals("Chave atual: CPF ***.444.777-**", txt(R.id.txtPixAtual))
        assertEquals("111.444.777-35", txt(R.id.edtCpf))

        // CPF com dígito errado: o campo avisa e nada vai ao servidor
        val campo = a.findViewById<TextView>(R.id.edtCpf)
        campo.text = "11144477736"
        assertEquals("CPF inválido", a.findViewById<TextInputLayout>(R.id.tilCpf).error)
        a.findViewById<TextView>(R.id.btnSalvar).performClick()
        assertEquals("CPF inválido. A chave Pix precisa ser um CPF.", txt(R.id.txtErro))
        assertEquals("11144477735", ServidorFalso.usuario("motorista@teste.com")!!.getString("pix_cpf"))

        campo.text = "52998224725"
        a.findViewById<TextView>(R.id.btnSalvar).performClick()
        Teste.esperar { txt(R.id.txtOk).isNotEmpty() }
        assertEquals("Chave Pix salva!", txt(R.id.txtOk))
        assertEquals("Chave atual: CPF ***.982.247-**", txt(R.id.txtPixAtual))
        assertEquals("52998224725", ServidorFalso.usuario("motorista@teste.com")!!.getString("pix_cpf"))
    }
}
