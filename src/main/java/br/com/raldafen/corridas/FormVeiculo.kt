package br.com.raldafen.corridas

import br.com.raldafen.corridas.databinding.FormVeiculoBinding
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject

/**
 * Seletor de veículo (carro/moto) + tipo de serviço + dados do veículo.
 * Quando o serviço escolhido é entregas, mostra um aviso específico.
 * Quem usa o componente chama [preencher], [conferir] e [limpar] nos momentos certos.
 */
class FormVeiculo(private val f: FormVeiculoBinding) {

    /** Ano mínimo exigido. 0 = sem exigência. */
    var anoMinimo: Int = 0
        set(value) { field = value; atualizarDicas() }

    init {
        f.grupoVeiculoTipo.setOnCheckedChangeListener { _, _ -> atualizar() }
        f.grupoServico.setOnCheckedChangeListener { _, _ -> atualizar() }
        // Sets the initial visibility for the unchecked state before the user touches anything.
        atualizar()
    }

    /** "carro", "moto" ou null se nada foi escolhido. */
    val tipo: String?
        get() = when {
            f.rbCarro.isChecked -> "carro"
            f.rbMoto.isChecked -> "moto"
            else -> null
        }

    /** "passageiros", "entregas" ou null se nada foi escolhido. */
    val servico: String?
        get() = when {
            f.rbPassageiros.isChecked -> "passageiros"
            f.rbEntregas.isChecked -> "entregas"
            else -> null
        }

    private fun texto(e: TextInputEditText) = e.text?.toString()?.trim().orEmpty()
    /**
     * Normalizes "abc-1d23" or "ABC 1D23" to "ABC1D23" for both the check and the JSON.
     */
    private fun placa(): String =
        texto(f.edtPlaca).uppercase().replace(" ", "").replace("-", "")

    private fun atualizar() {
        mostrar(f.boxServico, tipo != null)
        // The vehicle data box needs both a vehicle type and a service.
        mostrar(f.boxDadosVeiculo, tipo != null && servico != null)
        mostrar(f.txtAvisoEntregas, servico == "entregas")
        atualizarDicas()
    }

    /** Os dizeres mudam conforme o tipo de veículo escolhido (carro/moto). */
    private fun atualizarDicas() {
        val moto = tipo == "moto"
        f.txtTituloServico.text =
            if (moto) "Tipo de serviço desta moto" else "Tipo de serviço deste carro"
        f.tilModelo.hint = if (moto) "Modelo da moto (ex: CG 160)" else "Modelo do carro (ex: Onix)"
        val corteAno = if (anoMinimo > 0) " ($anoMinimo ou mais novo)" else ""
        f.tilAno.hint = (if (moto) "Ano da moto" else "Ano do carro") + corteAno
    }

    /** Devolve o motivo de um preenchimento inválido, ou null se estiver ok. */
    fun conferir(): String? {
        // Empty or non-numeric input becomes 0, which then fails the 1950 check below.
        val ano = texto(f.edtAno).toIntOrNull() ?: 0
        if (tipo == null) return "Escolha o tipo de veículo: carro ou moto."
        if (servico == null) return "Escolha o tipo de serviço: levar passageiros ou entregas."
        if (texto(f.edtModelo).isEmpty() ||
            texto(f.edtCor).isEmpty()
        ) return "Informe modelo e cor do veículo."
        // The fifth character may be a letter or a digit, so both "ABC1234" and "ABC1D23" pass.
        if (!Regex("^[A-Z]{3}[0-9][A-Z0-9][0-9]{2}$").matches(placa())) return "Placa inválida (ex: ABC1D23)."
        if (ano < 1950) return "Informe o ano do veículo."
        // Idade limite do veículo.
        if (anoMinimo > 0 && ano < anoMinimo)
            return "O veículo precisa ser $anoMinimo ou mais novo (até 15 anos)."
        return null
    }

    /** Copia os campos do veículo para o JSON informado. */
    fun preencher(j: JSONObject) = j.apply {
        // Missing choices are written as "" and a missing year as 0; nothing here is validated.
        put("veiculo_tipo", tipo.orEmpty())
        put("servico", servico.orEmpty())
        put("veiculo_modelo", texto(f.edtModelo))
        put("veiculo_cor", texto(f.edtCor))
        put("placa", placa())
        put("ano_veiculo", texto(f.edtAno).toIntOrNull() ?: 0)
    }

    /** Volta a tela ao estado inicial (sem nada escolhido). */
    fun limpar() {
        f.grupoVeiculoTipo.clearCheck()
        f.grupoServico.clearCheck()
        f.edtModelo.setText(""); f.edtCor.setText("")
        f.edtPlaca.setText(""); f.edtAno.setText("")
        // clearCheck does not notify when nothing was checked, so visibility is refreshed
        // explicitly.
        atualizar()
    }
}
