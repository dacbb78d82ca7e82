// Substitui as ações de conta do backend real (api_app.php): login, cadastro, códigos por e-mail, senha,
// foto, documentos, geo, versão, endereços (o Google do servidor), perfil, veículos, formas, Pix e facial.
package falso

import falso.ServidorFalso as S
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.util.Locale

internal fun acoesConta(p: Pedido): JSONObject? {
    val d = p.d
    val u = p.u
    val email = d.optString("email").trim().lowercase()
    return when (p.acao) {
        "config_publica" -> ok().put("documentos", JSONObject().apply {
            S.documentos.forEach { (tipo, l) -> put(tipo, JSONArray(l.map { JSONObject().put("tipo", it.first).put("nome", it.second) })) }
        })
        "login" -> {
            val c = S.usuario(email)
            if (email.isBlank() || d.optString("senha").isEmpty()) falha("Informe o e-mail e a senha.")
            else if (c == null || c.optString("senha") != d.optString("senha")) falha("E-mail ou senha incorretos.")
            else sessao(c)
        }
        "logout" -> { p.token?.let { S.tokens.remove(it) }; u!!.put("online", false); ok() }
        "eu" -> ok().put("usuario", S.usuarioJson(u!!))
        "geo" -> {
            val m = S.motivoGeo(d)
            if (m != null) falha(S.textoGeo.getValue(m)).put("motivo", m)
            else { u?.put("geo_ms", System.currentTimeMillis()); u?.let { S.posicao(it, d) }; ok() }
        }
        "enviar_codigo" -> when {
            !emailValido(email) -> falha("Informe um e-mail válido.")
            S.usuario(email) != null -> falha("Já existe uma conta com este e-mail. Entre ou recupere a senha.")
            else -> ok().put("enviado", false).put("modo_teste", true).put("codigo_teste", novoCodigo("cadastro:$email"))
                .put("validade", S.validadeCodigo)
        }
        "verificar_codigo" -> conferirCodigo("cadastro:$email", d.optString("codigo"))?.let { falha(it) }
            ?: S.novoToken().let { t -> S.emailTokens[email] = t; ok().put("email_token", t) }
        "cadastro" -> cadastro(d, p.arquivos)
        "senha_codigo" -> if (S.usuario(email) == null) falha("Não encontramos conta com este e-mail.")
            else novoCodigo("senha:$email").let { ok("Enviamos um código de 6 números para $email.").put("codigo_teste", it) }
        "senha_redefinir" -> {
            val e = if (d.optString("senha").length < 6) "A senha precisa ter pelo menos 6 caracteres."
                else if (d.optString("senha") != d.optString("senha2")) "As senhas não conferem."
                else conferirCodigo("senha:$email", d.optString("codigo"))
            if (e != null) falha(e).put("expirou", e == EXPIROU)
            else { val c = S.usuario(email)!!; c.put("senha", d.optString("senha")); S.tokens.values.removeAll { it == c.getInt("id") }; ok("Senha alterada!") }
        }
        "minha_nota" -> {
            val (chave, campo) = if (u!!.optString("tipo") == "motorista") "motorista_id" to "nota_motorista" else "passageiro_id" to "nota_passageiro"
            val notas = S.corridas.values.filter { it.optInt(chave) == u.getInt("id") && it.optInt(campo) > 0 }.map { it.optInt(campo) }
            ok().put("nota", if (notas.isEmpty()) JSONObject.NULL else S.r1(notas.average()))
        }
        "versao_app" -> ok().put("verificar_s", S.verificarS).put("versao", S.versao).put("loja", S.versaoLoja)
            .put("url", S.versaoUrl ?: "${S.base}/app.apk").put("tamanho_mb", S.r2(S.apk.size / 1048576.0))
        "salvar_foto" -> {
            val foto = p.arquivos["foto"] ?: S.decodificar(d.optString("foto"))
            if (foto == null || foto.isEmpty()) falha("Tire ou escolha uma foto.") else { S.guardarFoto(u!!, foto); ok("Foto salva!") }
        }
        "enviar_documentos" -> {
            val docs = p.arquivos.filterKeys { it.startsWith("doc_") }
            if (docs.isEmpty()) falha("Escolha os documentos para enviar.")
            else { guardarDocs(u!!, docs); u.put("motivo_recusa", JSONObject.NULL); ok("Documentos enviados! Vamos analisar.") }
        }
        "link_facial" -> ok().put("url", "${S.base}/facial.php?t=${p.token}")
        "end_buscar" -> buscar(d)
        "end_local" -> {
            // google is always reported as true, but the place comes only from S.lugares or S.ceps
            // through lugarDe. No outside lookup is made.
            val l = lugarDe(d.optString("place_id"))
            if (l == null) falha("Local não encontrado.").put("google", true)
            else ok().put("google", true).put("lat", l.second.lat).put("lng", l.second.lng).put("texto", l.first)
        }
        "end_reverso" -> {
            val lat = d.optDouble("lat"); val lng = d.optDouble("lng")
            // The reverse lookup picks the nearest entry from the local S.lugares and S.ceps
            // lists. It uses that entry's text only when it lies within 1.5 km, and otherwise
            // formats the raw coordinates, even though google is reported as true.
            val l = (S.lugares + S.ceps).minByOrNull { S.distKm(lat, lng, it.lat, it.lng) }
            val texto = if (l != null && S.distKm(lat, lng, l.lat, l.lng) < 1.5) textoLugar(l, null)
                else String.format(Locale.US, "%.5f, %.5f", lat, lng)
            ok().put("google", true).put("texto", texto)
        }
        "perfil" -> perfil(u!!)
        "veiculos" -> {
            val emCorrida = S.corridas.values.any { it.optInt("motorista_id") == u!!.getInt("id") && it.optString("status") in listOf("aceita", "em_andamento") }
            ok().put("exigir_crlv", S.exigirCrlv).put("em_corrida", emCorrida).put("ano_minimo", anoMinimo())
                .put("veiculos", veiculosJson(u!!)).put("formas_ativas", JSONArray(formas.map { (f, n) ->
                    JSONObject().put("forma", f).put("nome", n).put("online", f != "dinheiro") }))
                .put("formas_aceitas", u.optJSONArray("formas") ?: JSONArray()).put("aviso_repasse", AVISO_REPASSE)
        }
        "veiculo_usar" -> {
            val v = meuVeiculo(u!!, d.optInt("id"))
            when {
                v == null -> falha("Veículo não encontrado.")
                v.optString("situacao") != "aprovado" -> falha("Este veículo ainda não foi aprovado.")
                emCorrida(u) -> falha("Termine a corrida antes de trocar de veículo.")
                else -> {
                    u.put("veiculo_id", v.getInt("id"))
                    if (v.optString("servico") == "entregas") u.put("trabalha_com", "entregas")
                    ok("Agora você está usando o ${v.optString("modelo")}.").put("veiculos", veiculosJson(u))
                }
            }
        }
        "veiculo_remover" -> {
            val v = meuVeiculo(u!!, d.optInt("id"))
            if (v == null) falha("Veículo não encontrado.")
            else if (u.optInt("veiculo_id") == v.getInt("id")) falha("Este veículo está em uso. Escolha outro antes de remover.")
            else { S.veiculos.remove(v.getInt("id")); ok("Veículo removido.").put("veiculos", veiculosJson(u)) }
        }
        "veiculo_novo" -> {
            val crlv = p.arquivos["doc_crlv"]
            val e = erroVeiculo(d) ?: if (S.exigirCrlv && crlv == null) "Envie a foto ou o PDF do CRLV." else null
            if (e != null) falha(e)
            else {
                val v = S.novoVeiculo(u!!.getInt("id"), d.optString("veiculo_tipo"), d.optString("servico"), d.optString("veiculo_modelo").trim(),
                    d.optString("veiculo_cor").trim(), d.optInt("ano_veiculo"), placa(d))
                crlv?.let { S.arquivos["crlv:${v.getInt("id")}"] = it }
                ok("Veículo enviado. Ele fica em análise até a administração aprovar.").put("veiculos", veiculosJson(u))
            }
        }
        "mot_formas" -> {
            val a = d.optJSONArray("formas") ?: JSONArray()
            val lista = (0 until a.length()).map { a.optString(it) }
            if (lista.isEmpty()) falha("Escolha pelo menos uma forma de pagamento.")
            else if (lista.any { f -> formas.none { it.first == f } }) falha("Forma de pagamento inválida.")
            else { u!!.put("formas", JSONArray(lista.distinct())); ok("Formas de pagamento salvas.") }
        }
        "mot_financeiro" -> ok().put("aviso_repasse", AVISO_REPASSE).put("cpf_cadastro", u!!.optString("cpf").ifBlank { null } ?: JSONObject.NULL)
            .put("pix_cpf", u.opt("pix_cpf") ?: JSONObject.NULL).put("pix_mascarado", S.mascaraCpf(u.optString("pix_cpf")))
            .put("saldo", saldo(u))
        "mot_pix" -> if (!S.cpfValido(d.optString("cpf"))) falha("CPF inválido. Confira os números.")
            else { u!!.put("pix_cpf", S.digitos(d.optString("cpf"))); ok("Chave Pix salva!").put("pix_mascarado", S.mascaraCpf(u.optString("pix_cpf"))) }
        else -> null
    }
}

