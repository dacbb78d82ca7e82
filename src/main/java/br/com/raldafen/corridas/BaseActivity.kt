/*
 * Base for the app's screens: it wraps server calls so that a location failure re-confirms
 * location and retries once, and a login failure clears the session and opens the login screen.
 * `executar` runs coroutines on the lifecycle scope and turns failures into messages through the
 * overridable `mostrarErro`. Lifecycle hooks keep an update watcher running only between onResume
 * and onPause, and an area-change listener registered between onStart and onStop. It also builds
 * the shared top bar (first name, avatar, rating cached in the companion for 60 seconds, popup
 * menu) and runs the confirmed logout.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.BarraTopoBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Tudo que é comum às telas: a barra do topo, o menu, as chamadas à API e o logout.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** Sessão logada (atalho para não repetir Api.sessao). */
    val sessao get() = Api.sessao

    /** Vigia de atualização automática (ligado enquanto a tela está visível). */
    private var vigiaAtualizacao: kotlinx.coroutines.Job? = null

    /**
     * The old job is cancelled before a new watcher starts, so a screen never runs two watchers if
     * onResume repeats.
     */
    override fun onResume() {
        super.onResume()
        Atualizador.aoVoltar(this)
        vigiaAtualizacao?.cancel()
        vigiaAtualizacao = Atualizador.vigiar(this)
    }

    /**
     * Clearing the reference as well as cancelling lets the next onResume start from a clean
     * state.
     */
    override fun onPause() {
        super.onPause()
        vigiaAtualizacao?.cancel()
        vigiaAtualizacao = null
    }

    // ---------------------------------------------------------------------
    // Chamada da API com confirmação de localização.
    // Em caso de ErroGeo, a localização é confirmada de novo: se a confirmação
    // devolver uma mensagem, voltamos para a tela de verificação; senão
    // repetimos a chamada UMA vez. ErroLogin leva para a tela de login.
    // ---------------------------------------------------------------------
    suspend fun api(
        acao: String,
        dados: JSONObject = JSONObject(),
        comArquivos: Boolean = false
    ): JSONObject {
        // With files, each call gets a fresh JSONObject rebuilt from the text of `dados`, so the
        // caller's object is never the one handed to `chamarComArquivos`.
        suspend fun chamar(): JSONObject =
            if (comArquivos) Api.chamarComArquivos(acao, JSONObject(dados.toString()))
            else Api.chamar(acao, dados)

        // The inner catch handles only the first ErroGeo, so an ErroGeo from the retry propagates.
        // The outer catch covers ErroLogin from either attempt.
        return try {
            try {
                chamar()
            } catch (e: ErroGeo) {
                // A null result from `confirmar` means location was confirmed, so the call is
                // repeated. A message means it failed, and the user is sent back to the
                // verification screen.
                val msg = Geo.confirmar(this)
                if (msg != null) {
                    voltarParaVerificacao(msg)
                    // Rethrowing stops the caller's work. `executar` swallows ErroGeo silently
                    // because the screen has already changed.
                    throw e
                }
                chamar()
            }
        } catch (e: ErroLogin) {
            // Stops the driver service, keeps the server's message for the login screen to show,
            // wipes the session and opens login with the task cleared. The rethrow keeps the
            // caller from continuing.
            MotoristaService.parar(this)
            sessao.avisoLogin = e.message
            sessao.limpar()
            abrirLimpando(LoginActivity::class.java)
            throw e
        }
    }

    /** Executa um bloco capturando os erros de rede antes que virem crash. */
    fun executar(bloco: suspend () -> Unit): kotlinx.coroutines.Job =
        lifecycleScope.launch {
            try {
                bloco()
            } catch (_: ErroGeo) {
            } catch (_: ErroLogin) {
                // já fomos para a tela de login dentro de api()
            } catch (e: ErroRede) {
                mostrarErro(e.message ?: "Erro de conexão.")
            } catch (e: Exception) {
                // CancellationException is an Exception, so without this rethrow, closing the
                // screen would cancel the coroutine and show a false "Algo deu errado" message.
                if (e is kotlinx.coroutines.CancellationException) throw e
                mostrarErro("Algo deu errado: ${e.message}")
            }
        }

    /** Cada tela mostra o erro do seu jeito (ou só um toast). */
    open fun mostrarErro(msg: String) = toast(msg)

    // ---------------------------------------------------------------------
    // Aviso de mudança na área de atendimento.
    // ---------------------------------------------------------------------
    private val ouvinteArea: (Boolean) -> Unit = { apenasOsasco -> areaMudou(apenasOsasco) }

    /**
     * The same lambda instance is stored in a field, so the reference comparison in onStop can
     * tell whether `Api` still holds this screen's listener.
     */
    override fun onStart() {
        super.onStart()
        Api.aoMudarArea = ouvinteArea
    }

    override fun onStop() {
        super.onStop()
        // A newly opened screen runs its onStart before this one's onStop, so clearing
        // unconditionally could remove the new screen's listener.
        if (Api.aoMudarArea == ouvinteArea) Api.aoMudarArea = null
    }

    open fun areaMudou(apenasOsasco: Boolean) {
        toast(
            if (apenasOsasco) "Atenção: o atendimento voltou a ser só dentro de Osasco."
            else "O atendimento foi liberado para outras cidades."
        )
    }

    fun toast(msg: String) =
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()

    /**
     * Aviso de mensagem nova: toca o som padrão de notificação, vibra e mostra
     * uma faixa na parte de baixo com o botão "Responder".
     *
     * Som e vibração são best-effort (se o aparelho bloquear, o app continua).
     */
    fun avisoMensagem(raiz: View, texto: String, aoResponder: () -> Unit) {
        // Waveform: no delay, 120 ms on, 80 ms off, 120 ms on. The -1 repeat index plays it once.
        try {
            RingtoneManager.getRingtone(
                this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )?.play()
            getSystemService(Vibrator::class.java)?.vibrate(
                VibrationEffect.createWaveform(longArrayOf(0, 120, 80, 120), -1)
            )
        } catch (_: Exception) {
            // Som/vibração não são essenciais — a faixa abaixo já avisa.
        }
        // 6000 is passed as a custom duration in milliseconds.
        com.google.android.material.snackbar.Snackbar
            .make(raiz, texto, 6000)
            .setAction("Responder") { aoResponder() }
            .show()
    }

    fun cor(id: Int): Int = getColor(id)

    // ---------------------------------------------------------------------
    // Navegação
    // ---------------------------------------------------------------------
    fun voltarParaVerificacao(msg: String) {
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a screen that
        // needs a verified location.
        startActivity(Intent(this, MainActivity::class.java).putExtra("msg", msg)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    fun abrirLimpando(tela: Class<*>) {
        startActivity(Intent(this, tela)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    // ---------------------------------------------------------------------
    // Barra do topo + menu
    // ---------------------------------------------------------------------
    fun configurarBarra(
        barra: BarraTopoBinding,
        titulo: String,
        comVoltar: Boolean = false,
        comNota: Boolean = true,
    ) {
        barra.txtTituloBarra.text = titulo
        if (comNota) mostrarNota(barra, titulo)
        // Trims, splits on single spaces and takes the first word. If the name is null or blank,
        // the user row is hidden.
        val primeiroNome = sessao.nome?.trim()?.split(" ")?.firstOrNull()
        barra.linhaUsuario.mostrar(!primeiroNome.isNullOrBlank())
        barra.txtNomeBarra.text = primeiroNome
        // The click listener captures this variable. Until the download finishes, or if it fails,
        // a click shows the hint instead of enlarging the photo.
        var minhaFoto: android.graphics.Bitmap? = null
        barra.linhaUsuario.setOnClickListener {
            minhaFoto?.let { Fotos.ampliar(this, it) }
                ?: toast("Para colocar ou trocar sua foto, use ☰ › Meu perfil.")
        }
        lifecycleScope.launch {
            // If no photo comes back, the avatar view is left as it was.
            val b = Fotos.baixar(sessao.id) ?: return@launch
            minhaFoto = b
            barra.imgAvatar.setImageDrawable(Fotos.redonda(this@BaseActivity, b))
            barra.imgAvatar.mostrar(true)
        }
        barra.btnVoltar.mostrar(comVoltar)
        barra.btnVoltar.setOnClickListener { finish() }
        barra.btnMenu.setOnClickListener { abrirMenu(it) }
    }

    companion object {
        /**
         * These fields are shared by every screen: the cached rating, the session id it belongs
         * to, and when it was fetched (0 forces a refetch).
         */
        private var notaCache: Double? = null
        private var notaDeQuem = 0
        private var notaEm = 0L

        /** Faz a nota ser buscada de novo na próxima vez que a barra for montada. */
        fun esquecerNota() { notaEm = 0 }
    }

    private fun mostrarNota(barra: BarraTopoBinding, titulo: String) {
        fun aplicar(nota: Double?) {
            // One decimal in Brazilian format, so 4.5 becomes "  ★ 4,5". A null rating gives an
            // empty string and no star.
            val textoNota = nota?.let { "  ★ ${"%.1f".format(java.util.Locale("pt", "BR"), it)}" } ?: ""
            barra.txtTituloBarra.text = android.text.SpannableString(titulo + textoNota + "  v" + BuildConfig.VERSION_NAME).apply {
                // Span ranges: the rating covers [titulo.length, fimNota) and the version covers
                // [fimNota, end). With title "Início" (6 chars) and "  ★ 4,5" (7 chars), the
                // rating spans 6–13 and the version starts at 13. Without a rating, the version
                // starts right after the title.
                val fimNota = titulo.length + textoNota.length
                if (textoNota.isNotEmpty()) {
                    setSpan(
                        android.text.style.ForegroundColorSpan(cor(R.color.faixa)),
                        titulo.length, fimNota, 0
                    )
                    // 15% menor que o título
                    setSpan(
                        android.text.style.RelativeSizeSpan(0.85f),
                        titulo.length, fimNota, 0
                    )
                }
                // versão: cor e tamanho mais discretos
                setSpan(
                    android.text.style.ForegroundColorSpan(0xFF9AA6B2.toInt()),
                    fimNota, length, 0
                )
                // The version text is drawn at half size.
                setSpan(
                    android.text.style.RelativeSizeSpan(0.5f),
                    fimNota, length, 0
                )
                // The NORMAL style span sets the version text back to normal style.
                setSpan(
                    android.text.style.StyleSpan(android.graphics.Typeface.NORMAL),
                    fimNota, length, 0
                )
            }
        }
        // The cached rating is shown at once only if it belongs to the logged-in user. Otherwise
        // the bar shows no rating until the fetch returns.
        aplicar(if (notaDeQuem == sessao.id) notaCache else null)
        // Refetching is skipped when the same user's rating is less than 60 000 ms old.
        // `esquecerNota` zeroes `notaEm`, which forces the fetch.
        if (notaDeQuem == sessao.id && System.currentTimeMillis() - notaEm < 60_000) return
        lifecycleScope.launch {
            // A failed fetch is ignored so the title keeps what it has. Because this goes through
            // `api`, an ErroLogin still redirects to login.
            val r = try { api("minha_nota") } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e else return@launch
            }
            if (!r.optBoolean("ok")) return@launch
            // A JSON null rating is cached as null, so later bars show no star.
            notaCache = if (r.isNull("nota")) null else r.optDouble("nota")
            notaEm = System.currentTimeMillis()
            notaDeQuem = sessao.id
            aplicar(notaCache)
        }
    }

    private fun abrirMenu(ancora: View) {
        val menu = PopupMenu(this, ancora)
        // Item ids do not follow display order (the order argument sets that). Id 3, logout, is
        // always shown last.
        menu.menu.add(0, 1, 0, "👤  Meu perfil")
        // Both labels lead to the same history screen; only the text depends on `soEntregas`.
        menu.menu.add(0, 2, 1, if (sessao.soEntregas) "📦  Minhas entregas" else "🧾  Minhas corridas")
        if (sessao.tipo == "motorista") {
            menu.menu.add(0, 4, 2, "🚗  Meus veículos e pagamentos")
            menu.menu.add(0, 5, 3, "💰  Meu Pix (receber)")
        }
        menu.menu.add(0, 6, 4, "❓  Como usar o app")
        menu.menu.add(0, 3, 5, "↩  Sair da conta")

        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                // Each entry does nothing when the current screen is already its target, which
                // avoids stacking a duplicate.
                1 -> if (this !is PerfilActivity) startActivity(Intent(this, PerfilActivity::class.java))
                2 -> if (this !is HistoricoActivity) startActivity(Intent(this, HistoricoActivity::class.java))
                4 -> if (this !is VeiculosActivity) startActivity(Intent(this, VeiculosActivity::class.java))
                5 -> if (this !is PixActivity) startActivity(Intent(this, PixActivity::class.java))
                6 -> mostrarTutorial()
                3 -> confirmarSaida()
            }
            // Returning true marks the click as handled.
            true
        }
        menu.show()
    }

    /** Abre o tutorial do app, conforme o tipo de conta (passageiro/motorista). */
    open fun mostrarTutorial() {
        // The tutorial lives on the main screen for the account type. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance in the stack and gives it the `abrir_tutorial` extra instead
        // of creating a new one.
        val tela = if (sessao.tipo == "motorista") MotoristaActivity::class.java
            else PassageiroActivity::class.java
        startActivity(Intent(this, tela).putExtra(EXTRA_TUTORIAL, true)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    private fun confirmarSaida() {
        MaterialAlertDialogBuilder(this)
            .setTitle("Sair da conta?")
            .setMessage(
                if (sessao.tipo == "motorista") "Você vai ficar offline e parar de receber corridas." else null
            )
            .setPositiveButton("Sair") { _, _ ->
                lifecycleScope.launch {
                    // Avisa o servidor. Se a rede falhar, sai mesmo assim; se o
                    // servidor recusar, mostra a mensagem e não sai.
                    val r = try { withTimeout(5_000) { Api.chamar("logout") } } catch (_: Exception) { null }
                    // A null result means the call threw, including the 5 000 ms timeout, and
                    // logout goes ahead anyway. Only an explicit non-ok reply keeps the user
                    // logged in.
                    if (r != null && !r.optBoolean("ok")) {
                        toast(r.optString("msg"))
                        return@launch
                    }
                    // This is the same cleanup order as the ErroLogin path in `api`.
                    MotoristaService.parar(this@BaseActivity)
                    sessao.limpar()
                    abrirLimpando(LoginActivity::class.java)
                }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /** Indica se a tela aceita atualizar agora (padrão: sim). */
    open fun podeAtualizarAgora(): Boolean = true
}
