package br.com.raldafen.corridas

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

// Scroll controlado: limita a altura do painel a 60% da altura da tela.
class PainelScroll @JvmOverloads constructor(
    ctx: Context, attrs: AttributeSet? = null
) : NestedScrollView(ctx, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val altMax = (resources.displayMetrics.heightPixels * 0.6).toInt()
        // The parent's height spec is discarded. AT_MOST lets shorter content shrink, so a 2000 px
        // screen caps at 1200 px.
        super.onMeasure(widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(altMax, View.MeasureSpec.AT_MOST))
    }
}
