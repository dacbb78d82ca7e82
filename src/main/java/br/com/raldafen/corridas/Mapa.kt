package br.com.raldafen.corridas

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import java.util.HashMap
import java.util.WeakHashMap
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline

/**
 * Helpers do mapa: pinos/ícones desenhados por código, veículo rotacionado pela
 * direção (com etiqueta de nome), linha da rota, movimento animado do marcador,
 * câmera que enquadra trajetos e limite visual da cidade. Tiles MAPNIK (OpenStreetMap).
 */
object Mapa {
    val OSASCO = GeoPoint(-23.5329, -46.7917)

    private val limites = WeakHashMap<MapView, Polyline>()
    /**
     * Weak keys let these entries go once the MapView is no longer referenced elsewhere.
     */
    private val mexidoEm = WeakHashMap<MapView, Long>()

    fun configurar(mapa: MapView, ctx: Context) {
        mapa.setTileSource(TileSourceFactory.MAPNIK)
        mapa.setMultiTouchControls(true)
        mapa.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        mapa.setTilesScaledToDpi(true)
        mapa.controller.setZoom(13.0)
        mapa.controller.setCenter(OSASCO)
        // Guarda quando o usuário encostou no mapa (ver livre) e avisa a cada arrasto.
        mapa.setOnTouchListener { _, ev ->
            mexidoEm[mapa] = System.currentTimeMillis()
            if (ev.actionMasked == MotionEvent.ACTION_MOVE) aoArrastar[mapa]?.invoke()
            // Returning false leaves the touch unconsumed, so MapView still pans and zooms.
            false
        }
        atualizarLimite(mapa, ctx)
    }

    /** Ação chamada a cada movimento de arrasto do dedo no mapa. */
    private val aoArrastar = WeakHashMap<MapView, () -> Unit>()
    /**
     * One action per map; a new call replaces the previous one.
     */
    fun aoArrastar(mapa: MapView, acao: () -> Unit) { aoArrastar[mapa] = acao }

    /** A câmera fica livre por 20s após o último toque neste mapa. */
    fun livre(mapa: MapView): Boolean = System.currentTimeMillis() - (mexidoEm[mapa] ?: 0L) > 20_000L

    /**
     * Fração da ALTURA do mapa coberta pelo painel INFERIOR (deslizável).
     * É usada para enquadrar a câmera na região VISÍVEL, não na tela inteira.
     */
    fun fracPainel(mapa: MapView, painel: View?): Float {
        // Before layout (height 0) or with no panel, this falls back to the same 0.45 as the
        // default in enquadrar.
        if (painel == null || mapa.height == 0) return 0.45f
        // Counts only the part of the panel still on screen. E.g. panel 800 px, translationY 300,
        // map 2000 px gives 0.25.
        val visivel = (painel.height - painel.translationY) / mapa.height
        // Same 0..0.7 range that enquadrar applies, so at least 30% of the height stays for the
        // route.
        return visivel.coerceIn(0f, 0.7f)
    }

    /** Desenha o limite da cidade (tracejado) quando a sessão está restrita a Osasco. */
    fun atualizarLimite(mapa: MapView, ctx: Context) {
        // Removes the earlier outline first so repeated calls never stack dashed lines. The
        // invalidate also clears it when the restriction is off.
        limites.remove(mapa)?.let(mapa.overlays::remove)
        mapa.invalidate()
        if (!Api.sessao.apenasOsasco) return
        // Built without the map: an info window would hold the map view and keep its weak key alive.
        val linha = Polyline().also { limites[mapa] = it }
        linha.setPoints(Geo.cerca(ctx).pontosGeo())
        linha.outlinePaint.color = ContextCompat.getColor(ctx, R.color.asfalto)
        linha.outlinePaint.strokeWidth = dp(ctx, 3).toFloat()
        linha.outlinePaint.pathEffect = DashPathEffect(floatArrayOf(dp(ctx, 10).toFloat(), dp(ctx, 8).toFloat()), 0f)
        // Returning false keeps a tap on the outline from being treated as handled.
        linha.setOnClickListener { _, _, _ -> false }
        mapa.overlays.add(linha)
    }

