// Substitui as ações de corrida do backend real (api_app.php): passageiro (estimar, pedir, acompanhar, Pix,
// cancelar, encerrar, alterar trajeto, avaliar), motorista (online, ofertas, aceitar, espera, paradas, fotos,
// finalizar, cancelar, avaliar), histórico, trajeto, chat e ligações.
package falso

import falso.ServidorFalso as S
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import kotlin.math.max

private val ABERTAS = listOf("aguardando_pagamento", "solicitada", "aceita", "em_andamento")
private val ATIVAS = listOf("aceita", "em_andamento")
private val NULO = JSONObject.NULL

internal fun acoesCorrida(p: Pedido): JSONObject? {
    val u = p.u ?: return null
    val d = p.d
    val id = d.optInt("id")
    val eu = u.getInt("id")
    val doPassageiro = S.corridas[id]?.takeIf { it.optInt("passageiro_id") == eu }
    val doMotorista = S.corridas[id]?.takeIf { it.optInt("motorista_id") == eu }
    val naoAchei = falha("Corrida não encontrada.")
    return when (p.acao) {
        // ----- passageiro -----
        "estimar" -> estimar(d)
        "pedir" -> pedir(u, d)
        "corrida_atual" -> {
            val av = S.corridas.values.lastOrNull { it.optInt("passageiro_id") == eu && it.optString("status") == "finalizada" && !it.optBoolean("avaliada_pas") }
            ok().put("corrida", aberta(u)?.let { corridaJson(it, u) } ?: NULO)
                .put("avaliar", av?.let { JSONObject().put("id", it.getInt("id")).put("mot_nome", S.usuarios[it.optInt("motorista_id")]?.optString("nome")) } ?: NULO)
        }
        "carros_online" -> {
            val lat = d.optDouble("lat"); val lng = d.optDouble("lng")
            ok().put("carros", JSONArray(S.usuarios.values.filter { m ->
                m.optBoolean("online") && m.has("lat") && (lat.isNaN() || S.distKm(lat, lng, m.getDouble("lat"), m.getDouble("lng")) < 15)
            }.map { m ->
                JSONObject().put("id", m.getInt("id")).put("lat", m.getDouble("lat")).put("lng", m.getDouble("lng"))
                    .put("tipo", S.veiculos[m.optInt("veiculo_id")]?.optString("tipo") ?: "carro")
            }))
        }
        "pas_online" -> { S.posicao(u, d); ok() }
        "pagar_pix" -> {
            val c = doPassageiro ?: return naoAchei
            val valor = S.r2(c.optDouble("valor_estimado") - c.optDouble("valor_pago", 0.0))
            when {
                c.optString("forma_pagamento") != "pix" -> falha("Esta corrida não é paga por Pix.")
                c.optString("status") !in ABERTAS -> falha("Esta corrida não está mais em aberto.")
                valor < 0.01 -> falha("Esta corrida já está paga.")
                else -> {
                    // pagar_pix only builds and stores the copy-and-paste code and reports the
                    // stored pagamento_status. It never changes that status, so nothing in this
                    // action marks the ride as paid.
                    val codigo = pixCopiaCola(c.getInt("id"), valor)
                    c.put("copia_cola", codigo)
                    ok().put("valor", valor).put("copia_cola", codigo).put("qr", S.qrPng(codigo)).put("pagamento_status", c.optString("pagamento_status"))
                }
            }
        }
        "avaliar_motorista" -> {
            val c = doPassageiro?.takeIf { it.optString("status") == "finalizada" } ?: return naoAchei
            val nota = d.optInt("nota")
            if (nota !in 0..5) falha("Nota inválida.")
            else { if (nota > 0) c.put("nota_motorista", nota); c.put("avaliada_pas", true); ok("Obrigado pela avaliação!") }
        }
        "cancelar" -> {
            val c = doPassageiro ?: return naoAchei
            when (c.optString("status")) {
                "em_andamento" -> falha("A corrida já começou. Para descer antes, use “Encerrar aqui”.")
                in ABERTAS -> { cancelarCorrida(c, "passageiro"); ok("Corrida cancelada.").put("estornado", estornar(c, c.optDouble("valor_pago", 0.0))) }
                else -> falha("Esta corrida já terminou.")
            }
        }
        "encerrar" -> {
            val c = doPassageiro ?: return naoAchei
            if (c.optString("status") != "em_andamento") return falha("A corrida ainda não começou.")
            val r = encerrarAqui(c, null)
            r.put("estornado", estornar(c, max(0.0, c.optDouble("valor_pago", 0.0) - r.getDouble("valor"))))
        }
        "remover_parada" -> {
            val c = doPassageiro?.takeIf { it.optString("status") in ABERTAS } ?: return naoAchei
            if (!tirarParada(c, d.optInt("parada"))) falha("Parada não encontrada ou já feita.") else ok("Parada cancelada.")
        }
        "alterar_rota" -> alterarRota(doPassageiro?.takeIf { it.optString("status") in ABERTAS - "aguardando_pagamento" } ?: return naoAchei, d)

        // ----- motorista -----
        "mot_online" -> when {
            u.optString("tipo") != "motorista" -> falha("Só para motoristas.")
            !d.optBoolean("online") -> { u.put("online", false); ok("Você está offline.").put("online", false) }
            else -> ficarOnline(u)
        }
        "mot_offline" -> { u.put("online", false); ok("Você está offline.") }
        "mot_trabalhar" -> {
            val s = d.optString("servico")
            when {
                s !in listOf("passageiros", "entregas", "ambos") -> falha("Escolha com o que quer trabalhar.")
                veiculoEmUso(u)?.optString("servico") == "entregas" && s != "entregas" -> falha("Seu veículo está cadastrado só para entregas.")
                else -> {
                    u.put("trabalha_com", s)
                    ok(when (s) { "entregas" -> "Agora você recebe só entregas."; "ambos" -> "Agora você recebe corridas e entregas."; else -> "Agora você recebe só corridas de passageiros." })
                }
            }
        }
        "mot_estado" -> motEstado(u)
        "mot_posicao" -> ok()   // a posição já foi guardada ao receber o pedido
        "mot_aceitar" -> {
            val c = S.corridas[id] ?: return naoAchei
            val v = veiculoEmUso(u)
            val minhas = ativasDo(u)
            val encadeada = minhas.isNotEmpty()
            when {
                c.optString("status") == "cancelada" -> falha("O passageiro cancelou este pedido.")
                c.optString("status") != "solicitada" -> falha("Esta corrida já foi aceita por outro motorista.")
                !u.optBoolean("online") -> falha("Fique online para aceitar corridas.")
                u.optBoolean("facial_pendente") -> falha("Confirme seu rosto para aceitar corridas.").put("facial", true)
                v == null || !atende(u, v, c) -> falha("Esta corrida não é para o seu veículo.")
                encadeada && (minhas.size > 1 || minhas[0].optString("status") != "em_andamento") -> falha("Termine a corrida atual antes de aceitar outra.")
                else -> {
                    c.put("status", "aceita").put("motorista_id", eu).put("veiculo_id", v.getInt("id")).put("aceita_em", S.agora())
                        .put("aceita_ms", System.currentTimeMillis())
                    ok(if (encadeada) "Próxima corrida aceita: você busca o passageiro ao terminar esta." else "Corrida aceita! Vá até o passageiro.")
                        .put("encadeada", encadeada)
                }
            }
        }
        "mot_cheguei" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "aceita" } ?: return naoAchei
            if (ativasDo(u).any { it.optString("status") == "em_andamento" }) return falha("Termine a corrida atual primeiro.")
            if (c.optLong("chegou_ms") == 0L) c.put("chegou_ms", System.currentTimeMillis()).put("chegou_em", S.agora())
            ok("Avisamos que você chegou.").put("espera", espera(c))
        }
        "mot_nao_compareceu" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "aceita" } ?: return naoAchei
            when {
                c.optLong("chegou_ms") == 0L -> falha("Toque em “Cheguei” primeiro.")
                espera(c).optInt("faltam_s") > 0 -> falha("Aguarde o fim do tempo de espera.")
                else -> {
                    cancelarCorrida(c, "motorista")
                    c.put("nao_compareceu", true).put("valor_final", S.taxaEspera).put("ganho_final", S.taxaEspera)
                    ok("Corrida cancelada. Você ganha ${moeda(S.taxaEspera)} no repasse de segunda-feira.")
                }
            }
        }
        "mot_iniciar" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "aceita" } ?: return naoAchei
            when {
                ativasDo(u).any { it.optString("status") == "em_andamento" } -> falha("Termine a corrida atual antes de iniciar a próxima.")
                c.optString("servico") == "entregas" && !temFotos(c, "coleta") ->
                    falha("Tire as fotos da coleta para iniciar a entrega.").put("fotos", "coleta")
                else -> {
                    val percurso = JSONArray()
                    if (u.has("lat")) percurso.put(JSONArray().put(u.getDouble("lat")).put(u.getDouble("lng")))
                    c.put("status", "em_andamento").put("iniciada_em", S.agora()).put("percurso", percurso)
                    ok(if (c.optString("servico") == "entregas") "Entrega iniciada." else "Corrida iniciada.")
                }
            }
        }
        "mot_fotos" -> {
            val c = doMotorista?.takeIf { it.optString("status") in ATIVAS } ?: return naoAchei
            val etapa = d.optString("etapa")
            val json = d.optJSONArray("fotos") ?: JSONArray()
            val fotos = p.arquivos.filterKeys { it.startsWith("fotos_") }.toSortedMap().values +
                (0 until json.length()).mapNotNull { S.decodificar(json.optString(it)) }
            when {
                etapa !in listOf("coleta", "entrega") -> falha("Etapa inválida.")
                fotos.isEmpty() -> falha("Tire pelo menos 1 foto.")
                fotos.size > 3 -> falha("Mande no máximo 3 fotos.")
                else -> {
                    for (f in fotos) {
                        val fid = S.novoId("fotos")
                        S.fotosEntrega[fid] = JSONObject().put("id", fid).put("corrida_id", c.getInt("id")).put("etapa", etapa)
                        S.arquivos["entrega:$fid"] = f
                    }
                    ok("Fotos enviadas.")
                }
            }
        }
        "mot_confirmar_parada" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "em_andamento" } ?: return naoAchei
            val par = paradas(c).firstOrNull { it.optInt("id") == d.optInt("parada") } ?: return falha("Parada não encontrada.")
            if (par.optBoolean("feita")) return falha("Esta parada já foi confirmada.")
            par.put("feita", true).put("feita_em", S.agora())
            ok("Parada confirmada.").put("paradas", c.getJSONArray("paradas")).put("rota_versao", c.optInt("rota_versao"))
        }
        "mot_pular_parada" -> {
            val c = doMotorista?.takeIf { it.optString("status") in ATIVAS } ?: return naoAchei
            if (!tirarParada(c, d.optInt("parada"))) falha("Parada não encontrada ou já feita.")
            else ok("Parada cancelada. O valor foi recalculado.").put("paradas", c.getJSONArray("paradas")).put("rota_versao", c.optInt("rota_versao"))
        }
        "mot_finalizar" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "em_andamento" } ?: return naoAchei
            val pend = paradas(c).filter { !it.optBoolean("feita") }
            val ignorar = d.optInt("ignorar_paradas") == 1 || d.optBoolean("ignorar_paradas")
            when {
                pend.isNotEmpty() && !ignorar -> falha("Falta confirmar ${if (pend.size == 1) "a parada" else "${pend.size} paradas"}: " +
                    pend.joinToString("; ") { it.optString("end") } + ".").put("paradas_pendentes", pend.size)
                c.optString("servico") == "entregas" && !temFotos(c, "entrega") ->
                    falha("Tire as fotos da entrega para encerrar.").put("fotos", "entrega")
                else -> {
                    // paradas não feitas saem do trajeto e do preço
                    if (pend.isNotEmpty()) { c.put("paradas", JSONArray(paradas(c).filter { it.optBoolean("feita") })); recalcular(c) }
                    fechar(c, c.optDouble("valor_estimado"), false, c.optDouble("distancia_km"))
                        .put("msg", if (c.optString("servico") == "entregas") "Entrega concluída." else "Corrida finalizada.")
                }
            }
        }
        "mot_cancelar" -> {
            val c = doMotorista ?: return naoAchei
            when (c.optString("status")) {
                // desistiu antes do embarque: volta para a fila (mesmo trajeto e pagamento), para os outros motoristas
                "aceita" -> { c.put("status", "solicitada").put("motorista_id", 0).put("veiculo_id", 0).put("aceita_em", NULO)
                    .put("chegou_ms", 0L).put("chegou_em", NULO).put("desistiu", eu); ok("A corrida voltou para a fila.") }
                "em_andamento" -> encerrarAqui(c, d).put("encerrada_antes", true)
                else -> falha("Esta corrida já terminou.")
            }
        }
        "mot_pagamento_recebido" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "finalizada" && pagoOnline(it) } ?: return naoAchei
            c.put(if (c.optDouble("a_pagar", 0.0) > 0.009) "diferenca_status" else "pagamento_status", "recebido")
            ok("Pagamento marcado como recebido.")
        }
        "mot_avaliar" -> {
            val c = doMotorista?.takeIf { it.optString("status") == "finalizada" } ?: return naoAchei
            val nota = d.optInt("nota")
            if (nota !in 0..5) falha("Nota inválida.")
            else { if (nota > 0) c.put("nota_passageiro", nota); c.put("avaliada_mot", true); ok("Obrigado pela avaliação!") }
        }
        "passageiros_online" -> ok().put("passageiros", JSONArray(S.usuarios.values.filter {
            it.optString("tipo") == "passageiro" && it.has("lat") && System.currentTimeMillis() - it.optLong("pos_ms") < 10 * 60_000
        }.map { JSONObject().put("id", it.getInt("id").toString()).put("lat", it.getDouble("lat")).put("lng", it.getDouble("lng")).put("sexo", it.optString("sexo")) }))

        // ----- histórico, trajeto, chat, ligações -----
        "historico" -> {
            val chave = if (u.optString("tipo") == "motorista") "motorista_id" else "passageiro_id"
            ok().put("corridas", JSONArray(S.corridas.values.filter { it.optInt(chave) == eu }.sortedByDescending { it.getInt("id") }.map { c ->
                corridaJson(c, u).put("qtd_mensagens", S.mensagens.values.count { it.optInt("corrida_id") == c.getInt("id") })
            }))
        }
        "trajeto" -> trajeto(S.corridas[id]?.takeIf { participa(it, eu) } ?: return naoAchei, eu)
        "chat_listar" -> {
            val c = S.corridas[id]?.takeIf { participa(it, eu) } ?: return naoAchei
            val msgs = S.mensagens.values.filter { it.optInt("corrida_id") == id }
            msgs.filter { it.optInt("de") != eu }.forEach { it.put("lida", true) }
            ok().put("fechado", c.optString("status") !in ABERTAS)
                .put("mensagens", JSONArray(msgs.filter { it.getInt("id") > d.optInt("desde") }.map { mensagemJson(it, eu) }))
        }
        "chat_enviar" -> {
            val c = S.corridas[id]?.takeIf { participa(it, eu) } ?: return naoAchei
            val texto = d.optString("texto").trim()
            when {
                c.optString("status") !in ATIVAS -> falha(if (c.optString("status") in ABERTAS) "O chat abre quando um motorista aceitar." else "A corrida terminou; o chat está fechado.")
                texto.isBlank() -> falha("Escreva a mensagem.")
                texto.length > 500 -> falha("Mensagem longa demais.")
                else -> {
                    val m = JSONObject().put("id", S.novoId("mensagens")).put("corrida_id", id).put("de", eu).put("texto", texto)
                        .put("criada_em", S.agora()).put("lida", false)
                    S.mensagens[m.getInt("id")] = m
                    ok().put("mensagem", mensagemJson(m, eu))
                }
            }
        }
        "lig_iniciar" -> {
            val cid = d.optInt("corrida_id")
            val c = S.corridas[cid]?.takeIf { participa(it, eu) } ?: return naoAchei
            when {
                c.optString("status") !in ATIVAS -> falha("Só dá para ligar durante a corrida.")
                S.ligacoes.values.any { it.optInt("corrida_id") == cid && estadoLig(it) != "encerrada" } -> falha("Já há uma ligação nesta corrida.")
                else -> {
                    val lid = S.novoId("ligacoes")
                    val para = if (c.optInt("passageiro_id") == eu) c.optInt("motorista_id") else c.optInt("passageiro_id")
                    val l = JSONObject().put("id", lid).put("corrida_id", cid).put("de", eu).put("para", para).put("status", "chamando")
                        .put("canal", "corrida$cid-$lid").put("criada_ms", System.currentTimeMillis()).put("criada_em", S.agora())
                    S.ligacoes[lid] = l
                    ok().put("lig", entrada(l, eu).put("id", lid))
                }
            }
        }
        "lig_atender", "lig_recusar", "lig_estado", "lig_encerrar" -> {
            val l = S.ligacoes[d.optInt("lig")]?.takeIf { it.optInt("de") == eu || it.optInt("para") == eu } ?: return falha("Ligação não encontrada.")
            val st = estadoLig(l)
            when (p.acao) {
                "lig_atender" -> if (st != "chamando" || l.optInt("para") != eu) falha("A ligação já terminou.")
                    else { l.put("status", "atendida"); entrada(l, eu).put("ok", true) }
                "lig_recusar" -> { if (st == "chamando") l.put("status", "encerrada").put("motivo", "recusada"); ok() }
                "lig_encerrar" -> { l.put("status", "encerrada"); ok() }
                else -> ok().put("status", st)
            }
        }
        else -> null
    }
}

