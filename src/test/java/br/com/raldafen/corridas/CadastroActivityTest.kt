/*
 * Sign-up screen tests, plus Imagens, which writes real JPEG files and answers the screen's
 * pending camera or gallery request. The @Before step grants camera permission, sets a GPS
 * position and waits until the area notice is shown. confirmarEmail requests a code, reads it from
 * the on-screen notice and confirms it, and preencher fills a complete passenger form on top of
 * that. The tests cover the CEP lookup, wrong and right codes, a passenger with photo and
 * document, and a driver with vehicle and CNH. They also cover the local check for a missing field
 * and the server refusing a sign-up made outside the area.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import falso.ServidorFalso
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Apoio dos testes de foto e documentos: a imagem que a câmera ou a galeria devolvem. */
object Imagens {
    /** Grava um JPEG de verdade em [arq]. */
    fun jpeg(arq: File): File {
        // Creates parent folders so nested targets such as fotos/selfie.jpg can be written.
        arq.parentFile?.mkdirs()
        // An 800×600 RGB image with a 400×300 coloured rectangle, so the file is a decodable,
        // non-blank JPEG.
        ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = java.awt.Color(200, 120, 40); fillRect(100, 100, 400, 300) }
        }, "jpg", arq)
        return arq
    }

    /** Responde ao próximo pedido de resultado da tela (câmera: [dado] null; galeria/arquivo: o Uri). */
    fun responder(act: Activity, dado: Uri?) {
        val pedido = shadowOf(act).nextStartedActivityForResult
        shadowOf(act).clearNextStartedActivities() // a câmera/galeria não é a tela seguinte
        // The camera answers with no data Intent and the file is found at its known destination.
        // The gallery answers with an Intent whose data is the file Uri.
        shadowOf(act).receiveResult(pedido.intent, Activity.RESULT_OK, dado?.let { Intent().setData(it) })
        Teste.esperar { true }
    }

    fun galeria(act: Activity) = responder(act, Uri.fromFile(jpeg(File(act.cacheDir, "galeria.jpg"))))

    /** A câmera grava no destino do FileProvider; o leitor do Robolectric não abre esse descritor, então o Uri é servido direto. */
    fun camera(act: Activity) {
        val arq = jpeg(File(act.cacheDir, "fotos/selfie.jpg"))
        // Registers the stream under Fotos.novoDestino(act), which must be the same Uri the screen
        // gave the camera for the photo to be read.
        shadowOf(act.contentResolver).registerInputStreamSupplier(Fotos.novoDestino(act)) { arq.inputStream() }
        responder(act, null)
    }
}

@RunWith(RobolectricTestRunner::class)
class CadastroActivityTest {

    private lateinit var act: CadastroActivity
    private val b get() = act.b

    @Before
    fun abrir() {
        Teste.preparar()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        Teste.gps()
        act = Robolectric.buildActivity(CadastroActivity::class.java).setup().get()
        Teste.esperar { b.txtAvisoOsasco.visibility == View.VISIBLE }
    }

    /** Pede o código, lê o código do aviso de teste e confirma. */
    private fun confirmarEmail(email: String) {
        b.edtEmail.setText(email)
        b.btnEnviarCodigo.performClick()
        Teste.esperar { b.boxCodigo.visibility == View.VISIBLE }
        // The code is taken as the last six characters of the send notice, the same slice the
        // code-check test uses.
        b.edtCodigo.setText(b.txtAvisoEnvio.text.takeLast(6))
        b.btnConfirmarCodigo.performClick()
        Teste.esperar { b.txtEmailOk.visibility == View.VISIBLE }
    }

    /** Formulário completo de passageiro (sem foto nem documentos), com o CEP buscado. */
    private fun preencher(email: String) {
        b.edtNome.setText("Carla Souza")
        b.edtTelefone.setText("11976543210")
        b.edtCpf.setText("39053344705")
        confirmarEmail(email)
        b.edtSenha.setText("segredo1"); b.edtSenha2.setText("segredo1")
        b.edtCep.setText("06020010")
        // Waits for the CEP lookup to fill the street before the number is typed.
        Teste.esperar { b.edtRua.text.toString().isNotEmpty() }
        b.edtNumero.setText("45")
        b.chkAceite.isChecked = true
    }

    @Test
    fun cepPreencheEnderecoOuAvisaQueNaoExiste() {
        b.edtCep.setText("06010000")
        Teste.esperar { b.edtCidade.text.toString().isNotEmpty() }
        // Eight digits typed come back formatted as five digits, a hyphen and three digits.
        assertEquals("06010-000", b.edtCep.text.toString())
        assertEquals(listOf("Rua Antônio Agú", "Centro", "Osasco", "SP"),
            listOf(b.edtRua, b.edtBairro, b.edtCidade, b.edtUf).map { it.text.toString() })
        // After a successful lookup, focus moves to the house number field.
        assertTrue(b.edtNumero.hasFocus())

        // An input that already has the hyphen is accepted, and a code with no address ends in the
        // "not found" status.
        b.edtCep.setText("99999-999")
        Teste.esperar { b.txtCepStatus.text.startsWith("CEP não encontrado") }
    }

