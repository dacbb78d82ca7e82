package br.com.raldafen.corridas

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Ao fim do destaque, devolve o botão de pedir à escala e opacidade normais. */
class DestacarPedirAnimacaoListener(private val activity: PassageiroActivity) : AnimatorListenerAdapter() {
    /**
     * Android also calls this on cancel, so a cancelled highlight still restores the button.
     */
    override fun onAnimationEnd(animation: Animator) {
        activity.b.btnPedir.scaleX = 1f
        activity.b.btnPedir.scaleY = 1f
        activity.b.btnPedir.alpha = 1f
    }
}