// ----- preço e trajeto -----

private fun paradas(c: JSONObject): List<JSONObject> =
    (c.optJSONArray("paradas") ?: JSONArray()).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

private fun pontos(c: JSONObject): List<Pair<Double, Double>> =
    listOf(c.optDouble("origem_lat") to c.optDouble("origem_lng")) + paradas(c).map { it.optDouble("lat") to it.optDouble("lng") } +
        listOf(c.optDouble("destino_lat") to c.optDouble("destino_lng"))

/** Recalcula km, tempo e valor pelo trajeto atual e muda a versão da rota. */
private fun recalcular(c: JSONObject) {
    val km = S.kmRota(pontos(c))
    c.put("distancia_km", km).put("minutos", S.minutos(km)).put("valor_estimado", S.preco(c.optString("veiculo_tipo"), km, paradas(c).size))
        .put("rota_versao", c.optInt("rota_versao") + 1)
}

private fun estimar(d: JSONObject): JSONObject {
    val tipo = d.optString("veiculo_tipo").ifBlank { "carro" }
    val pa = d.optJSONArray("paradas") ?: JSONArray()
    val c = JSONObject().put("veiculo_tipo", tipo).put("paradas", pa)
    for (k in listOf("origem_lat", "origem_lng", "destino_lat", "destino_lng")) c.put(k, d.optDouble(k, 0.0))
    val pts = pontos(c)
    return when {
        tipo !in S.tabela.keys || d.optString("servico").ifBlank { "passageiros" } !in listOf("passageiros", "entregas") -> falha("Escolha o serviço e o veículo.")
        listOf("origem_lat", "origem_lng", "destino_lat", "destino_lng").any { d.optDouble(it).isNaN() } -> falha("Escolha a partida e o destino.")
        pa.length() > 3 -> falha("No máximo 3 paradas.")
        pts.any { it.first.isNaN() || it.second.isNaN() } -> falha("Parada sem localização.")
        S.apenasOsasco && pts.any { !S.dentroDeOsasco(it.first, it.second) } -> falha("Por enquanto só atendemos dentro de Osasco.")
        S.kmRota(pts) < 0.1 -> falha("A partida e o destino são o mesmo lugar.")
        else -> {
            recalcular(c)
            ok().put("distancia_km", c.getDouble("distancia_km")).put("minutos", c.getInt("minutos")).put("valor", c.getDouble("valor_estimado"))
                .put("taxa_parada", S.TAXA_PARADA)
        }
    }
}