private const val EXPIROU = "O código expirou. Peça um novo."
private const val AVISO_REPASSE = "O repasse cai toda segunda-feira na sua chave Pix (CPF)."
internal val formas = listOf("dinheiro" to "Dinheiro", "pix" to "Pix", "cartao" to "Cartão")

private fun emailValido(e: String) = Regex("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}").matches(e)

internal fun sessao(u: JSONObject): JSONObject {
    val t = S.novoToken()
    S.tokens[t] = u.getInt("id")
    return ok().put("token", t).put("usuario", S.usuarioJson(u))
}

private fun novoCodigo(chave: String): String {
    val c = "%06d".format(kotlin.random.Random.nextInt(1_000_000))
    S.codigos[chave] = JSONObject().put("codigo", c).put("expira", System.currentTimeMillis() + S.validadeCodigo * 1000L)
    return c
}

/** null quando o código confere (e ainda vale). */
private fun conferirCodigo(chave: String, codigo: String): String? {
    val c = S.codigos[chave] ?: return "Peça o código primeiro."
    return when {
        System.currentTimeMillis() > c.optLong("expira") -> EXPIROU
        c.optString("codigo") != codigo.trim() -> "Código incorreto. Confira o e-mail."
        else -> { S.codigos.remove(chave); null }
    }
}