    /** Ícone simples: círculo (ou quadrado arredondado) colorido com borda. */
    fun icone(ctx: Context, cor: Int, tamDp: Int = 22, quadrado: Boolean = false, borda: Int = Color.WHITE): Drawable {
        val forma = GradientDrawable()
        forma.shape = if (quadrado) GradientDrawable.RECTANGLE else GradientDrawable.OVAL
        if (quadrado) forma.cornerRadius = dp(ctx, 4).toFloat()
        forma.setColor(cor)
        forma.setStroke(dp(ctx, 3), borda)
        forma.setSize(dp(ctx, tamDp), dp(ctx, tamDp))
        return forma
    }

    /** Marcador centrado no ponto, que não reage a toques. */
    fun pino(mapa: MapView, icone: Drawable): Marker {
        val marker = Marker(mapa)
        marker.setIcon(icone)
        marker.setAnchor(0.5f, 0.5f)
        // Returning true consumes the tap, so the marker's default click handling never runs.
        marker.setOnMarkerClickListener { _, _ -> true }
        mapa.overlays.add(marker)
        return marker
    }

    /**
     * Câmera: enquadra o trajeto deixando um respiro pequeno e compensa o painel
     * inferior, para a rota aparecer inteira na parte de cima do mapa.
     *
     * [fracBaixo] = quanto do mapa o painel tapa (use fracPainel).
     */
    fun enquadrar(mapa: MapView, pontos: List<GeoPoint>, fracBaixo: Float = 0.45f) {
        if (pontos.isEmpty()) return
        // Deferred with post so the zoom runs after pending layout work, since fitting a box
        // depends on the view's size.
        mapa.post {
            // A single point gives a box with no span, so it centres on it at zoom 16 instead.
            if (pontos.size == 1) {
                mapa.controller.animateTo(pontos[0], 16.0, 600)
                return@post
            }
            val bb = BoundingBox.fromGeoPointsSafe(pontos)
            // Apertado em cima (só um respiro p/ os pinos) e tudo até o topo do painel embaixo.
            val altura = (bb.latNorth - bb.latSouth).coerceAtLeast(0.003)
            val largura = (bb.lonEast - bb.lonWest).coerceAtLeast(0.003)
            val topo = bb.latNorth + altura * 0.15           // respiro pequeno acima
            val fim = bb.latSouth - altura * 0.08            // encosta no topo do painel
            // Stretches the box downward so the route fills only the part above the panel. E.g.
            // lat -23.55..-23.50 gives topo -23.4925 and fim -23.554, a span of 0.0615. With
            // fracBaixo 0.45 that becomes 0.0615/0.55 ≈ 0.1118, so the bottom edge is ≈ -23.6043.
            // Capping at 0.7 keeps the divisor at least 0.3.
            val trecho = (topo - fim) / (1f - fracBaixo.coerceIn(0f, 0.7f))
            val alvo = BoundingBox(
                topo, bb.lonEast + largura * 0.15,
                topo - trecho, bb.lonWest - largura * 0.15
            )
            // Animated, with a 20dp border around the box.
            mapa.zoomToBoundingBox(alvo, true, dp(mapa.context, 20))
        }
    }

    /** Ícone do veículo e a fração vertical da âncora (centro do veículo). */
    class IconeVeiculo(val desenho: Drawable, val ancoraY: Float)

    /**
     * Entries are never removed, so one bitmap is kept per type, name and angle. The key ignores
     * the Context, so the first caller's density is reused.
     */
    private val cacheVeiculo = HashMap<String, IconeVeiculo>()

    /** Carro com etiqueta [nome] opcional. */
    fun iconeCarro(ctx: Context, nome: String?, graus: Float): IconeVeiculo =
        iconeVeiculo(ctx, nome, graus, moto = false)