private fun pedir(u: JSONObject, d: JSONObject): JSONObject {
    if (!u.optBoolean("liberado")) return falha("Seu cadastro está em análise.")
    geoExigida(u)?.let { return it }
    if (aberta(u) != null) return falha("Você já tem uma corrida em aberto.")
    val forma = d.optString("forma_pagamento")
    if (forma !in listOf("dinheiro", "pix")) return falha("Escolha a forma de pagamento.")
    val e = estimar(d)
    if (!e.optBoolean("ok")) return e
    val pa = d.optJSONArray("paradas") ?: JSONArray()
    val paradas = JSONArray((0 until pa.length()).map { pa.getJSONObject(it) }.map {
        JSONObject().put("id", S.novoId("paradas")).put("end", it.optString("end").ifBlank { "Parada" })
            .put("lat", it.getDouble("lat")).put("lng", it.getDouble("lng")).put("feita", false)
    })
    val id = S.novoId("corridas")
    val c = JSONObject().put("id", id).put("passageiro_id", u.getInt("id")).put("motorista_id", 0).put("veiculo_id", 0)
        .put("status", if (forma == "pix") "aguardando_pagamento" else "solicitada")
        .put("servico", d.optString("servico").ifBlank { "passageiros" }).put("veiculo_tipo", d.optString("veiculo_tipo").ifBlank { "carro" })
        .put("origem_lat", d.getDouble("origem_lat")).put("origem_lng", d.getDouble("origem_lng")).put("origem_end", d.optString("origem_end"))
        .put("destino_lat", d.getDouble("destino_lat")).put("destino_lng", d.getDouble("destino_lng")).put("destino_end", d.optString("destino_end"))
        .put("paradas", paradas).put("distancia_km", e.getDouble("distancia_km")).put("minutos", e.getInt("minutos"))
        .put("valor_estimado", e.getDouble("valor")).put("valor_final", NULO).put("forma_pagamento", forma)
        .put("pagamento_status", "pendente").put("valor_pago", 0.0).put("criada_em", S.agora()).put("aceita_em", NULO)
        .put("iniciada_em", NULO).put("finalizada_em", NULO).put("encerrada_antes", 0).put("km_percorrido", 0.0)
        .put("percurso", JSONArray()).put("rota_versao", 1).put("chegou_ms", 0L).put("chegou_em", NULO)
        .put("nota_motorista", NULO).put("nota_passageiro", NULO).put("avaliada_pas", false).put("avaliada_mot", false)
    S.corridas[id] = c
    return ok(if (forma == "pix") "Pague o Pix para chamarmos um motorista." else "Procurando um motorista…").put("id", id)
}

