/*
 * Decides where the app goes after launch: users without a session go to login, and others are
 * checked against the server, location permission and, when the session requires it, an Osasco
 * location check. Users are then sent to the photo, documents, waiting or role-specific main
 * screen. verificar runs this chain in a coroutine, and bloquear stops it with a message plus
 * retry and logout buttons. The permission callback, the retry button and onRestart all re-enter
 * verificar, sharing the precisaConfiguracoes flag to know when the settings screen is the only
 * way forward.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityMainBinding
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    // Depois de recusar "Nunca mais perguntar", o Android não abre o pop-up de novo;
    // precisa abrir as configurações do app. Este controle avisa o botão sobre isso.
    private var precisaConfiguracoes = false

    /**
     * Passes pediuPermissao = true back into verificar so it does not launch the prompt again and
     * loop forever.
     */
    private val pedirPermissao = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grants ->
        val fina = grants[Manifest.permission.ACCESS_FINE_LOCATION] == true
        // Without fine location the flow still continues when the session is not restricted to
        // Osasco. When restricted and the rationale check returns false after a denial, the denial
        // is treated as permanent.
        if (fina || !Api.sessao.apenasOsasco) {
            verificar(pediuPermissao = true)
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Negado de vez: o pop-up do sistema não volta mais. Tem que ir nas configurações.
            precisaConfiguracoes = true
            bloquear("A localização está bloqueada para este app. Libere em Configurações > Permissões > Localização.")
            binding.btnTentar.text = "Abrir configurações"
        } else {
            bloquear("O app precisa da sua localização precisa para confirmar que você está em Osasco.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before inflating the layout, so this early return never touches binding.
        if (!Api.sessao.logado) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnTentar.setOnClickListener {
            // While the flag is set, the button opens this app's system settings page instead of
            // retrying.
            if (precisaConfiguracoes) {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)))
            } else {
                verificar()
            }
        }
        binding.btnSair.setOnClickListener {
            Api.sessao.limpar()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        // Se a tela foi aberta com uma mensagem, mostra ela em vez de verificar.
        val msgInicial = intent.getStringExtra("msg")
        // The "msg" extra, when present, is shown as a block and no check runs until the user taps
        // retry.
        if (msgInicial != null) bloquear(msgInicial) else verificar()
    }

    override fun onRestart() {
        super.onRestart()
        // Voltou das configurações com a permissão liberada? Segue em frente sozinho.
        if (precisaConfiguracoes && Geo.temPermissao(this)) {
            precisaConfiguracoes = false
            binding.btnTentar.text = "Tentar novamente"
            verificar()
        }
    }

    private fun verificar(pediuPermissao: Boolean = false) {
        binding.txtStatus.text = "Carregando…"
        mostrar(binding.progresso, true); mostrar(binding.btnTentar, false); mostrar(binding.btnSair, false)
        lifecycleScope.launch {
            try {
                // Sincroniza com o servidor e traz o status atual do cadastro.
                val resp = Api.chamar("eu")
                val usuario = resp.optJSONObject("usuario")
                val apenasOsasco = Api.sessao.apenasOsasco

                // The server call comes first, so network and login errors surface before any
                // permission prompt. After returning, the permission callback resumes the flow.
                if (!Geo.temPermissao(this@MainActivity) && !pediuPermissao) {
                    pedirPermissao.launch(arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION))
                    return@launch
                }

                // Geo.confirmar's result is used as a block message, with null meaning continue.
                // Outside Osasco mode no location check runs.
                val bloqueio = if (apenasOsasco) {
                    binding.txtStatus.text = "Confirmando que você está em Osasco…"
                    Geo.confirmar(this@MainActivity)
                } else null

                // Returning here skips the session update, so a location block keeps the previous
                // user status.
                if (bloqueio != null) {
                    bloquear(bloqueio)
                    return@launch
                }

                // Guarda o status atualizado. A tela principal só abre depois do cadastro
                // ser liberado.
                usuario?.let { Api.sessao.atualizar(it) }

                // Sem foto: precisa enviar a foto antes de continuar.
                if (usuario != null && !usuario.optBoolean("tem_foto", true)) {
                    startActivity(Intent(this@MainActivity, FotoActivity::class.java)
                        .putExtra("obrigatoria", true))
                    finish()
                    return@launch
                }
                // Documentos pendentes: precisa enviá-los antes de continuar.
                val pend = usuario?.optJSONArray("docs_pendentes")?.length() ?: 0
                // A missing docs_pendentes array counts as 0 and does not block.
                if (pend > 0) {
                    startActivity(Intent(this@MainActivity, DocumentosActivity::class.java))
                    finish()
                    return@launch
                }
                // Checks run in order: photo, then documents, then approval. Absent tem_foto or
                // liberado fields default to true, so they never block.
                if (usuario != null && !usuario.optBoolean("liberado", true)) {
                    val isMotorista = usuario.optString("tipo") == "motorista"
                    bloquear("🕵️ Cadastro em análise\n\n" +
                        "Recebemos sua foto e seus documentos. Assim que a administração liberar, " +
                        "você já pode ${if (isMotorista) "ficar online e receber corridas." else "pedir corridas."}")
                    // Relabels the retry button, since bloquear leaves its text unchanged.
                    binding.btnTentar.text = "Verificar de novo"
                    return@launch
                }
                abrirTelaPrincipal()
            } catch (e: ErroLogin) {
                // A login error stores its message in the session before clearing it and returning
                // to login.
                Api.sessao.avisoLogin = e.message
                Api.sessao.limpar()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java)); finish()
            } catch (e: ErroRede) {
                // Falls back to a generic text when the network error has no message.
                bloquear(e.message ?: "Sem conexão com o servidor.")
            }
        }
    }

    /**
     * Every stop in the flow ends here, re-enabling retry and logout and hiding progress.
     */
    private fun bloquear(msg: String) {
        binding.txtStatus.text = msg
        mostrar(binding.progresso, false); mostrar(binding.btnTentar, true); mostrar(binding.btnSair, true)
    }

    private fun abrirTelaPrincipal() {
        // Any tipo other than "motorista" opens the passenger screen.
        val alvo = if (Api.sessao.tipo == "motorista") MotoristaActivity::class.java
                   else PassageiroActivity::class.java
        startActivity(Intent(this, alvo))
        finish()
    }
}