internal fun anoMinimo() = LocalDate.now().year - 15

private fun placa(d: JSONObject) = d.optString("placa").uppercase().replace(Regex("[\\s-]"), "")

private fun erroVeiculo(d: JSONObject): String? = when {
    d.optString("veiculo_tipo") !in S.tabela.keys -> "Escolha se o veículo é carro ou moto."
    d.optString("servico") !in listOf("passageiros", "entregas") -> "Escolha se o veículo leva passageiros ou faz entregas."
    d.optString("veiculo_modelo").isBlank() -> "Informe o modelo do veículo."
    d.optString("veiculo_cor").isBlank() -> "Informe a cor do veículo."
    !Regex("[A-Z]{3}[0-9][A-Z0-9][0-9]{2}").matches(placa(d)) -> "Placa inválida."
    d.optInt("ano_veiculo") < anoMinimo() -> "O veículo precisa ser ${anoMinimo()} ou mais novo."
    S.veiculos.values.any { it.optString("placa") == placa(d) && it.optString("situacao") != "recusado" } -> "Esta placa já está cadastrada."
    else -> null
}

private fun guardarDocs(u: JSONObject, docs: Map<String, ByteArray>) {
    val st = u.optJSONObject("docs") ?: JSONObject().also { u.put("docs", it) }
    for ((parte, bytes) in docs) {
        val tipo = parte.removePrefix("doc_")
        S.arquivos["doc:${u.getInt("id")}:$tipo"] = bytes
        st.put(tipo, "analise")
    }
}

