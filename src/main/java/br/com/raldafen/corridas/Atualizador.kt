/*
 * Polls a server for the published app version from an activity's lifecycle scope and offers an
 * update when it is newer than the build's version name. Accepting either opens the returned URL
 * as a store link or downloads the APK into the cache with a progress dialog, then hands it to the
 * system installer through a FileProvider URI. The singleton flags perguntando and baixando keep a
 * second prompt or download from starting while one is open, and adiadaEm holds back the next
 * prompt after a postponement. If install permission is missing, the file waits in pendente until
 * aoVoltar is called on resume.
 */
package br.com.raldafen.corridas

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Atualizador do próprio app.
 *
 * - Consulta a versão publicada a cada `verificar_s` segundos.
 * - Se a versão não está na loja: baixa sozinho, mostra "Baixando a versão X" e abre a tela
 *   do Android para instalar.
 * - Quando a versão publicada está na loja, não baixa: abre o link da loja.
 * - Depois de "Depois" (ou de fechar o aviso), só avisa de novo após o intervalo.
 */
object Atualizador {

    /**
     * APK waiting for the user to grant install permission; instalar clears it once the install
     * intent is sent.
     */
    private var pendente: File? = null
    private var perguntando = false
    private var baixando = false
    /**
     * Epoch milliseconds of the last postponement; at 0 the elapsed time is huge, so the first
     * newer version is offered at once.
     */
    private var adiadaEm = 0L

