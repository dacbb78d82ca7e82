/*
 * Dims the whole activity with an overlay added to the decor view, cuts a rounded, outlined hole
 * around each step's target and places a text card above or below it. mostrar creates an instance,
 * stores it in the single static `aberto` slot and calls iniciar, which builds the views and shows
 * step 0. irPara updates the texts and schedules posicionar, which measures the target and moves
 * the card. remover empties `aberto` and fades the overlay out. When the tutorial ends through the
 * buttons, remover also saves the key in the "tutorial" preferences and calls aoTerminar.
 */
package br.com.raldafen.corridas

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton

/** Extra que pede à activity para abrir o tutorial. */
const val EXTRA_TUTORIAL = "abrir_tutorial"

/**
 * Tutorial reutilizável por tela: escurece a tela, destaca o alvo de cada passo e mostra
 * um cartão com o texto.
 */
class Tutorial private constructor(
    private val act: Activity,
    private val chave: String,
    private val passos: List<Passo>,
    private val aoTerminar: (() -> Unit)?
) {
    /**
     * A null alvo gives a step with no hole and a vertically centered card.
     */
    class Passo(val alvo: View?, val titulo: String, val texto: String)

    private val densidade = act.resources.displayMetrics.density
    private val raiz = act.window.decorView as ViewGroup
    private val camada = Camada(act)
    private val cartao = LinearLayout(act)
    private val txtTitulo = TextView(act)
    private val txtTexto = TextView(act)
    private val txtPasso = TextView(act)
    private val btnPular = MaterialButton(act, null, com.google.android.material.R.attr.borderlessButtonStyle)
    private val btnProximo = MaterialButton(act)
    /**
     * Index of the step on screen; posicionar compares against it to drop delayed calls for
     * earlier steps.
     */
    private var atual = 0

    private fun iniciar() {
        fun px(d: Int) = (d * densidade).toInt()
        // A clickable overlay consumes touches, so the screen underneath can't be used while the
        // tutorial is open.
        camada.isClickable = true
        camada.isFocusable = true
        camada.elevation = 60 * densidade

        cartao.orientation = LinearLayout.VERTICAL
        cartao.background = ContextCompat.getDrawable(act, R.drawable.cartao_fundo)
        cartao.setPadding(px(20), px(18), px(20), px(10))
        cartao.elevation = 4 * densidade
        txtPasso.textSize = 12f
        txtPasso.setTextColor(ContextCompat.getColor(act, R.color.suave))
        txtTitulo.textSize = 19f
        txtTitulo.setTypeface(txtTitulo.typeface, Typeface.BOLD)
        txtTitulo.setTextColor(ContextCompat.getColor(act, R.color.asfalto))
        txtTitulo.setPadding(0, px(4), 0, px(6))
        txtTexto.textSize = 15f
        txtTexto.setLineSpacing(0f, 1.15f)
        txtTexto.setTextColor(ContextCompat.getColor(act, R.color.asfalto_3))
        btnPular.text = "Pular"
        btnPular.setTextColor(ContextCompat.getColor(act, R.color.suave))
        btnPular.setOnClickListener { remover(true) }
        btnProximo.setOnClickListener {
            // On the last step this button ends the tutorial and marks it as seen, exactly like
            // Pular.
            if (atual < passos.size - 1) irPara(atual + 1) else remover(true)
        }

        val rodape = LinearLayout(act).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            setPadding(0, px(10), 0, 0)
            addView(btnPular)
            addView(View(act), LinearLayout.LayoutParams(px(8), 1))
            addView(btnProximo)
        }
        cartao.addView(txtPasso); cartao.addView(txtTitulo); cartao.addView(txtTexto); cartao.addView(rodape)

        val lpCartao = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lpCartao.leftMargin = px(16); lpCartao.rightMargin = px(16)
        camada.addView(cartao, lpCartao)
        raiz.addView(camada, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The fade-in starts from fully transparent.
        camada.alpha = 0f
        camada.animate().alpha(1f).setDuration(250).start()
        irPara(0)
    }

    private fun irPara(i: Int) {
        atual = i
        val p = passos[i]
        txtPasso.text = "${i + 1} de ${passos.size}"
        txtTitulo.text = p.titulo
        txtTexto.text = p.texto
        btnProximo.text = if (i == passos.size - 1) "Entendi" else "Próximo"
        // INVISIBLE rather than GONE keeps Pular's space, so the button row does not shift on the
        // last step.
        btnPular.visibility = if (i == passos.size - 1) View.INVISIBLE else View.VISIBLE
        // Asks the parents to scroll the target into view; the 220 ms delay below gives that
        // scroll time before the target is measured.
        p.alvo?.requestRectangleOnScreen(Rect(0, 0, p.alvo.width, p.alvo.height), true)
        // The card stays hidden until posicionar moves it, so it never flashes at the previous
        // step's spot.
        cartao.alpha = 0f
        camada.postDelayed({ posicionar(p) }, if (p.alvo != null) 220 else 0)
    }

    private fun posicionar(p: Passo) {
        // The delayed call may run after this tutorial was closed or replaced, or after a later
        // step was shown. In that case it does nothing.
        if (aberto !== this || passos[atual] !== p) return
        val furo = p.alvo?.let { medir(it) }
        camada.furo = furo
        camada.invalidate()
        // Same width as the 16 dp side margins in lpCartao; the card is measured by hand because
        // the layout pass for the new text may not have run yet.
        val larguraCartao = camada.width - (32 * densidade).toInt()
        cartao.measure(
            View.MeasureSpec.makeMeasureSpec(larguraCartao, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val altura = cartao.measuredHeight
        val margem = 16 * densidade
        // A target taller than 60% of the overlay sends the card to the bottom. Example: overlay
        // 2000 px, hole 1300 px > 1200, so y = 2000 − card height − 3 margins.
        val irParaBaixo = furo != null && (furo.height() > camada.height * 0.60f)
        // Alvo muito alto: encolhe o destaque para o contorno caber na tela.
        if (irParaBaixo && furo != null) furo.inset(12 * densidade, 12 * densidade)
        val y = when {
            furo == null -> (camada.height - altura) / 2f
            irParaBaixo -> camada.height - altura - margem * 3
            // Example with density 2 (margin 32 px), card 400 px, overlay 2000 px and hole
            // 300..500: the center 400 < 1000, so y = 532, capped at 1568. A target in the lower
            // half puts the card above it, at least 80 px from the top.
            furo.centerY() < camada.height / 2f -> (furo.bottom + margem).coerceAtMost(camada.height - altura - margem)
            else -> (furo.top - margem - altura).coerceAtLeast(margem + 24 * densidade)
        }
        cartao.translationY = y
        cartao.animate().alpha(1f).setDuration(180).start()
    }

    private fun medir(v: View): RectF? {
        // Returns null for a target that is hidden, not laid out, clipped away or under 12 dp
        // tall; the step is then shown with no hole.
        if (!v.isShown || v.width == 0 || v.height == 0) return null
        val r = Rect()
        if (!v.getGlobalVisibleRect(r) || r.height() < 12 * densidade) return null
        val posCamada = IntArray(2)
        camada.getLocationOnScreen(posCamada)
        val pad = 6 * densidade
        // Converts screen coordinates into the overlay's own and adds 6 dp of padding on each
        // side.
        return RectF(
            (r.left - posCamada[0] - pad), (r.top - posCamada[1] - pad),
            (r.right - posCamada[0] + pad), (r.bottom - posCamada[1] + pad)
        )
    }

    private fun remover(marcarVisto: Boolean) {
        // Makes repeated clicks, and fechar after the tutorial has closed, do nothing.
        if (aberto !== this) return
        // Cleared at once, not after the fade, so a new tutorial can open during the fade-out.
        aberto = null
        if (marcarVisto) prefs(act).edit().putBoolean(chave, true).apply()
        camada.animate().alpha(0f).setDuration(200).withEndAction { raiz.removeView(camada) }.start()
        if (marcarVisto) aoTerminar?.invoke()
    }

    /** Sombra sobre a tela com um furo arredondado e contornado destacando o alvo. */
    private class Camada(ctx: Context) : FrameLayout(ctx) {
        private val densidade = ctx.resources.displayMetrics.density
        var furo: RectF? = null
        private val escuro = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(200, 15, 23, 32) }
        private val contorno = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3 * densidade
            color = ContextCompat.getColor(ctx, R.color.faixa)
        }
        private val caminho = Path()
        /**
         * Without this flag a FrameLayout skips onDraw and the overlay would not be drawn.
         */
        init { setWillNotDraw(false) }
        override fun onDraw(c: Canvas) {
            // EVEN_ODD: o retângulo arredondado do furo fica fora da sombra.
            caminho.reset()
            caminho.fillType = Path.FillType.EVEN_ODD
            caminho.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            furo?.let { caminho.addRoundRect(it, 14 * densidade, 14 * densidade, Path.Direction.CW) }
            c.drawPath(caminho, escuro)
            furo?.let { c.drawRoundRect(it, 14 * densidade, 14 * densidade, contorno) }
        }
    }

    companion object {
        private var aberto: Tutorial? = null
        private fun prefs(ctx: Context) = ctx.getSharedPreferences("tutorial", Context.MODE_PRIVATE)
        /**
         * Defaults to false, so any key never saved counts as not seen.
         */
        fun jaViu(ctx: Context, chave: String) = prefs(ctx).getBoolean(chave, false)

        fun mostrarSeNovo(act: Activity, chave: String, passos: List<Passo>, aoTerminar: (() -> Unit)? = null) {
            if (jaViu(act, chave)) return
            mostrar(act, chave, passos, aoTerminar)
        }

        fun mostrar(act: Activity, chave: String, passos: List<Passo>, aoTerminar: (() -> Unit)? = null) {
            // An instance left over from a finishing or destroyed activity would otherwise keep
            // blocking every later tutorial.
            aberto?.let { if (it.act.isFinishing || it.act.isDestroyed) aberto = null }
            if (aberto != null || act.isFinishing) return
            val cortina = (act as? ComCortina)?.cortinaDaTela()
            // If the screen's cortina is collapsed, it is opened and the whole call runs again
            // after 280 ms, going through every check once more.
            if (cortina != null && cortina.estaRecolhido) {
                cortina.abrir()
                act.window.decorView.postDelayed({ mostrar(act, chave, passos, aoTerminar) }, 280)
                return
            }
            // Steps whose target isn't shown are dropped, so "x de y" counts only what remains.
            // With nothing left, no tutorial opens and the key is not saved.
            val validos = passos.filter { it.alvo == null || it.alvo.isShown }
            if (validos.isEmpty()) return
            val tutorial = Tutorial(act, chave, validos, aoTerminar)
            aberto = tutorial
            tutorial.iniciar()
        }

        fun estaAberto() = aberto != null

        /** Fecha o tutorial aberto sem marcá-lo como visto nem chamar aoTerminar. */
        fun fechar() {
            // Goes through remover's guard, so this does nothing when no tutorial is open.
            aberto?.remover(marcarVisto = false)
        }
    }
}