private fun alterarRota(c: JSONObject, d: JSONObject): JSONObject {
    val tipo = d.optString("tipo")
    val lat = d.optDouble("lat"); val lng = d.optDouble("lng")
    val end = d.optString("end").ifBlank { String.format(Locale.US, "%.5f, %.5f", lat, lng) }
    val nova = JSONObject(c.toString())
    when {
        lat.isNaN() || lng.isNaN() -> return falha("Escolha o local no mapa.")
        S.apenasOsasco && !S.dentroDeOsasco(lat, lng) -> return falha("Por enquanto só atendemos dentro de Osasco.")
        tipo == "destino" -> nova.put("destino_lat", lat).put("destino_lng", lng).put("destino_end", end)
        tipo == "parada" && paradas(c).size >= 3 -> return falha("No máximo 3 paradas.")
        tipo == "parada" -> nova.getJSONArray("paradas").put(JSONObject().put("id", 0).put("end", end).put("lat", lat).put("lng", lng).put("feita", false))
        else -> return falha("Alteração inválida.")
    }
    recalcular(nova)
    if (!d.optBoolean("confirmar"))
        return ok().put("valor_atual", c.optDouble("valor_estimado")).put("valor_novo", nova.getDouble("valor_estimado")).put("taxa_parada", S.TAXA_PARADA)
    if (tipo == "parada") paradas(nova).last().put("id", S.novoId("paradas"))
    for (k in listOf("destino_lat", "destino_lng", "destino_end", "paradas", "distancia_km", "minutos", "valor_estimado", "rota_versao")) c.put(k, nova.get(k))
    return ok(if (tipo == "destino") "Destino alterado." else "Parada acrescentada.")
}

