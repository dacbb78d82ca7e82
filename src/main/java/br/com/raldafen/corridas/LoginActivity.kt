/*
 * Login screen that sends the typed e-mail and password to the server's "login" call and, on
 * success, saves the token and user in the session and opens MainActivity as a new task. It also
 * updates the subtitle after the "config_publica" call, shows any pending session notice once, and
 * opens sign-up or password recovery. When recovery returns OK, the e-mail field is refilled and a
 * success note is shown.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityLoginBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    // recebe o e-mail de volta quando a senha for trocada na tela de recuperação
    private val esqueci = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        if (r.resultCode == RESULT_OK) {
            // This runs only on RESULT_OK. The e-mail extra is optional, so the field keeps its
            // current text when the extra is missing.
            r.data?.getStringExtra(EsqueciSenhaActivity.EXTRA_EMAIL)?.let { binding.edtEmail.setText(it) }
            binding.edtSenha.setText("")
            binding.edtSenha.requestFocus()
            // The error line is cleared so an old failure doesn't stay next to the success note.
            mensagem(binding.txtErro, null)
            mensagem(binding.txtOkLogin, "Senha alterada! Entre com a senha nova.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // mostra já o modo de entrada conhecido; atualiza via servidor
        if (!Api.sessao.apenasOsasco) binding.txtSubLogin.text = "Peça ou faça corridas."
        // The subtitle is re-read from the session after the call. Any failure is ignored, and the
        // text set from the cached flag stays.
        lifecycleScope.launch {
            try {
                Api.chamar("config_publica")
                binding.txtSubLogin.text = if (Api.sessao.apenasOsasco)
                    "Peça ou faça corridas dentro de Osasco." else "Peça ou faça corridas."
            } catch (_: Exception) {}
        }

        binding.btnEntrar.setOnClickListener { entrar() }
        binding.btnCriarConta.setOnClickListener {
            startActivity(Intent(this, CadastroActivity::class.java))
        }
        binding.btnEsqueci.setOnClickListener {
            // já vai com o e-mail digitado, se houver
            val jaDigitado = binding.edtEmail.text?.toString()?.trim()
            // The typed e-mail may be null or blank and is passed as it is.
            esqueci.launch(EsqueciSenhaActivity.abrir(this, jaDigitado))
        }

        // aviso pendente na sessão — mostra uma vez e limpa
        Api.sessao.avisoLogin?.let {
            mensagem(binding.txtErro, it)
            // The notice is cleared so it is shown only once.
            Api.sessao.avisoLogin = null
        }
    }

    private fun entrar() {
        val email = binding.edtEmail.text?.toString()?.trim().orEmpty()
        val senha = binding.edtSenha.text?.toString().orEmpty()
        // The password is not trimmed, so spaces count as part of it.
        if (email.isEmpty() || senha.isEmpty()) {
            mensagem(binding.txtErro, "Informe e-mail e senha."); return
        }
        mensagem(binding.txtErro, null); mensagem(binding.txtOkLogin, null)
        // The button stays disabled until the finally block, which stops repeated taps from
        // sending more requests.
        binding.btnEntrar.isEnabled = false; binding.btnEntrar.text = "Entrando…"
        lifecycleScope.launch {
            try {
                val body = JSONObject().put("email", email).put("senha", senha)
                val resp = Api.chamar("login", body)
                if (resp.optBoolean("ok")) {
                    Api.sessao.salvar(resp.getString("token"), resp.getJSONObject("usuario"))
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else mensagem(binding.txtErro, resp.optString("msg"))
            } catch (e: ErroRede) {
                mensagem(binding.txtErro, e.message)
            } catch (e: Exception) {
                mensagem(binding.txtErro, "Não foi possível entrar: " + e.message)
            } finally {
                binding.btnEntrar.isEnabled = true; binding.btnEntrar.text = "Entrar"
            }
        }
    }
}
