/*
 * Runs account sign-up. Field masks format phone, CPF and CEP as the user types, and a complete
 * CEP starts an address lookup. The e-mail is confirmed by a code, and the resulting emailToken
 * must be non-empty before creation goes ahead. Choosing passenger or driver toggles the vehicle
 * group and rebuilds the document list from the public config fetched at start. The selfie goes
 * from a camera permission request to a capture and is stored as a data URI in fotoData. criar
 * checks the form locally, asks for location only when the session is limited to Osasco, disables
 * the button and hands the values to conferirECriar.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityCadastroBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Criação de conta: dados, endereço pelo CEP, e-mail confirmado por código, passageiro ou
 *  motorista (veículo, CNH, entregas), foto e documentos. Conta criada, entra pela MainActivity. */
class CadastroActivity : AppCompatActivity() {

    /**
     * Internal so that helpers outside this class, such as enviarCodigo, can write to these views
     * directly.
     */
    internal lateinit var b: ActivityCadastroBinding
    internal lateinit var veiculo: FormVeiculo
    // Como no DocumentosActivity: o aviso só lê b quando acontece, depois do onCreate.
    internal val seletor = SeletorDocumentos(this) { mensagem(b.txtErro, it) }
    /**
     * An empty value means the e-mail is not yet confirmed. criar refuses to continue while it is
     * empty, and emailConfirmado(false) clears it again.
     */
    internal var emailToken = ""          // devolvido por verificar_codigo
    internal var fotoData: String? = null // data URI da foto do rosto
    /**
     * Set by enviarCodigo for the code's countdown. enviarCodigo cancels the previous timer before
     * starting another, and emailConfirmado cancels it whichever way the code was judged.
     */
    internal var cronometro: CountDownTimer? = null
    /**
     * True only when driver is chosen and the deliveries switch is on. For a passenger the switch
     * alone counts for nothing.
     */
    internal val tambemEntregas get() = b.swMotorista.isChecked && b.swEntregas.isChecked
    private var docsPorTipo: JSONObject? = null // config_publica: documentos pedidos por tipo
    private var destino: Uri? = null            // onde a câmera salva a foto