private fun cadastro(d: JSONObject, arqs: Map<String, ByteArray>): JSONObject {
    // prova de GPS, quando vem junto
    if (d.has("lat") && d.has("lng")) S.motivoGeo(d)?.let { return falha(S.textoGeo.getValue(it)).put("motivo", it) }
    val email = d.optString("email").trim().lowercase()
    val tipo = d.optString("tipo")
    val motorista = tipo == "motorista"
    val erro = when {
        tipo !in S.documentos.keys -> "Escolha se você vai usar como passageiro ou motorista."
        d.optString("nome").trim().length < 3 -> "Informe seu nome completo."
        !emailValido(email) -> "Informe um e-mail válido."
        S.usuario(email) != null -> "Já existe uma conta com este e-mail."
        S.emailTokens[email] == null || S.emailTokens[email] != d.optString("email_token") -> "Confirme seu e-mail com o código enviado."
        S.digitos(d.optString("telefone")).length !in 10..11 -> "Informe o celular com DDD."
        !S.cpfValido(d.optString("cpf")) -> "CPF inválido."
        d.optString("senha").length < 6 -> "A senha precisa ter pelo menos 6 caracteres."
        d.optString("senha") != d.optString("senha2") -> "As senhas não conferem."
        !d.optBoolean("aceite") -> "Aceite os termos de uso para continuar."
        motorista -> erroVeiculo(d) ?: if (S.digitos(d.optString("cnh_numero")).length != 11) "Informe o número da CNH (11 números)." else null
        else -> null
    }
    if (erro != null) return falha(erro)
    val u = S.novoUsuario(email, d.optString("nome").trim(), tipo, S.digitos(d.optString("cpf")), S.digitos(d.optString("telefone")), "")
    u.put("senha", d.optString("senha")).put("tambem_entregas", d.optBoolean("tambem_entregas"))
    for (k in listOf("cep", "numero", "logradouro", "complemento", "bairro", "cidade", "uf")) u.put(k, d.optString(k).trim())
    if (motorista) {
        val servico = d.optString("servico")
        val v = S.novoVeiculo(u.getInt("id"), d.optString("veiculo_tipo"), servico, d.optString("veiculo_modelo").trim(),
            d.optString("veiculo_cor").trim(), d.optInt("ano_veiculo"), placa(d))
        arqs["doc_crlv"]?.let { S.arquivos["crlv:${v.getInt("id")}"] = it }
        u.put("veiculo_id", v.getInt("id")).put("cnh_numero", S.digitos(d.optString("cnh_numero"))).put("cnh_ear", d.optBoolean("cnh_ear"))
            .put("trabalha_com", if (servico == "entregas") "entregas" else if (d.optBoolean("tambem_entregas")) "ambos" else "passageiros")
    }
    (arqs["foto"])?.let { S.guardarFoto(u, it) }
    guardarDocs(u, arqs.filterKeys { it.startsWith("doc_") })
    S.emailTokens.remove(email)
    return sessao(u)
}

// ----- endereços -----

internal fun textoLugar(l: Lugar, numero: String?): String {
    val rua = if (numero != null && !l.rua.contains(',')) "${l.rua}, $numero" else l.rua
    return listOfNotNull(l.nome, rua, l.bairro).joinToString(" - ")
}

/** place_id: "l<i>" (lugar) ou "c<i>[:número]" (rua de um CEP). */
private fun lugarDe(id: String): Pair<String, Lugar>? {
    val i = id.drop(1).substringBefore(':').toIntOrNull() ?: return null
    val l = (if (id.startsWith("l")) S.lugares else if (id.startsWith("c")) S.ceps else return null).getOrNull(i) ?: return null
    return textoLugar(l, id.substringAfter(':', "").ifBlank { null }) to l
}

private fun buscar(d: JSONObject): JSONObject {
    val q = d.optString("q")
    val numero = Regex("(?<![\\d-])\\d{1,5}(?![\\d-])").find(q.substringAfter(',', ""))?.value
    val tipos = setOf("rua", "r", "av", "avenida", "praca", "estrada", "travessa", "alameda", "de", "da", "do", "dos", "das")
    val palavras = S.semAcento(q.substringBefore(',')).split(' ').filter { it.length > 1 && it !in tipos && !it.all(Char::isDigit) }
    // The search looks only at S.lugares and S.ceps, yet every reply, even an empty one, carries
    // google true.
    if (palavras.isEmpty()) return ok().put("google", true).put("itens", JSONArray())
    val lat = d.optDouble("lat"); val lng = d.optDouble("lng")
    val achados = (S.lugares.mapIndexed { i, l -> "l$i" to l } + S.ceps.mapIndexed { i, l -> "c$i" to l })
        .filter { (_, l) -> S.semAcento("${l.nome.orEmpty()} ${l.rua} ${l.bairro}").let { t -> palavras.all { t.contains(it) } } }
        .sortedBy { (_, l) -> if (lat.isNaN() || lng.isNaN()) 0.0 else S.distKm(lat, lng, l.lat, l.lng) }.take(8)
    val itens = JSONArray()
    for ((id, l) in achados) {
        val num = if (id.startsWith("c")) numero else null
        val metros = if (lat.isNaN() || lng.isNaN()) -1 else (S.distKm(lat, lng, l.lat, l.lng) * 1000).toInt()
        // The label always ends with the fixed city text, whatever the coordinates of the entry
        // are.
        itens.put(JSONObject().put("texto", textoLugar(l, num)).put("rotulo", "${l.nome ?: l.rua}, ${l.bairro}, Osasco - SP")
            .put("metros", metros).put("place_id", if (num != null) "$id:$num" else id))
    }
    return ok().put("google", true).put("itens", itens)
}

// ----- perfil, veículos, saldo -----

private fun meuVeiculo(u: JSONObject, id: Int) = S.veiculos[id]?.takeIf { it.optInt("motorista_id") == u.getInt("id") }

