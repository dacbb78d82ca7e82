package br.com.raldafen.corridas

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject

/** Máscaras dos campos (CPF, telefone, CEP), conferência do CPF e consulta do CEP (ViaCEP). */
object Mascaras {

    /**
     * Formata o campo no molde ('#' = dígito) enquanto se digita, ou no [curto] enquanto os dígitos cabem
     * nele; avisa os dígitos quando mudam.
     */
    private fun mascara(campo: EditText, molde: String, curto: String = molde, aoMudar: (String) -> Unit = {}) {
        campo.addTextChangedListener(object : TextWatcher {
            var ultimo = ""
            var mudando = false
            override fun beforeTextChanged(s: CharSequence?, inicio: Int, antes: Int, qtd: Int) {}
            override fun onTextChanged(s: CharSequence?, inicio: Int, antes: Int, qtd: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (mudando) return
                val dig = s.filter { it.isDigit() }.take(molde.count { it == '#' }).toString()
                // Para no último dígito: a pontuação seguinte só entra com o próximo dígito.
                val txt = StringBuilder()
                var i = 0
                val m = if (dig.length <= curto.count { it == '#' }) curto else molde
                for (c in m) { if (i == dig.length) break; txt.append(if (c == '#') dig[i++] else c) }
                // Os filtros do teclado numérico barrariam a pontuação: ficam de fora só nesta troca.
                val filtros = s.filters
                mudando = true; s.filters = arrayOf(); s.replace(0, s.length, txt); s.filters = filtros; mudando = false
                if (dig != ultimo) { ultimo = dig; aoMudar(dig) }
            }
        })
    }

    /** CPF: aoValidar recebe null enquanto incompleto, e se é válido quando completo. */
    fun cpf(campo: TextInputEditText, aoValidar: (Boolean?) -> Unit) =
        mascara(campo, "###.###.###-##") { aoValidar(if (it.length < 11) null else cpfValido(it)) }

    /** Telefone: fixo de 10 dígitos ou celular de 11. */
    fun telefone(campo: EditText) = mascara(campo, "(##) #####-####", "(##) ####-####")

    /** CEP: com os 8 dígitos, aoCompletar recebe o CEP. */
    fun cep(campo: EditText, aoCompletar: (String) -> Unit) =
        mascara(campo, "#####-###") { if (it.length == 8) aoCompletar(it) }

    /** Confere os dois dígitos verificadores; números repetidos (111.111.111-11) não valem. */
    fun cpfValido(cpf: String): Boolean {
        val d = cpf.filter { it.isDigit() }.map { it - '0' }
        if (d.size != 11 || d.all { it == d[0] }) return false
        fun dv(n: Int) = (0 until n).sumOf { d[it] * (n + 1 - it) } * 10 % 11 % 10
        return dv(9) == d[9] && dv(10) == d[10]
    }

    /** Endereço do CEP no formato do ViaCEP ("erro" quando não existe); null se a consulta falhou. */
    suspend fun consultarCep(cep: String): JSONObject? = try {
        JSONObject(lerUrl(System.getProperty("viacep.url", "https://viacep.com.br") + "/ws/${cep.filter { it.isDigit() }}/json/"))
    } catch (e: Exception) { null }
}