    /**
     * Carro ou moto vistos de cima, rotacionados pela direção (em passos de 10°),
     * com [nome] como etiqueta acima. Cacheado por tipo+nome+ângulo.
     */
    fun iconeVeiculo(ctx: Context, nome: String?, graus: Float, moto: Boolean): IconeVeiculo {
        /**
         * Snaps to 10° steps and folds negatives into 0..350, e.g. -7 → -10 → 350 and 356 → 360 →
         * 0, so at most 36 bitmaps per type and name.
         */
        val g = (((Math.round(graus / 10f) * 10) % 360) + 360) % 360
        val chave = (if (moto) "m" else "c") + "|" + (nome ?: "") + "|" + g
        return cacheVeiculo.getOrPut(chave) { desenharIcone(ctx, nome, g.toFloat(), moto) }
    }

    private fun desenharIcone(ctx: Context, rotulo: String?, graus: Float, moto: Boolean): IconeVeiculo {
        val d = ctx.resources.displayMetrics.density
        val asfalto = ContextCompat.getColor(ctx, R.color.asfalto)
        val tam = 50 * d
        val margem = 4 * d

        val textoP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 12.5f * d; typeface = Typeface.DEFAULT_BOLD; color = asfalto
        }
        val pillW = if (rotulo != null) textoP.measureText(rotulo) + 24 * d else 0f
        // Bubble 7d + margin 4d + pill 24d + tip 5d + 2d spare = 42d. E.g. density 2 gives 84 px
        // above the vehicle.
        val hb = if (rotulo != null) 7 * d + margem + 24 * d + 5 * d + 2 * d else 0f   // altura da etiqueta

        // Never narrower than the 50d vehicle; a long name widens the bitmap.
        val w = maxOf(2 * margem + pillW, tam)
        // The +1 covers the fraction dropped by toInt.
        val bmp = Bitmap.createBitmap(w.toInt() + 1, (hb + tam).toInt() + 1, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val cx = w / 2f

        // ── Etiqueta (só quando há nome): pílula branca com bolhas em cima e ponta embaixo.
        if (rotulo != null) {
            val bolha = 7 * d
            val ry = margem + bolha
            val ph = 24 * d
            val ponta = 5 * d
            val r = RectF(cx - pillW / 2f, ry, cx + pillW / 2f, ry + ph)
            val forma = Path().apply {
                addRoundRect(r, ph / 2f, ph / 2f, Path.Direction.CW)
                addCircle(r.left + 0.3f * pillW, 2 * d + ry, bolha, Path.Direction.CW)
                addCircle(r.left + pillW * 0.55f, ry + d, 8.75f * d, Path.Direction.CW)
                moveTo(cx - ponta, r.bottom - 1f)
                lineTo(cx + ponta, r.bottom - 1f)
                lineTo(cx, r.bottom + ponta)
                close()
            }
            c.drawPath(forma, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE; setShadowLayer(3 * d, 0f, d, 0x55000000) })
            // The plain second pass repaints the fill over the shadowed one, leaving the shadow
            // visible only around the edge.
            c.drawPath(forma, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
            c.drawText(rotulo, cx - textoP.measureText(rotulo) / 2f,
                r.centerY() - (textoP.descent() + textoP.ascent()) / 2f, textoP)
        }

        // ── Veículo vetorial, centrado abaixo da etiqueta.
        val cy = hb + tam / 2f
        // The label was drawn before this, outside the rotation, so it stays upright while the
        // vehicle turns.
        if (moto) desenharMoto(c, cx, cy, d, graus) else desenharCarro(c, cx, cy, d, graus)

        val desenho: Drawable = BitmapDrawable(ctx.resources, bmp)
        // âncora = centro do veículo
        return IconeVeiculo(desenho, cy / bmp.height)
    }

