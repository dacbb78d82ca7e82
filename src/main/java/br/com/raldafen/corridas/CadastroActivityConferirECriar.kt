package br.com.raldafen.corridas

import android.content.Intent
import org.json.JSONObject

/**
 * Conferência local + criação da conta.
 *
 * Primeiro obtém a prova de localização (quando exigida) e DEPOIS
 * envia tudo pro servidor numa chamada só. Se a prova falha, nada sobe.
 */
internal suspend fun CadastroActivity.conferirECriar(
    soOsasco: Boolean, nome: String, tel: String, email: String,
    senha: String, senha2: String, cpf: String, motorista: Boolean
) {
    try {
        // GPS só quando o cadastro exige Osasco.
        val fix = if (soOsasco) Geo.localizacaoAtual(this) else null
        // With soOsasco, a missing fix returns here before anything is sent, and the finally block
        // still restores the button.
        if (soOsasco && fix == null) {
            mensagem(b.txtErro, "Não foi possível obter o GPS. Ative a localização e tente de novo.")
            return
        }

        b.btnCriar.text = "Criando conta…"

        // Com localização, a prova de GPS vai junto com os dados do formulário.
        val body = (if (fix != null) Geo.dadosLocal(fix) else JSONObject())
                .put("tipo", tipoEscolhido())
                .put("tambem_entregas", tambemEntregas)
                .put("nome", nome)
                .put("telefone", tel)
                .put("email", email)
                .put("senha", senha)
                .put("senha2", senha2)
                .put("email_token", emailToken)
                .put("aceite", true)
                .put("cpf", cpf)
                .put("cep", b.edtCep.txt())
                .put("numero", b.edtNumero.txt())
                .put("logradouro", b.edtRua.txt())
                .put("complemento", b.edtComplemento.txt())
                .put("bairro", b.edtBairro.txt())
                .put("cidade", b.edtCidade.txt())
                .put("uf", b.edtUf.txt().uppercase())
                .put("foto", fotoData)
                // Documentos escolhidos vão junto.
                .put("documentos", JSONObject().apply {
                    seletor.dados.forEach { (d, url) -> put(d, url) }
                })

        // Se motorista, anexa o veículo também.
        if (motorista) {
            veiculo.preencher(body)   // dados do veículo
            // Only the digits are kept, so "12.345-6" is sent as "123456".
            body.put("cnh_numero", b.edtCnh.txt().filter { it.isDigit() })
            body.put("cnh_ear", b.chkEar.isChecked)
        }

        val resp = Api.chamarComArquivos("cadastro", body)

        // optBoolean gives false when "ok" is absent or not a boolean, so an incomplete reply
        // takes the error branch.
        if (resp.optBoolean("ok")) {
            // Guarda a sessão e entra.
            Api.sessao.salvar(resp.getString("token"), resp.getJSONObject("usuario"))
            startActivity(Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        } else {
            mensagem(b.txtErro, resp.optString("msg"))
        }
    } catch (e: ErroRede) {
        // Caught before Exception so the network message is shown without the prefix.
        mensagem(b.txtErro, e.message)
    } catch (e: Exception) {
        mensagem(b.txtErro, "Não foi possível criar a conta: ${e.message}")
    } finally {
        // Runs on every exit, including the early return and after finish().
        b.btnCriar.isEnabled = true
        b.btnCriar.text = "Criar conta"
    }
}
