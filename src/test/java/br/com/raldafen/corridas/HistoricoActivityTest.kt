/*
 * Builds rides through the fake server's action API and checks HistoricoActivity and
 * TrajetoActivity against them. pedidoAna creates a standard passenger request and returns its id.
 * corridaFinalizada plays a whole ride between the passenger and driver seed accounts, including a
 * GPS point, a chat message, a pickup photo and ratings both ways. The test mixes a finished, a
 * cancelled and an open ride. It checks the summary and each row, cancels the open ride through a
 * confirmation dialog, and opens the finished ride's route screen with its details and photo.
 */
package br.com.raldafen.corridas

import android.content.DialogInterface
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Pedido de Ana, do Calçadão ao Shopping União. */
internal fun pedidoAna(pas: String): Int = Teste.acao(pas, "pedir", JSONObject().put("servico", "passageiros").put("veiculo_tipo", "carro")
    .put("origem_lat", -23.5318).put("origem_lng", -46.7772).put("origem_end", "Calçadão de Osasco")
    .put("destino_lat", -23.5393).put("destino_lng", -46.7693).put("destino_end", "Shopping União de Osasco")
    .put("forma_pagamento", "dinheiro")).getInt("id")

/**
 * Corrida de verdade no dublê: Ana pede, Bruno aceita, inicia, anda (o GPS grava o percurso), manda
 * uma mensagem e uma foto, finaliza; cada um dá nota [nota] ao outro.
 */
internal fun corridaFinalizada(nota: Int = 5): Int {
    // Each side acts with its own token, so one helper can play both people of the ride.
    val pas = Teste.token("passageiro@teste.com"); val mot = Teste.token("motorista@teste.com")
    val id = pedidoAna(pas)
    // Every driver action carries the ride id and a position; d lets a caller add fields, such as
    // online = true.
    fun mot(acao: String, lat: Double, lng: Double, d: JSONObject = JSONObject()) =
        Teste.acao(mot, acao, d.put("id", id).put("lat", lat).put("lng", lng))
    // Order matters: online, accept and start before moving, then finish, then the ratings.
    mot("mot_online", -23.5318, -46.7772, JSONObject().put("online", true))
    mot("mot_aceitar", -23.5318, -46.7772); mot("mot_iniciar", -23.5318, -46.7772)
    // A point between origin and destination, so the recorded path holds more than the two
    // endpoints.
    mot("mot_posicao", -23.5360, -46.7730)
    Teste.acao(mot, "chat_enviar", JSONObject().put("id", id).put("texto", "Estou no carro prata."))
    // The photo goes as a JPEG data URI of the foto:1 bytes, Base64 with no line breaks.
    val foto = "data:image/jpeg;base64," + Base64.encodeToString(ServidorFalso.arquivos["foto:1"], Base64.NO_WRAP)
    Teste.acao(mot, "mot_fotos", JSONObject().put("id", id).put("etapa", "coleta").put("fotos", JSONArray().put(foto)))
    mot("mot_finalizar", -23.5393, -46.7693)
    // Both sides rate each other with the same nota, which the history later shows as 5★ by
    // default.
    Teste.acao(mot, "mot_avaliar", JSONObject().put("id", id).put("nota", nota))
    Teste.acao(pas, "avaliar_motorista", JSONObject().put("id", id).put("nota", nota))
    return id
}

@RunWith(RobolectricTestRunner::class)
class HistoricoActivityTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun listaContadoresCancelarETrajetoComFotos() {
        val pas = Teste.entrar("passageiro@teste.com")
        // Three rides result, created in this order: one finished, one cancelled and one still
        // searching.
        val feita = corridaFinalizada()
        Teste.acao(pas, "cancelar", JSONObject().put("id", pedidoAna(pas)))
        pedidoAna(pas)    // ainda procurando motorista
        // The fare is read back from the fake server so the expected texts don't fix a price.
        val valor = ServidorFalso.corridas[feita]!!.getDouble("valor_final")