    /** Carro de TOPO em unidades de um desenho de 40x72, centrado em (cx, cy). */
    private fun desenharCarro(c: Canvas, cx: Float, cy: Float, d: Float, graus: Float) {
        // Scales the 40-unit drawing width to 26d, so the 72-unit length becomes 46.8d.
        val u = 26 * d / 40f
        val x0 = cx - 20 * u
        val y0 = cy - 36 * u
        fun r(l: Float, t: Float, w: Float, h: Float) = RectF(x0 + l * u, y0 + t * u, x0 + (l + w) * u, y0 + (t + h) * u)
        fun cheio(cor: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = cor }
        fun px(x: Float) = x0 + x * u
        fun py(y: Float) = y0 + y * u

        val raioFino = u * 1.5f
        val contorno = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = raioFino; color = 0xFFB9C1CA.toInt()
        }
        val escuro = cheio(0xFF2C3947.toInt())
        // save/restore confine the rotation about the vehicle centre to this drawing.
        c.save()
        c.rotate(graus, cx, cy)
        // rodas
        for (roda in listOf(r(1f, 21f, 4f, 6f), r(35f, 21f, 4f, 6f))) {
            c.drawRoundRect(roda, 2 * u, 2 * u, cheio(Color.WHITE))
            c.drawRoundRect(roda, 2 * u, 2 * u, contorno)
        }
        // corpo
        val corpo = r(4f, 3f, 32f, 64f)
        val sombra = cheio(Color.WHITE).apply { setShadowLayer(2.5f * d, 0f, d * 1.5f, 0x48000000) }
        c.drawRoundRect(corpo, 12 * u, 12 * u, sombra)
        c.drawRoundRect(corpo, 12 * u, 12 * u, contorno)
        // faróis e lanternas
        c.drawRoundRect(r(8f, 4.5f, 7f, 3f), raioFino, raioFino, cheio(0xFFFFE9A8.toInt()))
        c.drawRoundRect(r(25f, 4.5f, 7f, 3f), raioFino, raioFino, cheio(0xFFFFE9A8.toInt()))
        c.drawRoundRect(r(8f, 63.5f, 7f, 2.5f), u, u, cheio(0xFFE5484D.toInt()))
        c.drawRoundRect(r(25f, 63.5f, 7f, 2.5f), u, u, cheio(0xFFE5484D.toInt()))
        // para-brisa
        val frente = Path().apply {
            moveTo(px(8f), py(22f))
            quadTo(px(20f), py(15f), px(32f), py(22f))
            lineTo(px(30f), py(31f))
            quadTo(px(20f), py(28f), px(10f), py(31f))
            close()
        }
        c.drawPath(frente, escuro)
        // teto
        c.drawRoundRect(r(10f, 31f, 20f, 18f), 4 * u, 4 * u, cheio(0xFFEEF1F4.toInt()))
        c.drawRoundRect(r(17f, 37.5f, 6f, 4f), raioFino, raioFino, cheio(0xFFF2B705.toInt()))
        // vidro traseiro
        val tras = Path().apply {
            moveTo(px(10f), py(51f))
            quadTo(px(20f), py(53f), px(30f), py(51f))
            lineTo(px(31f), py(58f))
            quadTo(px(20f), py(62f), px(9f), py(58f))
            close()
        }
        c.drawPath(tras, escuro)
        c.restore()
    }

    /** Passageiro (mulher ou homem) com sombra no chão, cacheado por variante. */
    private val cachePassageiro = HashMap<Boolean, Drawable>()
    /**
     * Built once per variant with the first caller's Context.
     */
    fun iconePassageiro(ctx: Context, mulher: Boolean): Drawable = cachePassageiro.getOrPut(mulher) {
        val d = ctx.resources.displayMetrics.density
        val imagem = BitmapFactory.decodeResource(
            ctx.resources,
            if (mulher) R.drawable.passageiro_mulher else R.drawable.passageiro_homem
        )
        val alturaImg = 54 * d
        // Keeps the image's aspect ratio at a fixed 54d height.
        val larguraImg = alturaImg * imagem.width / imagem.height
        // The ground shadow sticks out 3d below the image, making the bitmap taller.
        val sombraH = 6 * d / 2f
        val alturaTotal = alturaImg + sombraH
        val largura = (larguraImg + 4 * d).toInt()
        val bmp = Bitmap.createBitmap(largura, alturaTotal.toInt() + 1, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val cx = bmp.width / 2f
        val sombraW = 0.42f * larguraImg
        // sombra de chão
        c.drawOval(RectF(cx - sombraW, alturaImg - sombraH, cx + sombraW, alturaTotal), Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x40000000 })
        // imagem do passageiro, centrada no topo do ícone
        c.drawBitmap(imagem, null, RectF(cx - larguraImg / 2f, 0f, cx + larguraImg / 2f, alturaImg), Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        BitmapDrawable(ctx.resources, bmp)
    }

    /** Moto de TOPO, mesma convenção de medidas do carro (desenho de 40x72). */
    private fun desenharMoto(c: Canvas, cx: Float, cy: Float, d: Float, graus: Float) {
        val u = 26 * d / 40f
        val x0 = cx - 20 * u
        val y0 = cy - 36 * u
        fun r(l: Float, t: Float, w: Float, h: Float) = RectF(x0 + l * u, y0 + t * u, x0 + (l + w) * u, y0 + (t + h) * u)
        fun cheio(cor: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = cor }
        fun contorno(largura: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = largura * u; color = 0xFFB9C1CA.toInt()
        }
        fun px(x: Float) = x0 + x * u
        fun py(y: Float) = y0 + y * u

        val escuro = cheio(0xFF2C3947.toInt())
        c.save()
        c.rotate(graus, cx, cy)
        // pneus
        c.drawRoundRect(r(16f, 1.5f, 8f, 15f), 4 * u, 4 * u, escuro)
        c.drawRoundRect(r(16f, 55.5f, 8f, 15f), 4 * u, 4 * u, escuro)
        // retrovisores
        for (x in listOf(9f, 31f)) {
            c.drawCircle(px(x), py(13.5f), 2.4f * u, cheio(Color.WHITE))
            c.drawCircle(px(x), py(13.5f), 2.4f * u, contorno(1f))
        }
        // carenagem
        val corpo = Path().apply {
            moveTo(px(20f), py(9f))
            cubicTo(px(25.5f), py(9f), px(27f), py(14f), px(27f), py(22f))
            lineTo(px(26.5f), py(44f))
            cubicTo(px(26.5f), py(52f), px(24f), py(58f), px(20f), py(58f))
            cubicTo(px(16f), py(58f), px(13.5f), py(52f), px(13.5f), py(44f))
            lineTo(px(13f), py(22f))
            cubicTo(px(13f), py(14f), px(14.5f), py(9f), px(20f), py(9f))
            close()
        }
        val sombra = cheio(Color.WHITE).apply { setShadowLayer(2.5f * d, 0f, d * 1.5f, 0x48000000) }
        c.drawPath(corpo, sombra)
        c.drawPath(corpo, contorno(1.5f))
        // guidão e manoplas
        c.drawRoundRect(r(3f, 17f, 34f, 3.5f), 1.75f * u, 1.75f * u, escuro)
        c.drawRoundRect(r(2f, 16.2f, 6f, 5f), 2 * u, 2 * u, cheio(0xFF5B6876.toInt()))
        c.drawRoundRect(r(32f, 16.2f, 6f, 5f), 2 * u, 2 * u, cheio(0xFF5B6876.toInt()))
        // farol, painel, banco e lanterna
        c.drawRoundRect(r(16.5f, 10f, 7f, 3f), 1.5f * u, 1.5f * u, cheio(0xFFFFE9A8.toInt()))
        c.drawRoundRect(r(18f, 22f, 4f, 9f), 1.5f * u, 1.5f * u, cheio(0xFFF2B705.toInt()))
        c.drawRoundRect(r(15.5f, 40f, 9f, 15f), 4 * u, 4 * u, cheio(0xFF3A4654.toInt()))
        c.drawRoundRect(r(17f, 56f, 6f, 2.2f), u, u, cheio(0xFFE5484D.toInt()))
        // ombros e capacete do piloto
        c.drawOval(r(10f, 32f, 20f, 10f), escuro)
        c.drawCircle(px(20f), py(35f), 5.6f * u, cheio(Color.WHITE))
        c.drawCircle(px(20f), py(35f), 5.6f * u, contorno(1f))
        // viseira
        val visor = Path().apply {
            moveTo(px(15.6f), py(32.5f))
            quadTo(px(20f), py(28.6f), px(24.4f), py(32.5f))
            lineTo(px(23.4f), py(34f))
            quadTo(px(20f), py(31.6f), px(16.6f), py(34f))
            close()
        }
        c.drawPath(visor, escuro)
        c.restore()
    }

    /** Etiqueta em cápsula branca com sombra e texto. */
    fun iconeRotulo(ctx: Context, texto: String): Drawable {
        val d = ctx.resources.displayMetrics.density
        val textoP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 16f * d; typeface = Typeface.DEFAULT_BOLD
            color = ContextCompat.getColor(ctx, R.color.asfalto)
        }
        val padH = 12 * d; val raio = 10 * d
        val w = textoP.measureText(texto) + 2 * padH
        val h = 36 * d
        // The margin leaves room for the shadow so it is not clipped at the bitmap edges.
        val m = 5 * d
        val bmp = Bitmap.createBitmap((w + 2 * m).toInt(), (h + 2 * m).toInt(), Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        val r = RectF(m, m, m + w, m + h)
        c.drawRoundRect(r, raio, raio, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; setShadowLayer(4 * d, 0f, 1.5f * d, 0x55000000) })
        c.drawText(texto, r.centerX() - textoP.measureText(texto) / 2f,
            r.centerY() - (textoP.descent() + textoP.ascent()) / 2f, textoP)
        return BitmapDrawable(ctx.resources, bmp)
    }

    /** Desliza o marcador até a nova posição (veículo andando). */
    fun mover(mapa: MapView, m: Marker, destino: GeoPoint, ms: Long = 3500) {
        (m.relatedObject as? ValueAnimator)?.cancel()
        // A marker with no position yet is placed directly.
        val de = m.position ?: run { m.position = destino; mapa.invalidate(); return }
        // saltos grandes: aplica direto
        if (de.distanceToAsDouble(destino) > 2000) { m.position = destino; mapa.invalidate(); return }
        val anim = ValueAnimator.ofFloat(0f, 1f).setDuration(ms).apply {
            interpolator = LinearInterpolator()
            addUpdateListener {
                // Straight linear blend of latitude and longitude at a constant speed.
                val f = it.animatedFraction.toDouble()
                m.position = GeoPoint(
                    de.latitude + (destino.latitude - de.latitude) * f,
                    de.longitude + (destino.longitude - de.longitude) * f
                )
                mapa.invalidate()
            }
        }
        // Kept on the marker so the next call can cancel it.
        m.relatedObject = anim
        anim.start()
    }

    /** Linha da rota com uma borda branca mais larga por baixo. */
    fun linhasRota(mapa: MapView, pontos: List<GeoPoint>,
                   cor: Int = ContextCompat.getColor(mapa.context, R.color.asfalto)): List<Polyline> {
        val ctx = mapa.context
        val borda = Polyline(mapa).apply {
            setPoints(pontos)
            outlinePaint.color = Color.WHITE
            outlinePaint.strokeWidth = dp(ctx, 9).toFloat()
            outlinePaint.strokeCap = Paint.Cap.ROUND
            outlinePaint.strokeJoin = Paint.Join.ROUND
            setOnClickListener { _, _, _ -> false }
        }
        val linha = Polyline(mapa).apply {
            setPoints(pontos)
            outlinePaint.color = cor
            outlinePaint.strokeWidth = dp(ctx, 5).toFloat()
            outlinePaint.strokeCap = Paint.Cap.ROUND
            outlinePaint.strokeJoin = Paint.Join.ROUND
            setOnClickListener { _, _, _ -> false }
        }
        // Returned in drawing order; nothing is added to the map here. Adding them in this order
        // puts the wider white border beneath the coloured line.
        return listOf(borda, linha)
    }
}
