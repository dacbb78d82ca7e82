package br.com.raldafen.corridas

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VeiculosActivityTest {
    private val bruno get() = ServidorFalso.usuario("motorista@teste.com")!!

    @Before fun antes() { Teste.preparar(); Teste.entrar("motorista@teste.com") }

    private fun abrir(n: Int): VeiculosActivity = Robolectric.buildActivity(VeiculosActivity::class.java).setup().get()
        .also { a -> Teste.esperar { a.findViewById<LinearLayout>(R.id.listaVeiculos).childCount == n } }
    private fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
    private fun confirmar() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun cadastrarVeiculoComCrlv() {
        val a = abrir(1)
        a.findViewById<View>(R.id.btnNovo).performClick()
        a.findViewById<View>(R.id.btnSalvar).performClick()
        assertEquals("Escolha o tipo de veículo: carro ou moto.", a.txt(R.id.txtErroNovo))
        a.findViewById<View>(R.id.rbMoto).performClick(); a.findViewById<View>(R.id.rbEntregas).performClick()
        mapOf(R.id.edtModelo to "CG 160", R.id.edtCor to "preta", R.id.edtPlaca to "xyz-9a87", R.id.edtAno to "2021")
            .forEach { (id, t) -> a.findViewById<TextView>(id).text = t }
        a.findViewById<View>(R.id.btnSalvar).performClick()
        assertEquals("Envie o documento do veículo (CRLV).", a.txt(R.id.txtErroNovo))

        // o CRLV vem de um arquivo escolhido
        val arq = File(a.cacheDir, "crlv.jpg").apply { writeBytes(ServidorFalso.arquivos["foto:1"]!!) }
        a.findViewById<LinearLayout>(R.id.listaDocs).getChildAt(0).findViewById<View>(R.id.btnArquivo).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(arq)))
        a.findViewById<View>(R.id.btnSalvar).performClick()

        val lista = a.findViewById<LinearLayout>(R.id.listaVeiculos)
        Teste.esperar { lista.childCount == 2 }
        assertEquals("Veículo enviado. Ele fica em análise até a administração aprovar.", a.txt(R.id.txtOk))
        val novo = lista.getChildAt(1)
        assertEquals("CG 160 preta · 2021 · XYZ9A87", novo.findViewById<TextView>(R.id.txtDescricao).text.toString())
        assertEquals("⏳ Em análise pela administração", novo.findViewById<TextView>(R.id.txtSituacao).text.toString())
        val v = ServidorFalso.veiculos.values.single { it.getString("placa") == "XYZ9A87" }
        assertEquals("moto entregas", v.getString("tipo") + " " + v.getString("servico"))
        assertNotNull(ServidorFalso.arquivos["crlv:${v.getInt("id")}"])
    }

    @Test
    fun usarOutroERemoverOAntigo() {
        val onix = bruno.getInt("veiculo_id")
        val moto = ServidorFalso.novoVeiculo(bruno.getInt("id"), "moto", "entregas", "CG 160", "preta", 2021, "XYZ9A87")
            .put("situacao", "aprovado").getInt("id")
        ServidorFalso.novoVeiculo(bruno.getInt("id"), "carro", "passageiros", "HB20", "branco", 2019, "DEF4G56")
        val a = abrir(3)
        val lista = a.findViewById<LinearLayout>(R.id.listaVeiculos)

        lista.getChildAt(2).performClick()            // em análise: só avisa
        assertEquals("Esse veículo ainda está em análise pela administração.", ShadowToast.getTextOfLatestToast())

        lista.getChildAt(1).performClick(); confirmar()
        Teste.esperar { a.txt(R.id.txtOk).isNotEmpty() }
        assertEquals("Pronto! Agora você está usando: Moto · Entregas.", a.txt(R.id.txtOk))
        assertEquals(moto, bruno.getInt("veiculo_id"))
        assertEquals("✓ Em uso", lista.getChildAt(1).findViewById<TextView>(R.id.rbUsar).text.toString())

        lista.getChildAt(0).findViewById<View>(R.id.btnRemover).performClick(); confirmar()
        Teste.esperar { lista.childCount == 2 }
        assertFalse(ServidorFalso.veiculos.containsKey(onix))
    }

    @Test
    fun salvarFormasDePagamento() {
        val a = abrir(1)
        val formas = a.findViewById<LinearLayout>(R.id.listaFormas)
        assertEquals("Dinheiro  (você recebe na hora)", (formas.getChildAt(0) as CheckBox).text.toString())
        assertTrue("texto claro na caixa escura", Color.luminance((formas.getChildAt(0) as CheckBox).currentTextColor) > 0.5f)
        (0 until formas.childCount).forEach { (formas.getChildAt(it) as CheckBox).isChecked = false }
        a.findViewById<View>(R.id.btnSalvarFormas).performClick()
        assertEquals("Marque pelo menos uma forma de pagamento.", ShadowToast.getTextOfLatestToast())

        (formas.getChildAt(1) as CheckBox).isChecked = true
        a.findViewById<View>(R.id.btnSalvarFormas).performClick()
        Teste.esperar { a.txt(R.id.txtOk).isNotEmpty() }
        assertEquals("Formas de pagamento salvas.", a.txt(R.id.txtOk))
        assertEquals("[\"pix\"]", bruno.getJSONArray("formas").toString())
    }
}
