package br.com.raldafen.corridas

import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker
import java.util.concurrent.CancellationException

class MotoristaActivity : BaseActivity(), ComCortina {
    lateinit var b: ActivityMotoristaBinding
    // Chave que identifica a corrida exibida ("id:status").
    var chaveCorrida: String? = null
    private var online = false
    private var mostrandoTrabalhar = false
    var corridaAtual: JSONObject? = null
    private var fotoPassageiroV: String? = null
    var versaoRota = 0
    var confirmandoParada = false
    private var souMoto = false

    // Pinos da corrida no mapa, por tipo: "o" origem, "d" destino, os demais são paradas.
    private val pinos = mutableMapOf<String, Marker>()

    private fun pino(tipo: String, lat: Double, lng: Double) {
        // The marker for each type is created once and reused, so later calls only move it.
        val m = pinos.getOrPut(tipo) {
            val ic = when (tipo) {
                "o" -> Mapa.icone(this, cor(R.color.ok))
                "d" -> Mapa.icone(this, cor(R.color.asfalto), destino = true)
                else -> Mapa.icone(this, cor(R.color.faixa), 30, borda = cor(R.color.asfalto))
            }
            Mapa.pino(b.mapa, ic)
        }
        m.position = GeoPoint(lat, lng)
        b.mapa.invalidate()
    }

    private fun tirar(tipo: String) {
        // Removing a type that has no pin does nothing.
        pinos.remove(tipo)?.let { b.mapa.overlays.remove(it); b.mapa.invalidate() }
    }

    suspend fun atualizar() {
        val s = try { api("mot_estado") as JSONObject } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine can stop; any other failure skips this
            // refresh silently and keeps the screen as it was.
            if (e is CancellationException) throw e
            return
        }
        if (!s.optBoolean("ok")) {
            // "Cadastro em análise" não é um erro: o app não libera o toggle de
            // ficar online e avisa o motivo no lugar da lista de pedidos.
            val msg = s.optString("msg")
            if (msg.contains("análise")) {
                b.swOnline.isEnabled = false
                b.listaPedidos.removeAllViews()
                mostrar(b.vCorrida, false)
                vazio("Cadastro em análise",
                    "A administração está conferindo seus dados e o veículo. Assim que for aprovado, você poderá ficar online.")
            } else msgErro(msg)
            return
        }
        val corridaAgora = s.optJSONObject("corrida")
        // Só quem tem corrida em andamento fica travado — o toggle volta a liberar
        // quando a corrida termina.
        b.swOnline.isEnabled = corridaAgora == null
        b.txtTrava.let { mostrar(it, corridaAgora != null) }
        online = s.optBoolean("online")
        b.swOnline.isChecked = online
        b.txtStatus.text = if (online) "Online" else "Offline"
        b.txtStatus.setTextColor(cor(if (online) R.color.ok else R.color.asfalto))
        // A barra em cima do mapa mostra o estado de relance: em corrida, online ou offline.
        b.txtStatusTopo.text = when {
            corridaAgora != null -> "🚗 Em corrida"
            online -> "🔥 Online — recebendo pedidos"
            else -> "❄️ Offline — toque no gelo para ficar online"
        }
        b.txtStatusTopo.setTextColor(cor(if (online) R.color.ok else R.color.suave))

        // O rastreamento contínuo do motorista acompanha o seu estado online/offline.
        if (online && !MotoristaService.rodando) MotoristaService.iniciar(this)
        if (!online && MotoristaService.rodando) MotoristaService.parar(this)

        // Aviso deixado pelo serviço em segundo plano: mostrado UMA vez.
        MotoristaService.ultimoAviso?.let {
            msgErro(it)
            // Cleared right after display so the same warning does not repeat on the next refresh.
            MotoristaService.ultimoAviso = null
        }

        // Ganhos de hoje — quantidade de corridas e total recebido nelas.
        val hoje = s.optJSONObject("hoje")
        // A missing or non-numeric count shows as 0, and only exactly 1 uses the singular.
        val qtd = (hoje?.texto("qtd") ?: "0").toIntOrNull() ?: 0
        val total = hoje?.num("total") ?: 0.0
        b.txtGanhos.text = "Hoje: $qtd ${if (qtd == 1) "corrida" else "corridas"}, ${moeda(total)}"

        // Ícone do veículo na barra: moto ou carro; ao trocar de tipo, redesenha
        // o próprio carro no mapa.
        val v = s.optJSONObject("veiculo")
        val seta = "  ›"
        if (v != null) {
            val ehMoto = (v.optString("tipo") == "moto")
            // The car on the map is redrawn only when the vehicle type actually changes.
            if (ehMoto != souMoto) { souMoto = ehMoto; desenharMeuCarro() }
            val txtVeiculo = b.txtVeiculo
            txtVeiculo.text =
                "${if (ehMoto) "🏍️" else "🚗"} ${v.texto("descricao") ?: ""}" + seta
            mostrar(txtVeiculo, true)
        }

        // Seletor do tipo de trabalho (passageiros, entregas ou ambos).
        val trabalhaCom = s.texto("trabalha_com")
        if (trabalhaCom != null) {
            // Sincroniza a escolha sem disparar o listener.
            mostrandoTrabalhar = true
            val idRb = when (trabalhaCom) {
                "entregas" -> R.id.rbTrabEntregas
                "ambos" -> R.id.rbTrabAmbos
                else -> R.id.rbTrabPassageiros
            }
            b.grupoTrabalhar.check(idRb)
            mostrandoTrabalhar = false
            // Durante uma corrida a escolha fica travada.
            val emCorridaAgora = s.optJSONObject("corrida") != null
            b.grupoTrabalhar.let { mostrar(it, true) }
            b.txtTrabalharTitulo.let { mostrar(it, true) }
            for (ix in 0 until b.grupoTrabalhar.childCount)
                b.grupoTrabalhar.getChildAt(ix).isEnabled = !emCorridaAgora
        }

