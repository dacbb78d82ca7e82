package br.com.raldafen.corridas

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Painel recolhível: tocar ou arrastar a alça recolhe o painel até deixar só a alça à mostra,
 * ou abre-o de novo.
 */
class Cortina(private val painel: View, private val alca: View) {

    private var recolhido = false
    val estaRecolhido get() = recolhido

    // Quantos px ficam à mostra quando recolhido: até o fim da alça, ou 30dp se ela ainda não tem altura.
    private val visivel
        get() = if (alca.height > 0) alca.bottom else painel.context.dp(30)
    /**
     * Largest downward shift. For example, a 400 px panel with the handle ending at 60 px gives
     * 340; it never goes below 0.
     */
    private fun maximo() = (painel.height - visivel).coerceAtLeast(0).toFloat()
    // Distância de arrasto que decide recolher ou abrir.
    private val limiar = painel.context.dp(50)

    init {
        // Se o painel muda de altura enquanto recolhido, reposiciona-o no novo máximo.
        painel.addOnLayoutChangeListener { _, _, t, _, b, _, t0, _, b0 ->
            if (recolhido && b - t != b0 - t0) {
                painel.animate().cancel()
                painel.translationY = maximo()
            }
        }
        var baseY = 0f
        var base = 0f
        var arrastou = false
        alca.setOnClickListener { definir(!recolhido) }
        alca.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Impede que o pai intercepte o arrasto.
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    painel.animate().cancel()
                    baseY = e.rawY
                    // The drag starts from the panel's current resting position, so dy is measured
                    // from there.
                    base = if (recolhido) maximo() else 0f
                    arrastou = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dy = e.rawY - baseY
                    // Movement up to 4 dp still counts as a tap, which goes through performClick
                    // and toggles the panel.
                    if (abs(dy) > v.context.dp(4)) arrastou = true
                    painel.translationY = (base + dy).coerceIn(0f, maximo())
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    val dy = e.rawY - baseY
                    if (!arrastou) v.performClick()
                    else when {
                        dy > limiar -> definir(true)
                        dy < -limiar -> definir(false)
                        else -> definir(recolhido)
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    fun definir(r: Boolean) {
        recolhido = r
        painel.animate()
            .translationY(if (r) maximo() else 0f)
            .setDuration(220L)
            .start()
    }

    fun abrir() = definir(false)

    /** Libera o pai para interceptar toques de novo e reassenta o painel. */
    fun soltar() {
        alca.parent?.requestDisallowInterceptTouchEvent(false)
        // Re-animates to the current state so a panel left mid-drag settles.
        definir(recolhido)
    }
}
