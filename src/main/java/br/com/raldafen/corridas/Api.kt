/*
 * Sends every request from the app to the server and turns the reply into a JSONObject or a
 * readable error. chamar posts plain JSON, and chamarComArquivos moves data-URI fields out of the
 * JSON into multipart file parts. Both add the device fields and then go through enviar, which
 * does the blocking POST with the session token, parses the reply and maps failures to ErroRede,
 * ErroGeo or ErroLogin. enviar also copies the server's apenas_osasco flag into Sessao and reports
 * changes through aoMudarArea on the main thread. iniciar must run before any call, because sessao
 * and dispositivo are lateinit.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64

import java.io.IOException
import java.io.OutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException

import javax.net.ssl.SSLException

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

// ===== Conexão com o servidor =====

object Api {
    /**
     * Assigned only by iniciar; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var sessao: Sessao
        private set
    /**
     * Falls back to "desconhecido" when the system returns no ANDROID_ID.
     */
    lateinit var dispositivo: String
        private set
    internal val aparelho = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

    // O servidor pode mandar junto o status da área de atuação (apenas Osasco ou não).
    // Quando muda, este passo avisa a tela que estiver aberta na hora.
    @Volatile
    var aoMudarArea: ((apenasOsasco: Boolean) -> Unit)? = null
    /**
     * Bound to the main looper so aoMudarArea runs on the UI thread, even though enviar runs on
     * the IO dispatcher.
     */
    private val principal = Handler(Looper.getMainLooper())

    fun iniciar(ctx: Context) {
        sessao = Sessao(ctx)
        dispositivo = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: "desconhecido"
    }

    /**
     * Adds the three device fields to the caller's own dados object, so the caller sees them too.
     * The read timeout is 20 seconds.
     */
    suspend fun chamar(acao: String, dados: JSONObject = JSONObject()): JSONObject = withContext(Dispatchers.IO) {
        dados.put("dispositivo", dispositivo).put("aparelho", aparelho).put("versao_app", BuildConfig.VERSION_NAME)
        enviar(acao, "application/json; charset=utf-8", 20000) { it.write(dados.toString().toByteArray(Charsets.UTF_8)) }
    }

    // Envia o JSON junto com as imagens/PDFs que vierem como data URI, em multipart
    suspend fun chamarComArquivos(acao: String, dados: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        dados.put("dispositivo", dispositivo).put("aparelho", aparelho).put("versao_app", BuildConfig.VERSION_NAME)
        val arquivos = mutableListOf<Triple<String, String, ByteArray>>()
        // Only values starting with "data:" become parts. For "data:image/png;base64,AAAA", tipo
        // is "image/png" and the bytes are decoded from the text after the first comma. A blank
        // type becomes application/octet-stream.
        fun extrair(nome: String, valor: String?) {
            if (valor == null || !valor.startsWith("data:")) return
            val tipo = valor.substringAfter("data:").substringBefore(";").ifBlank { "application/octet-stream" }
            arquivos.add(Triple(nome, tipo, Base64.decode(valor.substringAfter(","), Base64.DEFAULT)))
        }
        // The key is removed whether or not it held a data URI, so a non-data value is not sent at
        // all.
        if (dados.has("foto")) {
            extrair("foto", dados.optString("foto"))
            dados.remove("foto")
        }
        dados.optJSONObject("documentos")?.let { documentos ->
            for (chave in documentos.keys()) {
                // Each document key k becomes a part named "doc_k".
                extrair("doc_$chave", documentos.optString(chave))
            }
            dados.remove("documentos")
        }
        dados.optJSONArray("fotos")?.let { fotos: JSONArray ->
            for (i in 0 until fotos.length()) {
                // Parts are named by position: "fotos_0", "fotos_1", and so on.
                extrair("fotos_$i", fotos.optString(i))
            }
            dados.remove("fotos")
        }
        // nanoTime gives each call its own boundary string.
        val limite = "----Corridas" + System.nanoTime()
        // Uploads get a 90-second read timeout, against 20 seconds for plain JSON.
        enviar(acao, "multipart/form-data; boundary=$limite", 90000) { out ->
            fun linha(s: String) = out.write((s + "\r\n").toByteArray(Charsets.UTF_8))
            linha("--$limite")
            linha("Content-Disposition: form-data; name=\"dados\"")
            linha("Content-Type: application/json; charset=utf-8")
            linha("")
            // The JSON part always comes first, before any file part.
            linha(dados.toString())
            for ((nome, tipo, bytes) in arquivos) {
                // Every type other than application/pdf gets a .jpg filename, including image/png.
                val extensao = if (tipo == "application/pdf") "pdf" else "jpg"
                linha("--$limite")
                linha("Content-Disposition: form-data; name=\"$nome\"; filename=\"$nome.$extensao\"")
                linha("Content-Type: $tipo")
                linha("")
                out.write(bytes)
                // The CRLF after the raw bytes ends the part before the next boundary.
                linha("")
            }
            // The trailing "--" closes the multipart body.
            linha("--$limite--")
        }
    }

    /**
     * Blocking call; both callers run it inside Dispatchers.IO. It returns the parsed JSON or
     * throws.
     */
    internal fun enviar(acao: String, tipo: String, tempoLeitura: Int, escrever: (OutputStream) -> Unit): JSONObject {
        // The action goes in the query string, URL-encoded.
        val endereco = BuildConfig.API_URL + "?acao=" + URLEncoder.encode(acao, "UTF-8")
        val url = URL(endereco)
        // Endereço ruim: avisar sem derrubar o app.
        val c = try { url.openConnection() as HttpURLConnection } catch (e: IOException) { throw ErroRede("Endereço do servidor inválido.") }
        try {
            c.requestMethod = "POST"
            c.connectTimeout = 15000   // até 15s para conectar
            c.readTimeout = tempoLeitura
            c.doOutput = true
            c.setRequestProperty("Content-Type", tipo)
            c.setRequestProperty("Accept", "application/json")
            // The X-Token header is sent only when the session has a token.
            sessao.token?.let { c.setRequestProperty("X-Token", it) }
            // use closes the request body after the writer finishes, before the response is read.
            c.outputStream.use { escrever(it) }
            val codigo = c.responseCode
            // Non-2xx replies are read from errorStream. If that stream is null, orEmpty gives "",
            // which fails to parse and falls into the status-code messages.
            val resposta = (if (codigo in 200..299) c.inputStream else c.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // Se a resposta não for o JSON que esperamos, explica o porquê real
            // (hospedagem barrando, limite de tamanho, manutenção, endereço errado) em vez
            // de um erro técnico. O código HTTP já diz a causa provável.
            val json = try {
                JSONObject(resposta)
            } catch (e: Exception) {
                // Reached only when the body is not JSON. For example, a 413 with an HTML page
                // gives the "files too large" message. A 4xx reply with a JSON body is still
                // returned normally.
                val motivo = when (codigo) {
                    413 -> "Os arquivos ficaram grandes demais para o servidor (código 413). Tente fotos menores."
                    403 -> "O servidor da hospedagem recusou o envio (código 403). Tente de novo; se continuar, avise a administração."
                    in 500..599 -> "O servidor está com problema agora (código $codigo). Tente de novo em instantes."
                    in 300..399 -> "O servidor redirecionou para outro endereço (código $codigo: " +
                        "${c.getHeaderField("Location") ?: "?"}). O endereço do app precisa ser o final."
                    404 -> "Não encontrei o api_app.php no servidor (código 404). Confira se os arquivos estão na raiz do site."
                    else -> "Resposta inválida do servidor (código $codigo)."
                }
                throw ErroRede(motivo)
            }
            // O servidor pode passar o status da área de atuação (Osasco on/off).
            // Se mudou, guarda e avisa a tela aberta.
            if (json.has("apenas_osasco")) {
                // If the value cannot be read as a boolean, it defaults to true.
                val novo = json.optBoolean("apenas_osasco", true)
                // Listeners are notified only on a real change, not on every reply.
                if (novo != sessao.apenasOsasco) {
                    sessao.apenasOsasco = novo
                    principal.post { aoMudarArea?.invoke(novo) }
                }
            }
            // Only "geo" and "login" throw. Any other erro value reaches the caller inside the
            // returned JSON.
            when (json.optString("erro")) {
                "geo" -> throw ErroGeo()
                "login" -> throw ErroLogin(json.optString("msg").ifBlank { "Sua sessão expirou. Entre de novo." })
            }
            return json
        } catch (e: IOException) {
            // Mensagem por causa: DNS/domínio novo, certificado, demora
            // ou falta de conexão têm soluções diferentes.
            val host = url.host
            // Chooses the message from the IOException subclass, whether it came from connecting,
            // writing or reading.
            val motivo = when (e) {
                is UnknownHostException -> "Não encontrei o servidor $host. Verifique a internet (ou o domínio ainda não propagou)."
                is SSLException -> "Erro no certificado de segurança (https) de $host: ${e.message ?: "conexão segura recusada"}."
                is SocketTimeoutException -> "O servidor $host demorou demais para responder. Tente de novo."
                is ConnectException -> "O servidor $host recusou a conexão. Tente de novo em instantes."
                else -> "Sem conexão com o servidor $host (${e.javaClass.simpleName}${e.message?.let { ": $it" } ?: ""})."
            }
            throw ErroRede(motivo)
        } finally {
            // Runs on every path, success or throw, so the connection is released.
            c.disconnect()
        }
    }
}
