/*
 * Sends the address and emailed code for verification; on success it clears the error, stores the
 * returned token and marks the email confirmed, otherwise it shows the server's message.
 */
package br.com.raldafen.corridas

import org.json.JSONObject

/** Confirma o código que chegou por e-mail. Guarda o token devolvido. */
internal suspend fun CadastroActivity.confirmarCodigo(email: String, cod: String) {
    try {
        val resp = Api.chamar("verificar_codigo", JSONObject().put("email", email)
            .put("codigo", cod))
        if (resp.optBoolean("ok")) {
            mensagem(b.txtErro, null)
            // This token is later sent as email_token when the account is created.
            emailToken = resp.optString("email_token")
            emailConfirmado(true)
        } else {
            mensagem(b.txtErro, resp.optString("msg"))
        }
    } catch (e: Exception) {
        // The fallback covers exceptions without a message.
        mensagem(b.txtErro, e.message ?: "Sem conexão com o servidor.")
    }
}
