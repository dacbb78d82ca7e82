package br.com.raldafen.corridas

/** Tela que expõe a sua Cortina. */
interface ComCortina {
    /**
     * May return null, so callers must handle screens without a curtain.
     */
    fun cortinaDaTela(): Cortina?
}