/** Tira uma parada ainda não feita (pedido do passageiro ou do motorista) e recalcula. */
private fun tirarParada(c: JSONObject, parada: Int): Boolean {
    val lista = paradas(c)
    if (lista.none { it.optInt("id") == parada && !it.optBoolean("feita") }) return false
    c.put("paradas", JSONArray(lista.filter { it.optInt("id") != parada }))
    recalcular(c)
    return true
}

private fun cancelarCorrida(c: JSONObject, por: String) {
    c.put("status", "cancelada").put("cancelada_por", por).put("cancelada_em", S.agora())
}

/** Devolve ao passageiro o que ele pagou pelo app (só se pagou); responde o valor devolvido. */
private fun estornar(c: JSONObject, quanto: Double): Double {
    if (!pagoOnline(c) || c.optString("pagamento_status") != "aprovado" || quanto < 0.01) return 0.0
    c.put("estornado", S.r2(quanto))
    if (quanto >= c.optDouble("valor_pago", 0.0) - 0.009) c.put("pagamento_status", "estornado")
    return S.r2(quanto)
}

/** Encerra a corrida em andamento onde o motorista está: origem, paradas feitas e este ponto. */
private fun encerrarAqui(c: JSONObject, d: JSONObject?): JSONObject {
    val mot = S.usuarios[c.optInt("motorista_id")]
    var lat = d?.optDouble("lat") ?: Double.NaN
    var lng = d?.optDouble("lng") ?: Double.NaN
    if (lat.isNaN() || lng.isNaN()) { lat = mot?.optDouble("lat") ?: Double.NaN; lng = mot?.optDouble("lng") ?: Double.NaN }
    if (lat.isNaN() || lng.isNaN()) { lat = c.optDouble("origem_lat"); lng = c.optDouble("origem_lng") }
    val feitas = paradas(c).filter { it.optBoolean("feita") }
    val km = S.kmRota(listOf(c.optDouble("origem_lat") to c.optDouble("origem_lng")) + feitas.map { it.optDouble("lat") to it.optDouble("lng") } + listOf(lat to lng))
    c.put("paradas", JSONArray(feitas))
    return fechar(c, S.preco(c.optString("veiculo_tipo"), km, feitas.size), true, km).put("km", km).put("msg", "Corrida encerrada.")
}