    @Test
    fun codigoErradoRecusadoECodigoCertoConfirmaEmail() {
        b.edtEmail.setText("carla@teste.com")
        b.btnEnviarCodigo.performClick()
        Teste.esperar { b.boxCodigo.visibility == View.VISIBLE }
        assertEquals("Reenviar código", b.btnEnviarCodigo.text.toString())
        assertTrue(b.txtTempoCodigo.text.startsWith("O código vale por 4 min"))
        val codigo = b.txtAvisoEnvio.text.takeLast(6).toString()

        // Picks a wrong code that can never equal the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        b.edtCodigo.setText(if (codigo == "000000") "111111" else "000000")
        b.btnConfirmarCodigo.performClick()
        Teste.esperar { b.txtErro.text.toString() == "Código incorreto. Confira o e-mail." }

        b.edtCodigo.setText(codigo)
        b.btnConfirmarCodigo.performClick()
        Teste.esperar { b.txtEmailOk.visibility == View.VISIBLE }
        assertTrue(act.emailToken.isNotEmpty())
        assertEquals(View.GONE, b.txtErro.visibility)
        // A confirmed e-mail locks the field, and emailToken holds the server's confirmation.
        assertEquals(false, b.edtEmail.isEnabled)
    }

    @Test
    fun passageiroComFotoEDocumentoFicaEmAnalise() {
        preencher("carla@teste.com")
        b.btnFoto.performClick()
        Imagens.camera(act)
        // The button label changes once a photo has been taken.
        assertEquals("Tirar outra foto", b.btnFoto.text.toString())
        // The first document row's file button opens the gallery, which Imagens.galeria then
        // answers.
        b.listaDocs.getChildAt(0).findViewById<View>(R.id.btnArquivo).performClick()
        Imagens.galeria(act)

        b.btnCriar.performClick()
        val main = Teste.proxima(act)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("passageiro", Api.sessao.tipo)
        val tela = Teste.abrir(main) as MainActivity
        Teste.esperar { tela.findViewById<android.widget.TextView>(R.id.txtStatus).text.contains("Cadastro em análise") }
    }

    @Test
    fun motoristaComVeiculoECnhCriaConta() {
        preencher("davi@teste.com")
        b.optMotorista.performClick()
        assertEquals(View.VISIBLE, b.grupoVeiculo.visibility)
        // Choosing driver shows the vehicle group and raises the document rows to three.
        assertEquals(3, b.listaDocs.childCount)
        val f = b.formVeiculo
        f.rbCarro.isChecked = true; f.rbPassageiros.isChecked = true
        f.edtModelo.setText("HB20"); f.edtCor.setText("branco"); f.edtPlaca.setText("def-4g56"); f.edtAno.setText("2021")
        b.edtCnh.setText("98765432100"); b.chkEar.isChecked = true
        // The test expects this choice to be saved as trabalha_com "ambos".
        b.optEntregas.performClick()

        b.btnCriar.performClick()
        assertEquals(MainActivity::class.java.name, Teste.proxima(act)!!.component!!.className)
        assertEquals("motorista", Api.sessao.tipo)
        val u = ServidorFalso.usuario("davi@teste.com")!!
        assertEquals("ambos", u.optString("trabalha_com"))
        assertEquals("DEF4G56", ServidorFalso.veiculos[u.getInt("veiculo_id")]!!.optString("placa"))
    }

    @Test
    fun campoFaltandoAvisaSemChamarServidor() {
        // With an empty form, the first error is the missing name, which appears at once without
        // waiting on the server.
        b.btnCriar.performClick()
        assertEquals("Informe seu nome.", b.txtErro.text.toString())
        preencher("erica@teste.com")
        b.optMotorista.performClick()
        b.btnCriar.performClick()
        assertEquals("Escolha o tipo de veículo: carro ou moto.", b.txtErro.text.toString())
        // After a local validation error, the create button stays enabled for another try.
        assertTrue(b.btnCriar.isEnabled)
    }

    @Test
    fun servidorRecusaCadastroForaDeOsasco() {
        preencher("fabio@teste.com")
        // The GPS position is moved outside the service area only after the form is filled, so the
        // refusal comes from the server on submit.
        Teste.gps(-23.5505, -46.6333) // São Paulo, centro
        b.btnCriar.performClick()
        Teste.esperar { b.txtErro.text.toString() == "O app só funciona dentro do município de Osasco." }
        assertTrue(b.btnCriar.isEnabled)
        // A refused sign-up leaves no user in ServidorFalso.
        assertEquals(null, ServidorFalso.usuario("fabio@teste.com"))
    }
}
