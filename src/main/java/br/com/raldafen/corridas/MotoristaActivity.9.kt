package br.com.raldafen.corridas

import android.location.Location
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject
import org.osmdroid.util.GeoPoint

class MotoristaActivity : BaseActivity(), ComCortina {

    lateinit var b: ActivityMotoristaBinding
    private lateinit var cortina: Cortina

    var corridaAtual: JSONObject? = null
    private var chaveLista: String? = null
    var minhaPos: Location? = null
    var navegando = false   // navegando: o mapa não é reenquadrado a cada render
    private var fotoPassageiroV = ""  // versão da foto do passageiro
    var segurarMsgAte = 0L  // até este instante, a mensagem na tela não é limpa

    private fun renderCorrida(c: JSONObject) {
        esconderBoneco()
        cortina.abrir()
        corridaAtual = c
        pararChamada()
        pararPiscadas()
        mostrar(b.vVazio, false)
        animarBusca(false)
        // The list key is cleared together with the views.
        b.listaPedidos.removeAllViews(); chaveLista = null
        mostrar(b.vCorrida, true)
        // só limpa a mensagem depois do prazo de segurarMsgAte
        if (System.currentTimeMillis() > segurarMsgAte) msgOk(null)
        // tutorial só se a corrida ainda estiver na tela
        b.root.postDelayed({ corridaAtual?.let { if (b.vCorrida.isShown) tutorialCorrida(false) } }, 1200)

        val id = c.optInt("id")
        val status = c.optString("status")
        // A missing coordinate becomes 0.0, so the pin and the framing still use it.
        val oLat = c.num("origem_lat") ?: 0.0
        val oLng = c.num("origem_lng") ?: 0.0
        val dLat = c.num("destino_lat") ?: 0.0
        val dLng = c.num("destino_lng") ?: 0.0

        // os dois pontos da viagem e a posição do motorista
        pino("o", oLat, oLng)
        pino("d", dLat, dLng)
        // Order is origin, destination, then the driver only when a position is known.
        val pts = mutableListOf(GeoPoint(oLat, oLng), GeoPoint(dLat, dLng))
        minhaPos?.let { pts.add(GeoPoint(it.latitude, it.longitude)) }
        // só enquadra se o motorista não está navegando
        if (!navegando) Mapa.enquadrar(b.mapa, pts, Mapa.fracPainel(b.mapa, b.painel))
        mensagem(b.txtEtaMot, "Calculando o trajeto…")
        atualizarRotaMot(true)

        val entrega = c.optString("servico") == "entregas"

        // passageiro
        b.txtPasNome.text = c.texto("pas_nome")
        b.txtPasRotulo.text = if (entrega) "Cliente da entrega. Fale com ele pela conversa do app"
            else "Passageiro. Confira o rosto na porta do carro"
        fotoPassageiroV = c.optString("pas_foto_v")
        Fotos.mostrar(this, b.imgPassageiro, c.optInt("passageiro_id"), fotoPassageiroV)
        // First word of the name, e.g. "Ana Souza" gives "Ana"; null when pas_nome is missing.
        val pasNome = c.texto("pas_nome")?.trim()?.split(" ")?.firstOrNull()
        b.btnWhatsPas.setOnClickListener { startActivity(ChatActivity.abrir(this, c.optInt("id"), pasNome)) }
        mostrar(b.btnLigarPas, c.optBoolean("ligacao_ativa"))
        b.btnLigarPas.setOnClickListener { startActivity(LigacaoActivity.ligar(this, c.optInt("id"), pasNome)) }
        // percurso
        b.txtOrigemC.text = c.texto("origem_end")
        b.txtDestinoC.text = c.texto("destino_end")
        b.txtValorC.text = moeda(ganho(c))
        mostrarParadas(c)
        mostrarEspera(c)
        // pagamento: o motorista já precisa saber se vai pedir o valor ou se o app já recebeu
        val pagoApp = c.optString("forma_pagamento") in listOf("pix", "cartao", "bem")
        // "Dinheiro" is used only when forma_nome is absent.
        b.txtPagamentoMot.text = "Pagamento: ${c.optString("forma_nome", "Dinheiro")}" +
            if (pagoApp) " ✅ já pago pelo app" else " · receba ${moeda(c.num("valor_estimado") ?: 0.0)} do passageiro"

        // a caminho do embarque
        val buscando = status == "aceita"

        // lê a corrida atual: o status pode ter mudado depois deste render
        b.btnMaps.setOnClickListener {
            // Reads corridaAtual when tapped, but the pickup branch still uses oLat and oLng
            // captured at this render.
            val atual = corridaAtual ?: c
            if (atual.optString("status") == "aceita") {
                abrirLink(this, "https://www.google.com/maps/dir/?api=1&destination=$oLat,$oLng")
            } else {
                // em viagem: destino final, passando pelas paradas que faltam
                val faltam = paradasFaltando(atual)
                val fim = "${atual.num("destino_lat") ?: dLat},${atual.num("destino_lng") ?: dLng}"
                val vias = if (faltam.isEmpty()) "" else
                    "&waypoints=" + faltam.joinToString("%7C") { "${it.latitude},${it.longitude}" }
                abrirLink(this, "https://www.google.com/maps/dir/?api=1&destination=$fim$vias")
            }
        }
        // o Waze leva a um ponto só: a próxima parada que falta, ou o destino
        b.btnWaze.setOnClickListener {
            val atual = corridaAtual ?: c
            val t = if (atual.optString("status") == "aceita") GeoPoint(oLat, oLng)
                else paradasFaltando(atual).firstOrNull() ?: GeoPoint(atual.num("destino_lat") ?: dLat, atual.num("destino_lng") ?: dLng)
            abrirLink(this, "https://waze.com/ul?ll=${t.latitude},${t.longitude}&navigate=yes")
        }

        // botão muda conforme a fase
        if (entrega) {
            // entrega: a ação abre as fotos
            b.txtTituloCorrida.text = if (buscando) "📦 Retirar a entrega" else "📦 Levando a entrega"
            b.btnAcao.text = if (buscando) "📷 Cheguei: fotografar e iniciar"
                else "📷 Entreguei: fotografar e encerrar"
        } else {
            b.txtTituloCorrida.text = if (buscando) "Buscar passageiro" else "Em viagem"
            b.btnAcao.text = if (buscando) "Iniciar corrida" else "Finalizar corrida"
        }
        // Enabled again on every render, whatever state an earlier tap left it in.
        b.btnAcao.isEnabled = true
        // desistir sempre existe; o texto muda conforme a fase e o serviço
        mostrar(b.btnDesistir, true)
        b.btnDesistir.text = when {
            buscando && entrega -> "Desistir desta entrega"
            buscando            -> "Desistir desta corrida"
            entrega             -> "Cancelar entrega"
            else                -> "Encerrar corrida aqui"
        }
        b.btnAcao.setOnClickListener {
            // Deliveries go through the photo step, with "coleta" at pickup and "entrega" at
            // drop-off.
            if (entrega) pedirFotos(c, if (buscando) "coleta" else "entrega")
            else acaoCorrida(id, buscando, false)
        }
        b.btnDesistir.setOnClickListener {
            // Only pickups and deliveries get a confirmation here; a ride under way goes straight
            // to encerrarAqui.
            if (entrega || buscando) {
                val nome = when {
                    buscando && entrega -> "Desistir desta entrega?"
                    buscando -> "Desistir desta corrida?"
                    entrega -> "Cancelar esta entrega em andamento?"
                    else -> "Cancelar esta corrida em andamento?"
                }
                MaterialAlertDialogBuilder(this)
                    .setTitle(nome)
                    .setMessage(if (buscando) "Ela volta para a fila e outro motorista pode aceitar."
                        else "Ela fica registrada como cancelada.")
                    .setPositiveButton(if (buscando) "Desistir" else "Cancelar corrida") { _, _ ->
                        executar { desistirCorrida(id) }
                    }
                    .setNegativeButton("Continuar", null).show()
            } else encerrarAqui(id)
        }
    }

    /** Paradas ainda não feitas, na ordem da lista. */
    private fun paradasFaltando(c: JSONObject): List<GeoPoint> {
        val arr = c.optJSONArray("paradas") ?: return emptyList()
        // A missing lat or lng in a stop becomes NaN, and a non-object element makes getJSONObject
        // throw.
        return (0 until arr.length()).map { arr.getJSONObject(it) }
            .filter { !it.optBoolean("feita") }
            .map { GeoPoint(it.optDouble("lat"), it.optDouble("lng")) }
    }

}
