/*
 * Runs a two-step password reset on one screen. Step 1 normalizes and checks the e-mail, posts it
 * to "senha_codigo" and, on ok, switches the same views to step 2. Step 2 checks the code and
 * passwords locally, posts them with the stored e-mail to "senha_redefinir" and, on ok, returns
 * that e-mail as RESULT_OK. The etapaCodigo flag set by mostrarEtapa decides what the main button
 * does and which label ocupado restores. Each request runs in lifecycleScope with the buttons
 * disabled until its finally block re-enables them.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityEsqueciSenhaBinding
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Locale

/**
 * "Esqueci minha senha": guiada em 2 passos numa tela só.
 * 1) pede o e-mail e o servidor manda um código de 6 dígitos;
 * 2) mostra o código + nova senha (2x). Sucesso → devolve o e-mail no resultado e fecha.
 */
class EsqueciSenhaActivity : AppCompatActivity() {

    private lateinit var b: ActivityEsqueciSenhaBinding
    /**
     * Which step is active; only mostrarEtapa writes it, while the main button and ocupado read
     * it.
     */
    private var etapaCodigo = false
    /**
     * The e-mail as last normalized in step 1; resends and step 2 reuse this value instead of
     * rereading the field.
     */
    private var email = ""

    companion object {
        const val EXTRA_EMAIL = "email"
        /**
         * Builds the Intent that a caller starts for a result; the same key carries the e-mail
         * back with RESULT_OK.
         */
        fun abrir(c: Context, email: String?) = Intent(c, EsqueciSenhaActivity::class.java)
            .putExtra(EXTRA_EMAIL, email)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityEsqueciSenhaBinding.inflate(layoutInflater)
        setContentView(b.root)

        // já entra com o e-mail recebido no Intent
        b.edtEmail.setText(intent.getStringExtra(EXTRA_EMAIL).orEmpty())

        b.btnVoltar.setOnClickListener { finish() }
        b.btnAcao.setOnClickListener { if (etapaCodigo) salvar() else pedirCodigo(false) }
        b.btnReenviar.setOnClickListener { pedirCodigo(true) }
        // Returns to step 1 without clearing email; the value is only replaced when the main
        // button calls pedirCodigo(false).
        b.btnOutroEmail.setOnClickListener { mostrarEtapa(false) }
    }

    /** false = passo 1 (e-mail), true = passo 2 (código + senha nova). */
    private fun mostrarEtapa(codigo: Boolean) {
        etapaCodigo = codigo
        mensagem(b.txtErro, null)
        mostrar(b.tilEmail, !codigo)
        mostrar(b.vCodigo, codigo)
        mostrar(b.txtDica, codigo)
        mostrar(b.vLinks, codigo)
        b.txtTitulo.text = if (codigo) "Crie sua senha nova" else "Esqueci minha senha"
        b.txtSub.text = if (codigo)
            "Digite o código que enviamos para $email e escolha a senha nova."
        else
            "Digite o e-mail da sua conta. Vamos mandar um código de 6 dígitos para você criar uma senha nova."
        b.btnAcao.text = if (codigo) "Salvar senha nova" else "Enviar código"
        // Because the field is cleared here, a resend also wipes any code typed before it.
        if (codigo) { b.edtCodigo.setText(""); b.edtCodigo.requestFocus() }
    }

    // ---------------- PASSO 1: pedir o código ----------------

    private fun pedirCodigo(reenviar: Boolean) {
        if (!reenviar) email = b.edtEmail.text?.toString()?.trim()?.lowercase(Locale.ROOT) ?: ""
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mensagem(b.txtErro, "Informe um e-mail válido."); return
        }
        ocupado(true, "Enviando…")
        lifecycleScope.launch {
            try {
                val r = Api.chamar("senha_codigo", JSONObject().put("email", email))
                if (r.optBoolean("ok")) {
                    // The step switch happens before the finally block runs, so ocupado(false)
                    // then restores the label "Salvar senha nova".
                    mostrarEtapa(true)
                    // No modo de teste o código vem na resposta; mostra-o junto da mensagem.
                    val teste = r.optString("codigo_teste").takeIf { it.isNotBlank() }
                        ?.let { "\n\nModo de teste: o código é $it" }.orEmpty()
                    b.txtOk.text = (if (reenviar) "Enviamos um código novo. " else "") +
                            r.optString("msg") + teste
                } else {
                    mensagem(b.txtErro, r.optString("msg"))
                }
            } catch (e: ErroRede) { mensagem(b.txtErro, e.message)
            } catch (e: Exception) { mensagem(b.txtErro, "Não foi possível enviar: ${e.message}")
            } finally { ocupado(false, null) }
        }
    }

    // ---------------- PASSO 2: validar o código e gravar a senha nova ----------------

    private fun salvar() {
        // Non-digits are dropped before the length check: "123 456" becomes "123456" and passes,
        // while "12a34" becomes "1234" and is rejected.
        val codigo = b.edtCodigo.text?.toString()?.filter { it.isDigit() }.orEmpty()
        val senha = b.edtSenha.text?.toString().orEmpty()
        val senha2 = b.edtSenha2.text?.toString().orEmpty()
        if (codigo.length != 6) { mensagem(b.txtErro, "Digite o código de 6 dígitos do e-mail."); return }
        if (senha.length < 6) { mensagem(b.txtErro, "A senha nova precisa ter pelo menos 6 caracteres."); return }
        if (senha != senha2) { mensagem(b.txtErro, "As duas senhas não são iguais."); return }

        ocupado(true, "Salvando…")
        lifecycleScope.launch {
            try {
                // Sends the e-mail kept from step 1, not the hidden e-mail field, plus both
                // passwords even though they were already compared.
                val r = Api.chamar("senha_redefinir", JSONObject()
                    .put("email", email).put("codigo", codigo).put("senha", senha).put("senha2", senha2))
                if (r.optBoolean("ok")) {
                    // esconde o teclado, devolve o e-mail e fecha
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.hideSoftInputFromWindow(b.root.windowToken, 0)
                    Toast.makeText(this@EsqueciSenhaActivity, r.optString("msg", "Senha alterada!"),
                        Toast.LENGTH_LONG).show()
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_EMAIL, email))
                    finish()
                } else {
                    mensagem(b.txtErro, r.optString("msg"))
                    // When the reply flags expirou, the stale code is cleared so the user can type
                    // the one from a resend.
                    if (r.optBoolean("expirou")) b.edtCodigo.setText("") // código expirou: limpa o campo
                }
            } catch (e: ErroRede) { mensagem(b.txtErro, e.message)
            } catch (e: Exception) { mensagem(b.txtErro, "Não foi possível salvar: ${e.message}")
            } finally { ocupado(false, null) }
        }
    }

    /**
     * While busy, both buttons are disabled so a second tap cannot start another request; when
     * done, the label comes from etapaCodigo rather than from the earlier text.
     */
    private fun ocupado(sim: Boolean, texto: String?) {
        b.btnAcao.isEnabled = !sim
        b.btnReenviar.isEnabled = !sim
        if (sim) { mensagem(b.txtErro, null); b.btnAcao.text = texto }
        else b.btnAcao.text = if (etapaCodigo) "Salvar senha nova" else "Enviar código"
    }
}