        // Mostra o que já entrou na conta a receber (aguardando o repasse de segunda),
        // ou a situação do Pix quando falta cadastrar a chave.
        if (s.has("a_receber")) {
            // A three-part "year-month-day" value becomes "day/month"; anything else leaves the
            // date empty.
            val dRep = s.optString("proximo_pagamento").split("-")
                .let { if (it.size == 3) "${it[2]}/${it[1]}" else "" }
            val receber = s.optDouble("a_receber")
            val rep = b.txtRepasse
            var idleSuffix = if (!s.optBoolean("tem_pix")) " · cadastre seu Pix ›" else seta
            b.txtRepasse.text = when {
                receber > 0 -> "💰 A receber na segunda ($dRep): ${moeda(receber)}$idleSuffix"
                // The -0.009 threshold treats tiny negatives from floating-point sums as zero, so
                // -0.004 shows the plain Monday text, while -12.5 shows "Saldo: − 12,50".
                receber < -0.009 -> "💰 Saldo: − ${moeda(-receber)} (corridas em dinheiro)$idleSuffix"
                else -> "💰 Pagamento toda segunda-feira$idleSuffix"
            }
            // Green only when a Pix key exists and the driver owes nothing.
            b.txtRepasse.setTextColor(cor(if (s.optBoolean("tem_pix") && receber > -0.009) R.color.ok else R.color.erro))
            rep.let { mostrar(it, true) }
        }

        val corrida = s.optJSONObject("corrida")
        // Chat e ligação da corrida — ambos lêem do payload desta mesma resposta.
        corrida?.let { atualizarChatMot(it) }
        corrida?.optJSONObject("ligacao")?.let { l ->
            val id = l.optInt("id")
            // Remembering the last received call id stops each poll from reopening the same
            // incoming call, and nothing opens while another call is active.
            if (id != 0 && !Chamada.ativa && id != LigacaoActivity.ultimaRecebida) {
                LigacaoActivity.ultimaRecebida = id
                startActivity(LigacaoActivity.receber(this, id, l.optInt("corrida_id"), l.optString("de")))
            }
        }
        s.optJSONObject("avaliar_passageiro")?.let { pedirAvaliacao(it) }
        // A chave (id:status) e a versão da rota dizem o que mudou na corrida.
        if (corrida != null) { val c = corrida
            val chave = "${c.optInt("id")}:${c.optString("status")}"
            val versao = c.optInt("rota_versao")
            if (chave != chaveCorrida) {
                // Corrida nova na tela, ou mudou de status.
                chaveCorrida = chave
                // A new key resets the route version, so only later version changes in the same
                // ride trigger the change warning.
                versaoRota = versao
                renderCorrida(c)
            } else if (versao != versaoRota) {
                // O trajeto mudou (parada nova, destino trocado…):
                // redesenha a rota/navegação e avisa o motorista.
                val anterior = corridaAtual
                versaoRota = versao
                renderCorrida(c)
                // Na confirmação da própria parada o motorista já acabou de
                // adicioná-la — só o redesenho, sem o aviso por cima.
                if (!confirmandoParada) avisarAlteracao(oQueMudou(anterior, c))
            } else {
                // Mesma rota: atualiza a foto do passageiro, as paradas e a espera.
                if (c.optString("pas_foto_v") != fotoPassageiroV) {
                    fotoPassageiroV = c.optString("pas_foto_v")
                    Fotos.mostrar(this, b.imgPassageiro, c.optInt("passageiro_id"), fotoPassageiroV)
                }
                corridaAtual = c
                mostrarParadas(c)
                mostrarEspera(c)
            }
            mostrar(b.boxPagUltima, false)
            val proxima = s.optJSONObject("proxima")
            mostrarProxima(proxima)                                                                                           // próxima em paralelo enquanto pilota
            // Rides are offered for composing the next one only while none is queued.
            ofertarProxima(if (s.optJSONObject("proxima") == null) s.optJSONArray("disponiveis") else null)                   // sem próxima: oferta para compor a próxima
        } else {
            // Acabou a corrida — mostra como ela foi cobrada.
            mostrarPagamentoUltima(s.optJSONObject("ultima_paga_online"))
            mostrarProxima(null)
            ofertarProxima(null)
            // Corrida que SUMIU do estado enquanto o motorista ainda estava parado
            // ("aceita", vindo da oferta) = o PASSAGEIRO cancelou.
            chaveCorrida?.let {
                // Only a ride that vanished while still "aceita" counts as a passenger
                // cancellation. Clearing the key makes the warning and the pin cleanup happen
                // once.
                if (it.endsWith(":aceita")) avisarCancelamento(corridaAtual, false)
                chaveCorrida = null
                limparPinosCorrida()
            }
            // Selfie obrigatória: com a verificação facial pendente e online, avisa
            // o motorista; senão, mostra a lista de pedidos.
            if (s.optBoolean("precisa_facial") && online) {
                avisoFacial()
            } else {
                mostrar(b.btnFacial, false)
                renderLista(s.optJSONArray("disponiveis") ?: JSONArray())
            }
        }
    }

}
