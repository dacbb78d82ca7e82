package br.com.raldafen.corridas

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PerfilActivityTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun mostraFotoDadosESecoesETrocaAFoto() {
        Teste.entrar("motorista@teste.com")
        val a = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        fun txt(id: Int) = a.findViewById<TextView>(id).text.toString()
        val secoes = a.findViewById<LinearLayout>(R.id.listaSecoes)
        Teste.esperar { secoes.childCount > 0 && a.findViewById<ImageView>(R.id.imgPerfil).drawable != null }
        assertEquals("Bruno Motorista", txt(R.id.txtNomePerfil))
        assertEquals("Motorista", txt(R.id.txtPerfilTipo))
        assertEquals("Cadastro liberado", txt(R.id.txtPerfilSituacao))
        assertEquals("0 corridas", txt(R.id.txtPerfilResumo))
        val cartoes = (0 until secoes.childCount).map { secoes.getChildAt(it) }
        assertEquals(listOf("Dados", "Endereço", "Veículo", "CNH"),
            cartoes.map { it.findViewById<TextView>(R.id.txtTituloCartao).text.toString() })
        // cada dado numa linha "rótulo / valor" do cartão
        val veiculo = cartoes[2].findViewById<LinearLayout>(R.id.linhas)
        val linhas = (0 until veiculo.childCount).associate { i -> veiculo.getChildAt(i).let {
            it.findViewById<TextView>(R.id.txtRotulo).text.toString() to it.findViewById<TextView>(R.id.txtValor).text.toString() } }
        assertEquals("Onix prata", linhas["Modelo"])
        assertEquals("ABC1D23", linhas["Placa"])
        assertEquals("***.444.777-**", (cartoes[0].findViewById<LinearLayout>(R.id.linhas).getChildAt(2)
            .findViewById<TextView>(R.id.txtValor)).text.toString())

        a.findViewById<View>(R.id.btnTrocarFoto).performClick()
        val foto = shadowOf(a).nextStartedActivity
        assertEquals(FotoActivity::class.java.name, foto.component!!.className)
        assertEquals(false, foto.getBooleanExtra("obrigatoria", false))
    }
}