private fun emCorrida(u: JSONObject) =
    S.corridas.values.any { it.optInt("motorista_id") == u.getInt("id") && it.optString("status") in listOf("aceita", "em_andamento") }

internal fun veiculosJson(u: JSONObject) = JSONArray(S.veiculos.values.filter { it.optInt("motorista_id") == u.getInt("id") }.map { v ->
    JSONObject(v.toString()).put("em_uso", u.optInt("veiculo_id") == v.getInt("id"))
        .put("tipo_nome", if (v.optString("tipo") == "moto") "Moto" else "Carro")
        .put("servico_nome", if (v.optString("servico") == "entregas") "Entregas" else "Passageiros")
})

/** Saldo da semana do motorista: parte dele nas corridas pagas pelo app menos a parte da plataforma nas em dinheiro. */
internal fun saldo(u: JSONObject): JSONObject {
    var credito = 0.0; var desconto = 0.0; var qtd = 0; var qtdDinheiro = 0
    S.corridas.values.filter { it.optInt("motorista_id") == u.getInt("id") && it.has("ganho_final") }.forEach { c ->
        qtd++
        val g = c.optDouble("ganho_final")
        if (c.optBoolean("nao_compareceu") || (pagoOnline(c) && c.optString("pagamento_status") == "aprovado")) credito += g
        else { qtdDinheiro++; desconto += c.optDouble("valor_final", 0.0) - g }
    }
    // ultimo_repasse is always null here, and proximo_pagamento comes from S.proximaSegunda, not
    // from any recorded payout.
    return JSONObject().put("a_receber", S.r2(credito - desconto)).put("credito_app", S.r2(credito)).put("desconto_dinheiro", S.r2(desconto))
        .put("qtd", qtd).put("qtd_dinheiro", qtdDinheiro).put("proximo_pagamento", S.proximaSegunda()).put("ultimo_repasse", JSONObject.NULL)
}

private fun perfil(u: JSONObject): JSONObject {
    val motorista = u.optString("tipo") == "motorista"
    val chave = if (motorista) "motorista_id" else "passageiro_id"
    val n = S.corridas.values.count { it.optInt(chave) == u.getInt("id") && it.optString("status") == "finalizada" }
    val notas = S.corridas.values.filter { it.optInt(chave) == u.getInt("id") }
        .map { it.optInt(if (motorista) "nota_motorista" else "nota_passageiro") }.filter { it > 0 }
    val resumo = "$n ${if (n == 1) "corrida" else "corridas"}" +
        (if (notas.isEmpty()) "" else " · nota " + String.format(Locale("pt", "BR"), "%.1f", notas.average()))
    fun secao(titulo: String, vararg linhas: Pair<String, String>) = JSONObject().put("titulo", titulo)
        .put("linhas", JSONArray(linhas.map { JSONObject().put("rotulo", it.first).put("valor", it.second) }))
    val tel = u.optString("telefone").let { if (it.length >= 10) "(${it.take(2)}) ${it.drop(2).dropLast(4)}-${it.takeLast(4)}" else it }
    val secoes = JSONArray()
        .put(secao("Dados", "E-mail" to u.optString("email"), "Telefone" to tel, "CPF" to S.mascaraCpf(u.optString("cpf"))))
        .put(secao("Endereço", "Rua" to listOf(u.optString("logradouro"), u.optString("numero")).filter { it.isNotBlank() }.joinToString(", "),
            "Bairro" to u.optString("bairro"), "Cidade" to "${u.optString("cidade")} - ${u.optString("uf")}", "CEP" to u.optString("cep")))
    if (motorista) {
        S.veiculos[u.optInt("veiculo_id")]?.let { v ->
            secoes.put(secao("Veículo", "Modelo" to "${v.optString("modelo")} ${v.optString("cor")}", "Placa" to v.optString("placa"),
                "Ano" to v.optString("ano"), "Situação" to if (v.optString("situacao") == "aprovado") "Aprovado" else "Em análise"))
        }
        secoes.put(secao("CNH", "Número" to u.optString("cnh_numero"), "Exerce atividade remunerada (EAR)" to if (u.optBoolean("cnh_ear")) "Sim" else "Não"))
    }
    return ok().put("usuario", JSONObject().put("id", u.getInt("id")).put("nome", u.optString("nome")).put("tipo", u.optString("tipo"))
        .put("tipo_nome", if (motorista) "Motorista" else "Passageiro")
        .put("situacao", if (u.optBoolean("liberado")) "Cadastro liberado" else "Cadastro em análise").put("resumo", resumo))
        .put("secoes", secoes)
}
