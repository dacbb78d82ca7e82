/*
 * Fills the registration screen's street, district, city and state fields from a postal-code
 * lookup. When the lookup gives nothing or reports an error, it leaves the fields alone and shows
 * a message asking for manual entry.
 */
package br.com.raldafen.corridas

/** Consulta o CEP e preenche rua, bairro, cidade e UF na tela de cadastro. */
internal suspend fun buscarCepEndereco(cep: String, activity: CadastroActivity) {
    val json = Mascaras.consultarCep(cep)
    val b = activity.b
    if (json == null) {
        b.txtCepStatus.text = "Não foi possível buscar o CEP. Preencha o endereço à mão."
        return
    }
    // optBoolean gives false when the key is absent, so this branch runs only on an explicit true
    // "erro".
    if (json.optBoolean("erro")) {
        b.txtCepStatus.text = "CEP não encontrado. Preencha o endereço à mão."
        return
    }
    // optString turns a missing key into "", which clears the field instead of keeping what was
    // typed before.
    b.edtRua.setText(json.optString("logradouro"))
    b.edtBairro.setText(json.optString("bairro"))
    b.edtCidade.setText(json.optString("localidade"))
    b.edtUf.setText(json.optString("uf"))
    b.txtCepStatus.text = "✅ Endereço encontrado. Informe o número."
    (if (json.optString("logradouro").isBlank()) b.edtRua else b.edtNumero).requestFocus()
}