        val a = Robolectric.buildActivity(HistoricoActivity::class.java).setup().get()
        val lista = a.findViewById<LinearLayout>(R.id.lista)
        val resumo = a.findViewById<TextView>(R.id.txtResumo)
        Teste.esperar { resumo.isShown }
        // The counters cover the last three rides; the total counts only the finished one,
        // formatted by moeda.
        assertEquals("1 finalizadas e 1 canceladas nas últimas 3, total de ${moeda(valor)}.", resumo.text.toString())
        fun linha(i: Int, id: Int) = lista.getChildAt(i).findViewById<TextView>(id)
        // Rows are newest first: the open request at 0, the cancelled one at 1, the finished one
        // at 2.
        assertEquals("Procurando motorista", linha(0, R.id.txtStatus).text.toString())
        assertEquals("Cancelada", linha(1, R.id.txtStatus).text.toString())
        assertEquals("Finalizada", linha(2, R.id.txtStatus).text.toString())
        assertTrue(linha(2, R.id.txtPessoa).text.startsWith("Motorista: Bruno Motorista, nota 5★\nDinheiro"))
        assertEquals(moeda(valor), linha(2, R.id.txtValor).text.toString())
        assertEquals("💬 Ver conversa (1 mensagem)", linha(2, R.id.btnConversa).text.toString())
        // Cancel shows only on the open ride, and the route button is hidden on the cancelled one.
        assertTrue(!linha(2, R.id.btnCancelar).isShown && !linha(1, R.id.btnTrajeto).isShown)

        // cancelar a que está aberta: confirma, avisa e recarrega a lista com os novos contadores
        linha(0, R.id.btnCancelar).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for both the toast and the reloaded summary, since the list is rebuilt after the
        // server answers.
        Teste.esperar { ShadowToast.getTextOfLatestToast() == "Corrida cancelada." && resumo.isShown }
        // The open ride became cancelled, so the cancelled count goes from 1 to 2 while the total
        // stays the same.
        assertEquals("1 finalizadas e 2 canceladas nas últimas 3, total de ${moeda(valor)}.", resumo.text.toString())

        // trajeto da finalizada: percurso gravado, detalhes, motorista e a foto da coleta
        linha(2, R.id.btnTrajeto).performClick()
        // The route button starts TrajetoActivity, which is then built from the captured intent.
        val t = Teste.abrir(Teste.proxima(a)!!) as TrajetoActivity
        val info = t.findViewById<TextView>(R.id.txtInfo)
        // The details are filled in after loading; "Cobrado:" shows up once they are.
        Teste.esperar { info.text.contains("Cobrado:") }
        assertTrue(info.text.startsWith("🟢 Calçadão de Osasco\n⬛ Shopping União de Osasco\nPedido: "))
        assertTrue(info.text.contains("Percorrido (GPS): "))
        assertEquals("Linha escura: caminho real feito na viagem (GPS do motorista).", t.findViewById<TextView>(R.id.txtLegenda).text.toString())
        assertEquals("Corrida · ${moeda(valor)} · Dinheiro", t.findViewById<TextView>(R.id.txtTitulo).text.toString())
        assertEquals("Bruno Motorista", t.findViewById<TextView>(R.id.txtPessoaNome).text.toString())
        assertEquals("Motorista · toque na foto para ampliar", t.findViewById<TextView>(R.id.txtPessoaRotulo).text.toString())
        val fotos = t.findViewById<LinearLayout>(R.id.listaFotosColeta)
        // The photo box is visible and txtFotosEntrega is hidden.
        assertTrue(t.findViewById<View>(R.id.boxFotosEntrega).isShown && !t.findViewById<View>(R.id.txtFotosEntrega).isShown)
        // The one pickup photo sent during the ride has to load into an ImageView.
        Teste.esperar { fotos.childCount == 1 && (fotos.getChildAt(0) as ImageView).drawable != null }
    }
}
