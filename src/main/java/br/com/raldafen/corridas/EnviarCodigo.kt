/*
 * Asks the API to send a verification code and updates the sign-up screen. Success reveals the
 * code box, any delivery or test-mode notice, and a countdown timer kept on the activity; failure
 * shows the server or exception message.
 */
package br.com.raldafen.corridas

import android.os.CountDownTimer
import org.json.JSONObject

internal suspend fun enviarCodigo(email: String, activity: CadastroActivity) {
    try {
        val corpo = JSONObject().put("email", email)
        val dados = Api.chamar("enviar_codigo", corpo)
        // A missing or false "ok" counts as failure and leaves the screen unchanged apart from the
        // error text.
        if (!dados.optBoolean("ok")) {
            activity.b.txtErro.mensagem(dados.optString("msg"))
            return
        }
        activity.b.txtErro.mensagem(null)
        activity.b.boxCodigo.mostrar(true)
        activity.b.edtCodigo.setText("")
        activity.b.edtCodigo.requestFocus()
        var aviso = ""
        if (dados.optBoolean("enviado")) aviso += "📧 Enviamos o código para $email. Confira também a caixa de spam."
        if (dados.optBoolean("modo_teste")) aviso += "\nModo de teste: o código é ${dados.optString("codigo_teste")}"
        activity.b.txtAvisoEnvio.text = aviso.trim()
        activity.b.txtAvisoEnvio.mostrar(aviso.isNotBlank())
        // Cancel any earlier timer so a resend doesn't leave two countdowns writing the same
        // label.
        activity.cronometro?.cancel()
        // Seconds come from the server and default to 30, so 90 gives 90000 ms.
        val validadeMs = dados.optInt("validade", 30) * 1000L
        activity.cronometro = object : CountDownTimer(validadeMs, 1000) {
            override fun onTick(ms: Long) {
                val s = ms / 1000
                // At 75000 ms this shows "1 min 15 s.", and under a minute the minutes part is
                // dropped.
                val min = s / 60
                val seg = s % 60
                activity.b.txtTempoCodigo.text =
                    "O código vale por " + (if (min > 0) "$min min " else "") + "$seg s."
            }
            override fun onFinish() { activity.b.txtTempoCodigo.text = "O código expirou. Toque em \"Reenviar código\"." }
        }.start()
        activity.b.btnEnviarCodigo.text = "Reenviar código"
    } catch (e: Exception) {
        activity.b.txtErro.mensagem(e.message ?: "Sem conexão com o servidor.")
    } finally {
        activity.b.btnEnviarCodigo.isEnabled = true
        // Restores the label only while it still reads the in-progress text, so "Reenviar código"
        // from a success is kept.
        if (activity.b.btnEnviarCodigo.text == "Enviando…") activity.b.btnEnviarCodigo.text = "Enviar código para o e-mail"
    }
}
