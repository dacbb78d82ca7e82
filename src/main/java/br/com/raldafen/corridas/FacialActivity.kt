/*
 * Gets a verification URL from the server with Api.chamar("link_facial"), loads it in a
 * full-screen WebView and waits for the page to call App.concluido. The loaded URL's origin is
 * kept in origemFacial, and concluido only ends the activity while the WebView still shows that
 * same origin. Camera requests from the page are granted for video capture alone; if the app lacks
 * CAMERA permission, the request is held in pedidoPendente until the system dialog answers. A
 * failed server reply or an exception ends with RESULT_CANCELED and a toast.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Abre a página de verificação facial do servidor dentro do próprio app;
 * ao terminar, a página avisa pelo canal App.concluido(bool), que finaliza
 * esta activity com RESULT_OK (se ok) ou RESULT_CANCELED.
 */
class FacialActivity : AppCompatActivity() {

    private lateinit var web: WebView

    // Origem (esquema, host e porta) da página de verificação enviada pelo servidor.
    private var origemFacial: String? = null

    private fun origem(url: String?): String? {
        val u = Uri.parse(url ?: return null)
        val esquema = u.scheme?.lowercase() ?: return null
        val host = u.host?.lowercase() ?: return null
        return "$esquema://$host:${u.port}"
    }

    // Pedido de câmera da página que aguarda a resposta da permissão CAMERA do app.
    private var pedidoPendente: android.webkit.PermissionRequest? = null
    private val pedirCamera = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { ok ->
        val p = pedidoPendente; pedidoPendente = null
        // Only video capture is granted, even if the page also asked for audio; on refusal the
        // toast shows whether or not a request was pending.
        if (ok && p != null) p.grant(arrayOf(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE))
        else { p?.deny(); Toast.makeText(this, "Permita a câmera para confirmar seu rosto.", Toast.LENGTH_LONG).show() }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        web = WebView(this)
        setContentView(web)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.settings.mediaPlaybackRequiresUserGesture = false
        web.webViewClient = WebViewClient()
        web.addJavascriptInterface(Ponte(), "App")
        web.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: android.webkit.PermissionRequest) {
                runOnUiThread {
                    // A request without video capture is denied whole; one with video and audio
                    // falls through and gets video only.
                    if (!request.resources.contains(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        request.deny(); return@runOnUiThread
                    }
                    if (ContextCompat.checkSelfPermission(this@FacialActivity,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        request.grant(arrayOf(android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                    } else {
                        // The pedirCamera callback later grants or denies this request and clears
                        // the field.
                        pedidoPendente = request
                        pedirCamera.launch(Manifest.permission.CAMERA)
                    }
                }
            }
        }

        // lifecycleScope runs this on the main thread, so web.loadUrl and terminar may touch views
        // directly, and the work is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            try {
                val resp = Api.chamar("link_facial")
                if (resp.optBoolean("ok")) {
                    val url = resp.getString("url")
                    origemFacial = origem(url)
                    web.loadUrl(url)
                } else {
                    terminar(false, resp.optString("msg"))
                }
            } catch (e: Exception) {
                terminar(false, e.message ?: "Sem conexão com o servidor.")
            }
        }
    }

    private fun terminar(ok: Boolean, msg: String? = null) {
        if (!msg.isNullOrBlank()) Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        setResult(if (ok) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        web.destroy()
        super.onDestroy()
    }

    /** Chamado pelo JavaScript da página de verificação quando termina. */
    inner class Ponte {
        /**
         * WebView calls interface methods on a background thread, hence the hop to the UI thread
         * before reading web.url.
         */
        @JavascriptInterface
        fun concluido(ok: Boolean) = runOnUiThread {
            val esperada = origemFacial
            // Calls that arrive before the URL loads, or after the page has navigated to another
            // origin, are ignored.
            if (esperada != null && origem(web.url) == esperada) terminar(ok)
        }
    }
}
