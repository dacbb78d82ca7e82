/*
 * Shows one ride's route on an osmdroid map, with a text summary, the pickup and delivery photos
 * and the other party of the ride. onCreate reads the ride id from the intent, sets up the bar and
 * the map, then carregar asks the server for "trajeto" inside executar. From the reply it draws
 * either the GPS-recorded path or a planned route, places the markers, fills the summary and
 * passes the photos to mostrarFotosEntrega. The companion builds the Intent that carries the id
 * under EXTRA_ID.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityTrajetoBinding
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.osmdroid.util.GeoPoint

class TrajetoActivity : BaseActivity() {

    private lateinit var b: ActivityTrajetoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityTrajetoBinding.inflate(layoutInflater)
        setContentView(b.root)

        // A missing extra gives id 0, which still goes into the title and the request.
        val id = intent.getIntExtra(EXTRA_ID, 0)
        configurarBarra(b.barra, "Trajeto da corrida #$id", true)
        Mapa.configurar(b.mapa, this)
        carregar(id)
    }

    /**
     * The map view is resumed and paused along with the activity, as osmdroid's MapView expects.
     */
    override fun onResume() { super.onResume(); b.mapa.onResume() }
    override fun onPause() { super.onPause(); b.mapa.onPause() }

    /**
     * The base class handles the area change first; then the map limit is refreshed for the new
     * area.
     */
    override fun areaMudou(apenasOsasco: Boolean) {
        super.areaMudou(apenasOsasco)
        Mapa.atualizarLimite(b.mapa, this)
    }

    /**
     * Hides the progress indicator and writes the message into txtInfo, the same view the summary
     * uses, so an error replaces any summary.
     */
    override fun mostrarErro(msg: String) {
        mostrar(b.progresso, false)
        b.txtInfo.text = msg
    }

    /**
     * Mostra as fotos da retirada (coleta) e da entrega, agrupadas por etapa.
     * Tocar numa foto a amplia.
     */
    private fun mostrarFotosEntrega(fotos: JSONArray) {
        val lista = (0 until fotos.length()).map { fotos.getJSONObject(it) }
        // A photo with no "etapa" falls in the "" group, which neither section below reads, but it
        // still counts toward showing boxFotosEntrega.
        val porEtapa = lista.groupBy { it.optString("etapa") }
        mostrar(b.boxFotosEntrega, fotos.length() > 0)
        // [rótulo, título da seção, linha de miniaturas] por etapa
        listOf(
            Triple("coleta", b.txtFotosColeta, b.listaFotosColeta),
            Triple("entrega", b.txtFotosEntrega, b.listaFotosEntrega),
        ).forEach { (etapa, txt, linhaFotos) ->
            val s = porEtapa[etapa].orEmpty()
            mostrar(txt, s.isNotEmpty())
            // Hiding the row's parent as well removes the whole container of an empty stage, not
            // just the row.
            mostrar(linhaFotos.parent as View, s.isNotEmpty())
            // Clearing first keeps thumbnails from piling up if this runs again.
            linhaFotos.removeAllViews()
            val tam = dp(this, 76)
            s.forEach { f ->
                val img = ImageView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(tam, tam).apply {
                        marginEnd = dp(this@TrajetoActivity, 6)
                    }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundResource(R.drawable.caixa_cinza)
                    contentDescription = if (etapa == "coleta") "Foto da retirada (toque para ampliar)"
                                         else "Foto da entrega (toque para ampliar)"
                    clipToOutline = true
                }
                linhaFotos.addView(img)
                // Each thumbnail is added empty at once and filled when its download ends; if
                // baixarEntrega returns null, it keeps its gray background and gets no click
                // listener.
                lifecycleScope.launch {
                    val bmp = Fotos.baixarEntrega(f.optInt("id")) ?: return@launch
                    img.setImageBitmap(bmp)
                    img.setOnClickListener { Fotos.ampliar(this@TrajetoActivity, bmp) }
                }
            }
        }
    }

    /**
     * A null object gives (0, 0); an object that lacks "lat" or "lng" gives NaN, because optDouble
     * returns NaN and the elvis never applies.
     */
    private fun ponto(o: JSONObject?) = GeoPoint(o?.optDouble("lat") ?: 0.0, o?.optDouble("lng") ?: 0.0)

    private fun carregar(id: Int) = executar {
        val resp = api("trajeto", JSONObject().put("id", id))
        if (!resp.optBoolean("ok")) { mostrarErro(resp.optString("msg")); return@executar }

        val t = resp.getJSONObject("trajeto")
        val origem = ponto(t.optJSONObject("origem"))
        val destino = ponto(t.optJSONObject("destino"))
        val paradas = t.optJSONArray("paradas") ?: JSONArray()
        val vias = (0 until paradas.length()).map { ponto(paradas.getJSONObject(it)) }
        val percursoReal = t.optJSONArray("percurso") ?: JSONArray()
        val reais = (0 until percursoReal.length()).map { i ->
            val p = percursoReal.getJSONArray(i)
            // Each "percurso" entry must be a [lat, lng] array; any other shape throws.
            GeoPoint(p.getDouble(0), p.getDouble(1))
        }

        // Se houver a rota gravada pelo GPS, ela é desenhada em destaque. Senão, mostra o trajeto
        // planejado, em cor mais suave, deixando claro que é o que se planejava fazer.
        val caminho: List<GeoPoint> = if (reais.size >= 2) {
            Mapa.linhasRota(b.mapa, reais).forEach { b.mapa.overlays.add(it) }
            b.txtLegenda.text = "Linha escura: caminho real feito na viagem (GPS do motorista)."
            reais
        } else {
            val planejado = Rotas.calcularVia(listOf(origem) + vias + destino)
            val pts = planejado.pontos
            Mapa.linhasRota(b.mapa, pts, cor(R.color.suave)).forEach { b.mapa.overlays.add(it) }
            b.txtLegenda.text = "Linha cinza: trajeto planejado (o caminho real desta corrida não foi gravado)."
            pts
        }

        // Marcadores: partida, paradas e fim
        Mapa.pino(b.mapa, Mapa.icone(this, cor(R.color.ok))).position = origem
        vias.forEach { Mapa.pino(b.mapa, Mapa.icone(this, cor(R.color.faixa), 18, borda = cor(R.color.asfalto))).position = it }
        Mapa.pino(b.mapa, Mapa.icone(this, cor(R.color.asfalto), quadrado = true)).position = destino

        mostrar(b.progresso, false)
        // Posted so it runs later on the view's queue. The markers are added to the framed points
        // so they stay in view.
        b.mapa.post { Mapa.enquadrar(b.mapa, caminho + origem + destino + vias, 0.1f) }
        b.mapa.invalidate()

        // Painel com o resumo da corrida
        val servicoEntrega = t.optString("servico") == "entregas"
        // The driver's earnings win when t.num finds them; otherwise "valor" is shown.
        b.txtTitulo.text = (if (servicoEntrega) "📦 Entrega" else "Corrida") +
                " · ${moeda(t.num("ganho_motorista") ?: t.optDouble("valor"))}" +
                " · ${t.optString("forma_nome")}"

        val linhas = mutableListOf<String>()
        linhas += "🟢 " + (t.optJSONObject("origem")?.optString("end") ?: "")
        for (i in 0 until paradas.length()) {
            linhas += "🟡 Parada: " + paradas.getJSONObject(i).optString("end")
        }
        linhas += "⬛ " + (t.optJSONObject("destino")?.optString("end") ?: "")

        val iniciada = t.texto("iniciada_em")
        val finalizada = t.texto("finalizada_em")
        linhas += "Pedido: " + dataBr(t.texto("criada_em"))
        // The start line appears only with a start time, and the end time is appended only on that
        // line.
        if (iniciada != null) linhas += "Início: " + dataBr(iniciada) +
            (if (finalizada != null) "  ·  Fim: " + dataBr(finalizada) else "")

        // optDouble gives NaN when the field is absent, and NaN > 0.0 is false, so the GPS part is
        // left out.
        val percorrido = t.optDouble("km_percorrido")
        linhas += (if (percorrido > 0.0) "Percorrido (GPS): ${km(percorrido)}  ·  " else "") +
            "Cobrado: ${km(t.optDouble("distancia_km"))}" +
            (if (t.optBoolean("encerrada_antes")) "  ·  cancelada durante a viagem" else "")
        b.txtInfo.text = linhas.joinToString("\n")

        mostrarFotosEntrega(t.optJSONArray("fotos") ?: JSONArray())

        // Quem foi a outra parte da corrida + a foto dela
        val souMotorista = sessao.tipo == "motorista"
        // The session type picks which side's fields are read: a driver sees the passenger or
        // client, anyone else sees the driver.
        val nomePessoa = t.texto(if (souMotorista) "pas_nome" else "mot_nome")
        val idPessoa = t.optInt(if (souMotorista) "passageiro_id" else "motorista_id")
        mostrar(b.boxPessoa, nomePessoa != null)
        if (nomePessoa != null) {
            b.txtPessoaNome.text = nomePessoa
            val rotulo = if (souMotorista) (if (servicoEntrega) "Cliente" else "Passageiro") else "Motorista"
            // The tap hint is shown only when an id exists, which is also the only case in which
            // the photo is loaded.
            b.txtPessoaRotulo.text = rotulo + if (idPessoa > 0) " · toque na foto para ampliar" else ""
            if (idPessoa > 0) Fotos.mostrar(this, b.imgPessoa, idPessoa)
        }
    }

    companion object {
        private const val EXTRA_ID = "corrida_id"

        /** Abre a tela de trajeto de uma corrida específica. */
        fun abrir(ctx: Context, corridaId: Int) =
            Intent(ctx, TrajetoActivity::class.java).putExtra(EXTRA_ID, corridaId)
    }
}