/** Finaliza: valor final, parte do motorista e o que falta pagar pelo app. */
private fun fechar(c: JSONObject, valor: Double, antes: Boolean, kmPlano: Double): JSONObject {
    val g = S.r2(valor * S.pctMotorista / 100)
    val pago = if (pagoOnline(c) && c.optString("pagamento_status") == "aprovado") c.optDouble("valor_pago", 0.0) else 0.0
    val aPagar = if (pagoOnline(c)) S.r2(max(0.0, valor - pago)) else 0.0
    val p = c.optJSONArray("percurso") ?: JSONArray()
    val kmFeito = if (p.length() < 2) kmPlano else S.r1((1 until p.length()).sumOf { i ->
        S.distKm(p.getJSONArray(i - 1).getDouble(0), p.getJSONArray(i - 1).getDouble(1), p.getJSONArray(i).getDouble(0), p.getJSONArray(i).getDouble(1))
    })
    c.put("status", "finalizada").put("finalizada_em", S.agora()).put("valor_final", valor).put("ganho_final", g).put("a_pagar", aPagar)
        .put("encerrada_antes", if (antes) 1 else 0).put("km_percorrido", kmFeito)
    if (aPagar > 0.009) c.put("diferenca_status", "pendente")
    return ok().put("valor", valor).put("forma_pagamento", c.optString("forma_pagamento")).put("forma_nome", nomeForma(c.optString("forma_pagamento")))
        .put("a_pagar", aPagar).put("valor_motorista", g).put("pct_motorista", S.pctMotorista)
}

private fun pixCopiaCola(id: Int, valor: Double): String {
    fun campo(t: String, v: String) = t + "%02d".format(v.length) + v
    // The receiver key, merchant name, city and category fields are fixed text. Only the amount
    // and the CORRIDA<id> reference change from ride to ride.
    val s = campo("00", "01") + campo("26", campo("00", "br.gov.bcb.pix") + campo("01", "pagamentos@corridas.example")) +
        campo("52", "0000") + campo("53", "986") + campo("54", String.format(Locale.US, "%.2f", valor)) + campo("58", "BR") +
        campo("59", "CORRIDAS OSASCO") + campo("60", "OSASCO") + campo("62", campo("05", "CORRIDA$id")) + "6304"
    var crc = 0xFFFF
    for (b in s.toByteArray()) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
    }
    return s + "%04X".format(crc and 0xFFFF)
}

// ----- motorista -----

internal fun pagoOnline(c: JSONObject) = c.optString("forma_pagamento") in listOf("pix", "cartao", "bem")

private fun nomeForma(f: String) = when (f) { "pix" -> "Pix"; "cartao" -> "Cartão"; "bem" -> "Cartão BEM"; else -> "Dinheiro" }

private fun moeda(v: Double) = "R$ " + String.format(Locale("pt", "BR"), "%.2f", v)

private fun ganho(c: JSONObject) =
    if (c.has("ganho_final")) c.optDouble("ganho_final") else S.r2(c.optDouble("valor_estimado") * S.pctMotorista / 100)

private fun aberta(u: JSONObject) =
    S.corridas.values.firstOrNull { it.optInt("passageiro_id") == u.getInt("id") && it.optString("status") in ABERTAS }

private fun ativasDo(u: JSONObject) = S.corridas.values
    .filter { it.optInt("motorista_id") == u.getInt("id") && it.optString("status") in ATIVAS }.sortedBy { it.optLong("aceita_ms") }

private fun participa(c: JSONObject, eu: Int) = c.optInt("passageiro_id") == eu || c.optInt("motorista_id") == eu

private fun temFotos(c: JSONObject, etapa: String) =
    S.fotosEntrega.values.any { it.optInt("corrida_id") == c.getInt("id") && it.optString("etapa") == etapa }

/** Com exigirGeo, pede nova prova de localização quando a última tem mais de 10 minutos. */
private fun geoExigida(u: JSONObject): JSONObject? =
    if (S.exigirGeo && S.apenasOsasco && System.currentTimeMillis() - u.optLong("geo_ms") > 10 * 60_000)
        JSONObject().put("ok", false).put("erro", "geo").put("msg", "Confirme sua localização.") else null

private fun veiculoEmUso(u: JSONObject): JSONObject? =
    S.veiculos[u.optInt("veiculo_id")]?.takeIf { it.optString("situacao") == "aprovado" && it.optInt("motorista_id") == u.getInt("id") }

/** O pedido serve para este motorista: tipo do veículo, serviço (trabalha_com e o do veículo) e forma aceita. */
private fun atende(u: JSONObject, v: JSONObject, c: JSONObject): Boolean {
    val trabalha = u.optString("trabalha_com", "passageiros")
    val formas = u.optJSONArray("formas") ?: JSONArray()
    return c.optString("veiculo_tipo") == v.optString("tipo") && (trabalha == "ambos" || trabalha == c.optString("servico")) &&
        !(v.optString("servico") == "entregas" && c.optString("servico") != "entregas") &&
        (0 until formas.length()).any { formas.optString(it) == c.optString("forma_pagamento") }
}