    /**
     * Does nothing when the capture was cancelled, destino is null or Fotos.preparar gives null.
     * Otherwise it stores the base64 form and shows a round preview.
     */
    private val tirarFoto = registerForActivityResult(Fotos.TirarSelfie()) { ok ->
        val foto = destino?.takeIf { ok }?.let { Fotos.preparar(this, it) } ?: return@registerForActivityResult
        fotoData = Fotos.base64(foto)
        b.imgFoto.setImageDrawable(Fotos.redonda(this, foto))
        b.btnFoto.text = "Tirar outra foto"
    }
    /**
     * Once permission is granted, abrirCamera runs again and now passes its permission check.
     */
    private val pedirCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) abrirCamera() else mensagem(b.txtErro, "Permita a câmera para tirar sua foto.")
    }
    /**
     * A grant re-enters criar, which checks the whole form again before going on.
     */
    private val pedirGps = registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) criar() else mensagem(b.txtErro, "Permita a localização para confirmar que você está em Osasco.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityCadastroBinding.inflate(layoutInflater)
        setContentView(b.root)
        veiculo = FormVeiculo(b.formVeiculo)

        Mascaras.telefone(b.edtTelefone)
        Mascaras.cpf(b.edtCpf) { ok -> b.tilCpf.error = if (ok == false) "CPF inválido" else null }
        // The callback fires only with all 8 digits, and only when the digits change, so each
        // distinct complete CEP starts one lookup.
        Mascaras.cep(b.edtCep) { cep ->
            b.txtCepStatus.text = "Buscando o endereço…"
            lifecycleScope.launch { buscarCepEndereco(cep, this@CadastroActivity) }
        }

        b.optPassageiro.setOnClickListener { escolher(false) }
        b.optMotorista.setOnClickListener { escolher(true) }
        b.optEntregas.setOnClickListener { b.swEntregas.toggle() }
        // Starts as passenger. This also builds the document list before the config has loaded.
        escolher(false)

        b.btnEnviarCodigo.setOnClickListener {
            val email = b.edtEmail.txt()
            // The format is checked before the button is disabled. enviarCodigo re-enables it and
            // restores its label in its finally block.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return@setOnClickListener mensagem(b.txtErro, "Informe um e-mail válido.")
            b.btnEnviarCodigo.isEnabled = false; b.btnEnviarCodigo.text = "Enviando…"
            lifecycleScope.launch { enviarCodigo(email, this@CadastroActivity) }
        }
        b.btnConfirmarCodigo.setOnClickListener {
            val cod = b.edtCodigo.txt()
            if (cod.isEmpty()) return@setOnClickListener mensagem(b.txtErro, "Digite o código que chegou no seu e-mail.")
            lifecycleScope.launch { confirmarCodigo(b.edtEmail.txt(), cod) }
        }
        b.btnFoto.setOnClickListener { abrirCamera() }
        b.btnCriar.setOnClickListener { criar() }

        // Documentos pedidos para cada tipo e o recorte de Osasco; sem resposta, segue sem eles.
        lifecycleScope.launch {
            // Any failure leaves docsPorTipo null. The Osasco notice and the document list are
            // still drawn afterwards.
            try { docsPorTipo = Api.chamar("config_publica").optJSONObject("documentos") } catch (_: Exception) {}
            mostrar(b.txtAvisoOsasco, Api.sessao.apenasOsasco)
            montarDocs()
        }
    }

    /**
     * The returned string also serves as the key into docsPorTipo for the requested documents.
     */
    fun tipoEscolhido() = if (b.swMotorista.isChecked) "motorista" else "passageiro"

    /** Passageiro ou motorista: o motorista informa veículo, CNH e se também faz entregas. */
    private fun escolher(motorista: Boolean) {
        // Both switches are set explicitly so that exactly one of them is on.
        b.swPassageiro.isChecked = !motorista
        b.swMotorista.isChecked = motorista
        mostrar(b.grupoVeiculo, motorista)
        b.txtTipoAjuda.text = if (motorista)
            "Informe o veículo e a CNH. Seu cadastro passa pela análise da administração antes de você ficar online."
        else "Você pede corridas e entregas pelo app."
        // Rebuilt on each choice because the document list depends on tipoEscolhido.
        montarDocs()
    }

    private fun docs() = SeletorDocumentos.lerLista(docsPorTipo?.optJSONArray(tipoEscolhido()))

    private fun montarDocs() {
        val docs = docs()
        seletor.montar(b.listaDocs, docs)
        mostrar(b.boxDocs, docs.isNotEmpty())
    }

    /** Com o código certo, o e-mail fica travado; ok = false volta ao envio do código. */
    fun emailConfirmado(ok: Boolean) {
        // A rejected code clears the token, so criar blocks until the e-mail is confirmed again;
        // the timer is cancelled in both cases.
        if (!ok) emailToken = ""
        cronometro?.cancel()
        b.edtEmail.isEnabled = !ok
        mostrar(b.txtEmailOk, ok)
        mostrar(b.boxCodigo, false)
        mostrar(b.btnEnviarCodigo, !ok)
    }

    private fun abrirCamera() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pedirCamera.launch(Manifest.permission.CAMERA); return
        }
        try {
            // destino is stored before the launch so that the result callback can read the file
            // location; a missing camera app raises ActivityNotFoundException.
            destino = Fotos.novoDestino(this).also { tirarFoto.launch(it) }
        } catch (e: ActivityNotFoundException) {
            mensagem(b.txtErro, "Nenhum app de câmera encontrado neste celular.")
        }
    }

    /** Confere o formulário aqui; o que passar vai para conferirECriar (GPS + servidor). */
    private fun criar() {
        val nome = b.edtNome.txt()
        val tel = b.edtTelefone.txt()
        val senha = b.edtSenha.text.toString()
        val senha2 = b.edtSenha2.text.toString()
        val cpf = b.edtCpf.txt()
        val motorista = tipoEscolhido() == "motorista"
        val endereco = listOf(b.edtCep, b.edtRua, b.edtNumero, b.edtBairro, b.edtCidade, b.edtUf)
        // The vehicle form is checked only for drivers, and its message is placed in the order of
        // checks after the address checks.
        val erroVeiculo = if (motorista) veiculo.conferir() else null
        // The first failing check wins, so this order decides which message the user sees.
        val erro = when {
            nome.isEmpty() -> "Informe seu nome."
            // Only digits are counted, so mask punctuation does not matter; for example, "(11)
            // 9876-5432" has 10 digits and passes.
            tel.count { it.isDigit() } < 10 -> "Informe o telefone com DDD."
            !Mascaras.cpfValido(cpf) -> "CPF inválido."
            emailToken.isEmpty() -> "Confirme seu e-mail com o código enviado."
            senha.length < 6 -> "A senha precisa ter pelo menos 6 caracteres."
            senha != senha2 -> "As senhas não são iguais."
            endereco.any { it.txt().isEmpty() } -> "Preencha o endereço: CEP, rua, número, bairro, cidade e UF."
            erroVeiculo != null -> erroVeiculo
            motorista && b.edtCnh.txt().none { it.isDigit() } -> "Informe o número da CNH."
            !b.chkAceite.isChecked -> "Aceite os termos de uso para continuar."
            else -> null
        }
        if (erro != null) return mensagem(b.txtErro, erro)
        val soOsasco = Api.sessao.apenasOsasco
        // When limited to Osasco without location permission, this launches the request and
        // returns, leaving the button enabled; a grant calls criar again.
        if (soOsasco && !Geo.temPermissao(this)) return pedirGps.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        mensagem(b.txtErro, null)
        // Disabled before the coroutine starts, so a second tap cannot launch another creation
        // while this one runs.
        b.btnCriar.isEnabled = false
        lifecycleScope.launch {
            conferirECriar(soOsasco, nome, tel, b.edtEmail.txt(), senha, senha2, cpf, motorista)
        }
    }
}