    /** Comparação de versão simples ("1.25" > "1.24"). */
    fun maior(nova: String, atual: String): Boolean {
        // Each dot-separated part keeps only its digits, and a part with none becomes 0, so
        // "1.25-beta" compares as [1, 25].
        val a = nova.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val b = atual.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "1.2" against "1.2.0" is equal and returns false.
        val n = maxOf(a.size, b.size)
        for (i in 0 until n) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            // The first differing part decides numerically: "1.10" against "1.9" compares 10 with
            // 9 and returns true.
            if (x != y) return x > y
        }
        return false
    }

    /**
     * The loop runs in the activity's lifecycleScope and ends when that lifecycle is destroyed or
     * the returned Job is cancelled.
     */
    fun vigiar(act: BaseActivity): Job = act.lifecycleScope.launch {
        // This default applies only while no successful reply has supplied verificar_s.
        var intervaloMs = 60_000L
        while (isActive) {
            try {
                val j = Api.chamar("versao_app", JSONObject())
                val segundos = j.optInt("verificar_s", 60)
                // A zero or negative interval from the server ends this polling job for good.
                if (segundos <= 0) return@launch
                intervaloMs = segundos * 1000L

                val nova = j.optString("versao")
                // The one-second slack lets a check that arrives slightly early still prompt: with
                // a 60 s interval, 59 600 ms since "Depois" passes because it is at least 59 000.
                val desdeAdiada = System.currentTimeMillis() - adiadaEm
                if (nova.isNotBlank()
                    && maior(nova, BuildConfig.VERSION_NAME)
                    && desdeAdiada >= intervaloMs - 1000
                    && !perguntando && !baixando
                    && act.podeAtualizarAgora()
                    && !act.isFinishing
                ) {
                    perguntar(act, nova, j)
                }
            } catch (e: Exception) {
                // Cancellation must propagate to stop the loop; network or JSON errors are ignored
                // and retried after the current interval.
                if (e is CancellationException) throw e
            }
            delay(intervaloMs)
        }
    }

    private fun perguntar(act: BaseActivity, nova: String, j: JSONObject) {
        // Every exit from the dialog (either button or cancel) resets this flag, so vigiar can
        // prompt again later.
        perguntando = true
        val tamanho = j.optDouble("tamanho_mb", 0.0)
        // A true "loja" flag makes the same "url" field act as a store link instead of an APK
        // download address.
        val noGooglePlay = j.optBoolean("loja")
        MaterialAlertDialogBuilder(act)
            .setTitle("Nova versão do AppCorridas")
            .setMessage(
                "A versão $nova está disponível (você usa a ${BuildConfig.VERSION_NAME}).\n\n"
                + if (noGooglePlay)
                    "Deseja atualizar agora pela Play Store?"
                else
                    "Deseja atualizar agora? O app baixa sozinho" +
                        (if (tamanho > 0) " (${String.format(Locale("pt", "BR"), "%.1f MB", tamanho)})" else "") +
                        " e abre a instalação. Use o Wi-Fi se puder."
            )
            .setPositiveButton("Atualizar agora") { _, _ ->
                perguntando = false
                if (noGooglePlay) abrirLink(act, j.optString("url")) else baixar(act, nova, j.optString("url"))
            }
            .setNegativeButton("Depois") { _, _ ->
                perguntando = false
                adiadaEm = System.currentTimeMillis()
            }
            // Interromper saída do diálogo = Depois
            .setOnCancelListener {
                perguntando = false
                // Dismissing the dialog by back or outside tap counts as "Depois" and restarts the
                // wait.
                adiadaEm = System.currentTimeMillis()
            }
            .show()
    }

    private fun baixar(act: BaseActivity, nova: String, url: String) {
        // Blocks a second download, including one started from the retry button while another is
        // still running.
        if (baixando) return
        baixando = true
        // Atomic because the Cancel button sets it on the main thread while the copy loop reads it
        // on the IO dispatcher.
        val cancelado = AtomicBoolean(false)

        val barra = LinearProgressIndicator(act).apply {
            // Stays indeterminate until a percentage can be computed from a known content length.
            isIndeterminate = true
            max = 100
        }
        val status = TextView(act).apply {
            text = "Baixando…"
            gravity = Gravity.CENTER
            setPadding(0, dp(act, 10), 0, 0)
        }
        val visual = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(act, 24), dp(act, 16), dp(act, 24), 0)
            addView(barra)
            addView(status)
        }
        // Not cancelable, so only the Cancel button ends the download early.
        val dialogo = MaterialAlertDialogBuilder(act)
            .setTitle("Baixando a versão $nova")
            .setView(visual)
            .setCancelable(false)
            .setNegativeButton("Cancelar") { _, _ -> cancelado.set(true) }
            .show()

        act.lifecycleScope.launch {
            val pastaAtualizacoes = File(act.cacheDir, "atualizacao").apply { mkdirs() }
            // Old APKs are removed first, so the folder holds only the file being downloaded.
            pastaAtualizacoes.listFiles()?.forEach { it.delete() }
            // Taking .name keeps only the last path segment, so a version like "a/1.3" is saved as
            // "1.3.apk" inside this folder.
            val destino = File(pastaAtualizacoes, File("$nova.apk").name)

            val baixou = withContext(Dispatchers.IO) {
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.instanceFollowRedirects = true
                    conn.connectTimeout = 15_000
                    conn.readTimeout = 30_000
                    // A non-2xx status fails without reading the body, which leads to the retry
                    // dialog.
                    if (conn.responseCode !in 200..299) return@withContext false

                    val total = conn.contentLengthLong
                    var feito = 0L
                    var anterior = -1
                    val bloco = ByteArray(64 * 1024)
                    conn.inputStream.use { entrada ->
                        destino.outputStream().use { saida ->
                            while (true) {
                                // Cancel is only seen between 64 KB reads, so a stalled read
                                // delays it up to the 30 s read timeout.
                                if (cancelado.get()) return@withContext false
                                val lidos = entrada.read(bloco)
                                if (lidos < 0) break
                                saida.write(bloco, 0, lidos)
                                feito += lidos
                                // With total 20 MB and feito 5 MB this gives 25; an unknown length
                                // gives -1.
                                val porcento = if (total > 0) (feito * 100 / total).toInt() else -1
                                // The UI is touched only when the value changes, limiting
                                // main-thread switches to one per percent.
                                if (porcento != anterior) {
                                    anterior = porcento
                                    withContext(Dispatchers.Main) {
                                        if (porcento >= 0) {
                                            barra.isIndeterminate = false
                                            barra.setProgressCompat(porcento, true)
                                            // Total bytes are shown in MiB by dividing by 1 048
                                            // 576.
                                            status.text = "$porcento% de ${"%.1f MB".format(total / 1_048_576.0)}"
                                        } else {
                                            status.text = "${feito / (1024 * 1024)} MB"
                                        }
                                    }
                                }
                            }
                        }
                    }
                    conn.disconnect()
                    // Tamanho conferido (se o servidor informou) evita instalar APK já cortado
                    total <= 0L || destino.length() == total
                } catch (e: Exception) {
                    // Any exception, including a write failure, counts as a failed download.
                    false
                }
            }

            // Back on the main thread here, since the outer coroutine runs in lifecycleScope.
            dialogo.dismiss()
            baixando = false

            when {
                // Cancel wins even if it was flagged after the last block, so a complete file is
                // still discarded.
                cancelado.get() -> destino.delete()
                !baixou -> {
                    destino.delete()
                    MaterialAlertDialogBuilder(act)
                        .setTitle("Não foi possível baixar")
                        .setMessage("Confira a internet e tente de novo. Se preferir, baixe pelo site: www.appcorridas.example")
                        .setPositiveButton("Tentar de novo") { _, _ -> baixar(act, nova, url) }
                        .setNegativeButton("Fechar", null)
                        .show()
                }
                else -> instalar(act, destino)
            }
        }
    }

    fun instalar(act: BaseActivity, arq: File) {
        // Without install permission the file is kept and the user is sent to the system screen;
        // aoVoltar resumes from there.
        if (!act.packageManager.canRequestPackageInstalls()) {
            pendente = arq
            MaterialAlertDialogBuilder(act)
                .setTitle("Permitir a instalação")
                .setMessage(
                    "Para instalar a versão nova, o Android pede uma permissão só uma vez:\n\n" +
                    "na próxima tela, ligue \"Permitir desta fonte\" e depois volte para o AppCorridas."
                )
                .setPositiveButton("Abrir") { _, _ ->
                    act.startActivity(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${act.packageName}"))
                    )
                }
                .setNegativeButton("Agora não", null)
                .show()
            return
        }
        pendente = null
        // The authority must match a FileProvider declared with this name whose paths cover the
        // cache folder, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(act, "${act.packageName}.arquivos", arq)
        act.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /** Chame no onResume: se o motorista acabou de ligar a permissão, instala. */
    fun aoVoltar(act: BaseActivity) {
        val arq = pendente ?: return
        // The existence check covers a cache cleared while the user was in the settings screen.
        if (act.packageManager.canRequestPackageInstalls() && arq.exists()) instalar(act, arq)
    }
}
