package br.com.raldafen.corridas

/** Ação do aviso: volta da ausência. */
internal class AvisoVoltarAusencia(private val activity: PassageiroActivity) : () -> Unit {
    /**
     * Invoked as the notice's action; it only forwards to the activity.
     */
    override fun invoke() {
        activity.voltarDaAusencia()
    }
}