private fun ficarOnline(u: JSONObject): JSONObject {
    if (!u.optBoolean("liberado")) return falha("Seu cadastro está em análise.")
    geoExigida(u)?.let { return it }
    if (S.docsPendentes(u).length() > 0) return falha("Envie os documentos que faltam para ficar online.").put("docs", true)
    if (veiculoEmUso(u) == null) {
        val aprovado = S.veiculos.values.firstOrNull { it.optInt("motorista_id") == u.getInt("id") && it.optString("situacao") == "aprovado" }
            ?: return falha("Você precisa de um veículo aprovado para ficar online.").put("veiculo", true)
        u.put("veiculo_id", aprovado.getInt("id"))
    }
    if (u.optBoolean("facial_pendente")) return falha("Confirme seu rosto para ficar online.").put("facial", true)
    u.put("online", true)
    return ok("Você está online.").put("online", true)
}

private fun espera(c: JSONObject): JSONObject {
    val chegou = c.optLong("chegou_ms")
    val total = S.esperaMinutos * 60
    val faltam = if (chegou == 0L) total else max(0, total - ((System.currentTimeMillis() - chegou) / 1000).toInt())
    return JSONObject().put("taxa", S.taxaEspera).put("minutos", S.esperaMinutos)
        .put("chegou_em", if (chegou == 0L) NULO else c.optString("chegou_em")).put("faltam_s", faltam)
}

private fun estadoLig(l: JSONObject): String {
    if (l.optString("status") == "chamando" && System.currentTimeMillis() - l.optLong("criada_ms") > 45_000)
        l.put("status", "encerrada").put("motivo", "nao_atendida")
    return l.optString("status")
}

private fun entrada(l: JSONObject, eu: Int) =
    JSONObject().put("app_id", "falso-agora").put("canal", l.optString("canal")).put("token", "tk-${l.optString("canal")}-$eu").put("uid", eu)

private fun mensagemJson(m: JSONObject, eu: Int) = JSONObject().put("id", m.getInt("id")).put("minha", m.optInt("de") == eu)
    .put("texto", m.optString("texto")).put("criada_em", m.optString("criada_em"))

/** Corrida como as telas leem (mot_estado, corrida_atual, histórico): a linha mais nomes, ganho, espera, chat, ligação. */
internal fun corridaJson(c: JSONObject, u: JSONObject): JSONObject {
    val eu = u.getInt("id")
    val j = JSONObject(c.toString())
    for (k in listOf("percurso", "copia_cola", "chegou_ms", "aceita_ms", "ganho_final")) j.remove(k)
    val pas = S.usuarios[c.optInt("passageiro_id")]
    val mot = S.usuarios[c.optInt("motorista_id")]
    val st = c.optString("status")
    val msgs = S.mensagens.values.filter { it.optInt("corrida_id") == c.getInt("id") && it.optInt("de") != eu }
    val lig = S.ligacoes.values.firstOrNull { it.optInt("corrida_id") == c.getInt("id") && it.optInt("para") == eu && estadoLig(it) == "chamando" }
    j.put("pas_nome", pas?.optString("nome") ?: NULO).put("pas_foto_v", pas?.optString("foto_v").orEmpty())
        .put("mot_nome", mot?.optString("nome") ?: NULO).put("mot_foto_v", mot?.optString("foto_v").orEmpty())
        .put("ganho_motorista", ganho(c)).put("forma_nome", nomeForma(c.optString("forma_pagamento"))).put("pagamento_online", pagoOnline(c))
        .put("qtd_paradas", paradas(c).size).put("fotos_min", 1).put("fotos_max", 3)
        .put("espera", if (st == "aceita") espera(c) else NULO)
        .put("chat", JSONObject().put("nao_lidas", msgs.count { !it.optBoolean("lida") }).put("ultimo_id", msgs.lastOrNull()?.getInt("id") ?: 0)
            .put("ultima", msgs.lastOrNull()?.optString("texto").orEmpty()))
        .put("ligacao", lig?.let { JSONObject().put("id", it.getInt("id")).put("corrida_id", c.getInt("id")).put("de", S.primeiroNome(S.usuarios[it.optInt("de")])) } ?: NULO)
        .put("ligacao_ativa", st in ATIVAS)
        .put("veiculo", S.veiculos[c.optInt("veiculo_id")]?.let { v ->
            JSONObject().put("modelo", v.optString("modelo")).put("cor", v.optString("cor")).put("placa", v.optString("placa")).put("tipo", v.optString("tipo"))
        } ?: NULO)
    if (mot != null && mot.has("lat") && st in ATIVAS) {
        val alvo = if (st == "aceita") "origem" else "destino"
        j.put("mot_lat", mot.getDouble("lat")).put("mot_lng", mot.getDouble("lng")).put("eta_min",
            S.minutos(S.kmRota(listOf(mot.getDouble("lat") to mot.getDouble("lng"), c.optDouble("${alvo}_lat") to c.optDouble("${alvo}_lng")))))
    } else j.put("mot_lat", NULO).put("mot_lng", NULO).put("eta_min", NULO)
    return j
}

