/*
 * Draws a round on/off toggle that flips its checked state on click and animates one of two looks:
 * a frosted ball with snowflake strokes and a sweeping highlight when unchecked, or a ball ringed
 * by two flickering flame crowns with a pulsing core when checked. One endless 2.4-second linear
 * animator, started on attach and cancelled on detach, writes its progress into t and invalidates,
 * so every onDraw reads the current t. Both drawing methods reuse the same Paint and Path, so each
 * one sets style, shader and path itself before drawing.
 */
package br.com.raldafen.corridas

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Botão "Online" do motorista, redondo.
 *  - Offline: bola de gelo com flocos e um brilho que atravessa o botão em loop.
 *  - Online: bola de fogo com chamas que tremulam em volta e o centro pulsando.
 */
class BotaoOnline @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null
) : View(ctx, attrs) {

    // Progresso da animação em loop, de 0 a 1.
    private var t = 0f

    /**
     * Each frame copies the value into t and requests a redraw. The fire uses whole multiples of
     * one cycle of t (three for the flames, two for the core), so the motion has no jump when the
     * loop wraps from 1 back to 0.
     */
    private val anim = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2400
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            t = it.animatedValue as Float
            invalidate()
        }
    }

    /**
     * Shared by both drawing methods. The shader is set back to null after each gradient fill
     * because a leftover shader would override the plain colors used for the later strokes.
     */
    private val p = Paint(Paint.ANTI_ALIAS_FLAG)
    private val texto = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }
    private val caminho = Path()

    /**
     * Returns early when the value is unchanged, so a repeated assignment skips the redraw and
     * keeps the accessibility text as it is.
     */
    var isChecked = false
        set(value) {
            if (field == value) return
            field = value
            contentDescription = if (value) "Online. Toque para ficar offline" else "Offline. Toque para ficar online"
            invalidate()
        }

    init {
        isClickable = true
        isFocusable = true
        contentDescription = "Offline. Toque para ficar online"
    }

    /**
     * A disabled view returns false without toggling. Otherwise the state flips before
     * super.performClick, so click listeners already see the new value.
     */
    override fun performClick(): Boolean {
        if (!isEnabled) return false
        isChecked = !isChecked
        return super.performClick()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.55f
    }

    /**
     * The animator runs only while the view is attached, and the cancel on detach stops it from
     * invalidating a view that is off screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        anim.start()
    }

    override fun onDetachedFromWindow() {
        anim.cancel()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val tamanho = dp(context, 72)
        // Each axis is resolved against the desired size, and the smaller result is used for both,
        // so the view is always square. For example, an exact 100 px width with an unspecified
        // height gives a 100 by 100 view.
        val lado = Math.min(View.resolveSize(tamanho, widthMeasureSpec), View.resolveSize(tamanho, heightMeasureSpec))
        setMeasuredDimension(lado, lado)
    }

    override fun onDraw(c: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // r is 78% of half the shorter side. On a 200 px view that gives r = 78 and an ice halo of
        // 1.25r = 97.5, which still fits inside the 100 px half-width.
        val r = Math.min(width, height) / 2f * 0.78f
        if (isChecked) desenharFogo(c, cx, cy, r) else desenharGelo(c, cx, cy, r)
    }

    private fun desenharGelo(c: Canvas, cx: Float, cy: Float, r: Float) {
        p.style = Paint.Style.FILL
        // Halo azulado em volta da bola.
        val halo = 1.25f * r
        p.shader = RadialGradient(cx, cy, halo,
            intArrayOf(0x5590D8F5, 0x0090D8F5), null, Shader.TileMode.CLAMP)
        c.drawCircle(cx, cy, halo, p)
        val meiaFaixa = r * 0.35f
        // The gradient center sits up and to the left of the ball's center, so the white part
        // lands there.
        p.shader = RadialGradient(cx - 0.3f * r, cy - meiaFaixa, r * 1.4f,
            intArrayOf(0xFFFFFFFF.toInt(), 0xFFD6F1FF.toInt(), 0xFF8FCBEA.toInt(), 0xFF4F9CC9.toInt()),
            floatArrayOf(0f, 0.35f, 0.75f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(cx, cy, r, p)
        p.shader = null

        // Seis flocos de neve em volta, cada um com dois galhinhos.
        p.style = Paint.Style.STROKE
        p.strokeCap = Paint.Cap.ROUND
        p.color = 0x99FFFFFF.toInt()
        p.strokeWidth = 0.045f * r
        for (i in 0 until 6) {
            // The spokes sit at 30°, 90°, and so on up to 330°. Each runs from 0.55r to 0.86r and
            // has two 0.13r branches at its 0.72r point, angled 0.6 rad to either side.
            val angulo = (i * Math.PI / 3 + Math.PI / 6).toFloat()
            val d = angulo.toDouble()
            c.drawLine(cx + Math.cos(d).toFloat() * r * 0.55f, cy + Math.sin(d).toFloat() * r * 0.55f,
                cx + Math.cos(d).toFloat() * r * 0.86f, cy + Math.sin(d).toFloat() * r * 0.86f, p)
            val gx = cx + Math.cos(d).toFloat() * r * 0.72f
            val gy = cy + Math.sin(d).toFloat() * r * 0.72f
            for (lado in listOf(-1, 1)) {
                val d1 = (angulo + lado * 0.6f).toDouble()
                c.drawLine(gx, gy, gx + Math.cos(d1).toFloat() * r * 0.13f, gy + Math.sin(d1).toFloat() * r * 0.13f, p)
            }
        }

        // Brilho que atravessa a bola da esquerda para a direita.
        val inicio = cx - r
        // The band center moves from the left edge (t = 0) to the right edge (t = 1), with a soft
        // width of ±0.35r running diagonally from top to bottom.
        val x = 2 * r * t + inicio
        p.style = Paint.Style.FILL
        val topo = cy - r
        val base = cy + r
        p.shader = LinearGradient(x - meiaFaixa, topo, x + meiaFaixa, base,
            intArrayOf(0x00FFFFFF, 0x88FFFFFF.toInt(), 0x00FFFFFF), null, Shader.TileMode.CLAMP)
        // The clip keeps the band inside the ball. save and restore remove the clip again before
        // the border and text are drawn.
        c.save()
        caminho.reset()
        caminho.addCircle(cx, cy, r, Path.Direction.CW)
        c.clipPath(caminho)
        c.drawRect(inicio, topo, cx + r, base, p)
        c.restore()
        p.shader = null

        p.style = Paint.Style.STROKE
        p.strokeWidth = 0.07f * r
        p.color = 0xFFE3F6FF.toInt()
        c.drawCircle(cx, cy, r, p)
        texto.textSize = r * 0.36f
        texto.color = 0xFF16466B.toInt()
        texto.setShadowLayer(0.06f * r, 0f, 0f, 0xFFFFFFFF.toInt())
        // drawText takes a baseline, so moving it down by 0.36 of the text size places the
        // capitals roughly centered on cy.
        c.drawText("OFFLINE", cx, texto.textSize * 0.36f + cy, texto)
    }

    private fun desenharFogo(c: Canvas, cx: Float, cy: Float, r: Float) {
        p.style = Paint.Style.FILL
        // Duas coroas de chamas: a de fora maior, a de dentro mais clara.
        for (i in 0 until 2) {
            val altura = if (i == 0) 0.42f else 0.26f
            // The gradient radius is r·(altura + 1.1), so it fades to transparent just past the
            // tallest possible tip.
            p.shader = RadialGradient(cx, cy, r * (altura + 1f + 0.1f),
                if (i == 0) intArrayOf(0xFFFF6D00.toInt(), 0xFFFF3D00.toInt(), 0x00D50000)
                else intArrayOf(0xFFFFD54F.toInt(), 0xFFFF9100.toInt(), 0x00FF6D00),
                floatArrayOf(0.6f, 0.85f, 1f), Shader.TileMode.CLAMP)
            caminho.reset()
            // There are 14 flames, starting at the top (−π/2). Each one curves up to a tip on its
            // middle angle, then back down to the 0.95r base at its end angle. Only the first
            // flame calls moveTo, so the whole crown becomes a single closed path.
            for (j in 0 until 14) {
                val a0 = (j * 2 * Math.PI / 14).toFloat() - (Math.PI / 2).toFloat()
                val a1 = ((j + 1) * 2 * Math.PI / 14).toFloat() - (Math.PI / 2).toFloat()
                val meio = (a0 + a1) / 2
                // Ponta da chama oscila com o tempo; as pontas ímpares são mais curtas.
                val ponta = ((Math.sin((t * 2 * Math.PI * 3 + 1.7 * j + i).toFloat().toDouble()).toFloat() * 0.35f + 0.65f) *
                    altura * (if (j % 2 == 0) 1f else 0.75f) + 1f) * r
                if (j == 0) {
                    val d = a0.toDouble()
                    caminho.moveTo(Math.cos(d).toFloat() * r * 0.95f + cx, Math.sin(d).toFloat() * r * 0.95f + cy)
                }
                val dSobe = (meio - 0.08f).toDouble()
                val dPonta = meio.toDouble()
                caminho.quadTo(Math.cos(dSobe).toFloat() * ponta * 0.95f + cx, Math.sin(dSobe).toFloat() * ponta * 0.95f + cy,
                    Math.cos(dPonta).toFloat() * ponta + cx, cy + Math.sin(dPonta).toFloat() * ponta)
                val dDesce = (meio + 0.12f).toDouble()
                val dFim = a1.toDouble()
                caminho.quadTo(Math.cos(dDesce).toFloat() * r * 1.02f + cx, Math.sin(dDesce).toFloat() * r * 1.02f + cy,
                    Math.cos(dFim).toFloat() * r * 0.95f + cx, Math.sin(dFim).toFloat() * r * 0.95f + cy)
            }
            caminho.close()
            c.drawPath(caminho, p)
        }

        // "Respiracao": o centro cresce e encolhe devagar.
        val respira = Math.sin((t * 2 * Math.PI * 2).toFloat().toDouble()).toFloat() * 0.03f + 1f
        p.shader = RadialGradient(cx, cy + 0.2f * r, 1.2f * r * respira,
            intArrayOf(0xFFFFF59D.toInt(), 0xFFFFB300.toInt(), 0xFFF4511E.toInt(), 0xFFB71C1C.toInt()),
            floatArrayOf(0f, 0.35f, 0.75f, 1f), Shader.TileMode.CLAMP)
        c.drawCircle(cx, cy, r, p)
        p.shader = null

        p.style = Paint.Style.STROKE
        p.strokeWidth = 0.06f * r
        p.color = 0xFFFFE082.toInt()
        c.drawCircle(cx, cy, r, p)
        texto.textSize = 0.38f * r
        texto.color = 0xFFFFFFFF.toInt()
        // The dark red shadow is offset slightly downward so the white text stands out against the
        // bright core.
        texto.setShadowLayer(r * 0.1f, 0f, r * 0.03f, 0xFF7F0000.toInt())
        c.drawText("ONLINE", cx, texto.textSize * 0.36f + cy, texto)
    }
}