private fun motEstado(u: JSONObject): JSONObject {
    if (!u.optBoolean("liberado")) return falha("Seu cadastro está em análise.")
    val eu = u.getInt("id")
    val minhas = ativasDo(u)
    val atual = minhas.firstOrNull { it.optString("status") == "em_andamento" } ?: minhas.firstOrNull()
    val proxima = minhas.firstOrNull { it !== atual }
    val facial = u.optBoolean("facial_pendente")
    val v = veiculoEmUso(u)
    val podeOfertar = u.optBoolean("online") && !facial && v != null &&
        (atual == null || (atual.optString("status") == "em_andamento" && proxima == null))
    val ofertas = if (!podeOfertar) emptyList() else S.corridas.values.filter {
        it.optString("status") == "solicitada" && it.optInt("passageiro_id") != eu && it.optInt("desistiu") != eu && atende(u, v!!, it)
    }
    val feitasHoje = S.corridas.values.filter { it.optInt("motorista_id") == eu && it.optString("status") == "finalizada" && it.optString("finalizada_em").startsWith(S.hoje()) }
    val avaliar = S.corridas.values.lastOrNull { it.optInt("motorista_id") == eu && it.optString("status") == "finalizada" && !it.optBoolean("avaliada_mot") }
    val ultimaOnline = S.corridas.values.lastOrNull { it.optInt("motorista_id") == eu && it.optString("status") == "finalizada" && pagoOnline(it) }
    val s = saldo(u)
    return ok().put("online", u.optBoolean("online"))
        .put("corrida", atual?.let { corridaJson(it, u) } ?: NULO)
        .put("proxima", proxima?.let { corridaJson(it, u) } ?: NULO)
        .put("disponiveis", JSONArray(ofertas.map { c ->
            corridaJson(c, u).also { j ->
                if (u.has("lat")) j.put("ate_voce_km", S.r1(S.distKm(u.getDouble("lat"), u.getDouble("lng"), c.optDouble("origem_lat"), c.optDouble("origem_lng")) * 1.3))
            }
        }))
        .put("hoje", JSONObject().put("qtd", feitasHoje.size).put("total", S.r2(feitasHoje.sumOf { ganho(it) })))
        .put("veiculo", v?.let { JSONObject().put("tipo", it.optString("tipo")).put("descricao", "${it.optString("modelo")} ${it.optString("cor")} · ${it.optString("placa")}") } ?: NULO)
        .put("trabalha_com", u.optString("trabalha_com"))
        .put("a_receber", s.getDouble("a_receber")).put("proximo_pagamento", s.getString("proximo_pagamento"))
        .put("tem_pix", u.optString("pix_cpf").length == 11)
        .put("avaliar_passageiro", avaliar?.let { JSONObject().put("id", it.getInt("id")).put("servico", it.optString("servico"))
            .put("pas_nome", S.usuarios[it.optInt("passageiro_id")]?.optString("nome")) } ?: NULO)
        .put("ultima_paga_online", if (atual != null || ultimaOnline == null) NULO else JSONObject().put("id", ultimaOnline.getInt("id"))
            .put("pagamento_status", if (ultimaOnline.optDouble("a_pagar", 0.0) > 0.009) ultimaOnline.optString("diferenca_status") else ultimaOnline.optString("pagamento_status"))
            .put("forma_nome", nomeForma(ultimaOnline.optString("forma_pagamento"))).put("ganho_motorista", ganho(ultimaOnline))
            .put("valor_final", ultimaOnline.opt("valor_final")))
        .put("precisa_facial", facial)
}

private fun trajeto(c: JSONObject, eu: Int): JSONObject {
    fun ponto(lat: Double, lng: Double, end: String) = JSONObject().put("lat", lat).put("lng", lng).put("end", end)
    val t = JSONObject()
        .put("origem", ponto(c.optDouble("origem_lat"), c.optDouble("origem_lng"), c.optString("origem_end")))
        .put("destino", ponto(c.optDouble("destino_lat"), c.optDouble("destino_lng"), c.optString("destino_end")))
        .put("paradas", JSONArray(paradas(c).map { ponto(it.optDouble("lat"), it.optDouble("lng"), it.optString("end")) }))
        .put("percurso", c.optJSONArray("percurso") ?: JSONArray()).put("servico", c.optString("servico"))
        .put("ganho_motorista", if (c.optInt("motorista_id") == eu) ganho(c) else NULO).put("valor", if (c.isNull("valor_final")) c.optDouble("valor_estimado") else c.optDouble("valor_final"))
        .put("forma_nome", nomeForma(c.optString("forma_pagamento")))
        .put("criada_em", c.opt("criada_em") ?: NULO).put("iniciada_em", c.opt("iniciada_em") ?: NULO).put("finalizada_em", c.opt("finalizada_em") ?: NULO)
        .put("km_percorrido", c.optDouble("km_percorrido", 0.0)).put("distancia_km", c.optDouble("distancia_km"))
        .put("encerrada_antes", c.optInt("encerrada_antes") == 1)
        .put("fotos", JSONArray(S.fotosEntrega.values.filter { it.optInt("corrida_id") == c.getInt("id") }
            .map { JSONObject().put("etapa", it.optString("etapa")).put("id", it.getInt("id")) }))
        .put("pas_nome", S.usuarios[c.optInt("passageiro_id")]?.optString("nome") ?: NULO)
        .put("mot_nome", S.usuarios[c.optInt("motorista_id")]?.optString("nome") ?: NULO)
        .put("passageiro_id", c.optInt("passageiro_id")).put("motorista_id", c.optInt("motorista_id"))
    return ok().put("trajeto", t)
}
