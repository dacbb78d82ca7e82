/*
 * Keeps one voice call at a time as global state and drives its audio through the Agora engine.
 * preparar must run first, because it stores the application context that entrar and the service
 * calls read; it also resets the per-call fields and picks CHAMANDO or RECEBENDO. entrar creates
 * the engine lazily, joins the channel and starts ChamadaService. Agora callbacks then move the
 * call to EM_LIGACAO or end it. encerrar returns everything to NADA: it tells the server off the
 * main thread, tears down the engine and stops the service, and screens learn of each change
 * through aoMudar.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Estado único da chamada de voz em andamento, com áudio pelo Agora. É um objeto global,
 * independente das telas.
 */
object Chamada {
    /**
     * preparar sets CHAMANDO or RECEBENDO, atendida or entrar move to CONECTANDO, the remote join
     * moves to EM_LIGACAO, and encerrar returns any state to NADA.
     */
    enum class Estado { NADA, CHAMANDO, RECEBENDO, CONECTANDO, EM_LIGACAO }

    private lateinit var app: Context
    /**
     * Null whenever no session exists; entrar creates it only when missing, and encerrar sets it
     * back to null.
     */
    private var engine: RtcEngine? = null

    var estado: Estado = Estado.NADA
        private set
    var ligId = 0
        private set
    var corridaId = 0
        private set
    /** Nome de quem está do outro lado da ligação. */
    var comQuem: String = ""
        private set
    /**
     * Zero means the other side has not joined yet; the first onUserJoined sets it.
     */
    var inicioMs: Long = 0
        private set
    var mudo = false
        private set
    var vivaVoz = false
        private set
    var motivoFim: String? = null
        private set

    val ativa: Boolean get() = estado != Estado.NADA

    /** Avisado quando o estado da ligação muda. */
    var aoMudar: (() -> Unit)? = null
    private val principal = Handler(Looper.getMainLooper())

    /**
     * Posting to the main looper runs the listener on the UI thread even when avisar is called
     * from another thread.
     */
    private fun avisar() = principal.post { aoMudar?.invoke() }

    fun preparar(ctx: Context, id: Int, corrida: Int, nome: String, recebendo: Boolean) {
        app = ctx.applicationContext
        ligId = id; corridaId = corrida; comQuem = nome
        inicioMs = 0; mudo = false; vivaVoz = false; motivoFim = null
        estado = if (recebendo) Estado.RECEBENDO else Estado.CHAMANDO
        avisar()
    }

    /**
     * Entra no canal. Token em branco é tratado como null. [jaAtendida]=true pula o "chamando" e
     * passa a "conectando", a não ser que a ligação já esteja em andamento.
     */
    fun entrar(appId: String, canal: String, token: String?, uid: Int, jaAtendida: Boolean): Boolean {
        // Any throw, including reading app before preparar ever ran, ends the call and returns
        // false.
        return try {
            if (engine == null) {
                val cfg = RtcEngineConfig().apply {
                    mContext = app
                    mAppId = appId
                    mEventHandler = eventos
                }
                engine = RtcEngine.create(cfg)
            }
            // If no engine exists at this point, the call returns false and leaves estado
            // unchanged.
            val e = engine ?: return false
            e.enableAudio()
            e.setDefaultAudioRoutetoSpeakerphone(false) // começa no fone/auricular (discreto)
            val opts = ChannelMediaOptions().apply {
                clientRoleType = Constants.CLIENT_ROLE_BROADCASTER
                channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION // chamada de voz 1:1
                publishMicrophoneTrack = true
                autoSubscribeAudio = true
            }
            // A blank token such as "" or "  " becomes null before it is passed to joinChannel.
            val join = e.joinChannel(token?.ifBlank { null }, canal, uid, opts)
            // A negative result is an engine error code; it is shown in the end reason, for
            // example "erro -2".
            if (join < 0) {
                encerrar("Não foi possível iniciar o áudio (erro $join).")
                return false
            }
            // onUserJoined may already have set EM_LIGACAO before this line runs, so that state is
            // never lowered back to CONECTANDO.
            if (jaAtendida && estado != Estado.EM_LIGACAO) estado = Estado.CONECTANDO
            avisar()
            // The foreground service starts only after joinChannel succeeds.
            ChamadaService.iniciar(app)
            true
        } catch (e: Throwable) {
            encerrar("Não foi possível iniciar o áudio.")
            false
        }
    }

    /** Marca localmente que a ligação recebida foi atendida. */
    fun atendida() {
        // Only a call that is still ringing moves on; every other state ignores this call.
        if (estado == Estado.RECEBENDO) { estado = Estado.CONECTANDO; avisar() }
    }

    fun alternarMudo() {
        // The flag flips even when there is no engine, and preparar clears it for the next call.
        mudo = !mudo
        engine?.muteLocalAudioStream(mudo)
        avisar()
    }

    fun alternarVivaVoz() {
        vivaVoz = !vivaVoz
        engine?.setEnableSpeakerphone(vivaVoz)
        avisar()
    }

    /** Encerra tudo (idempotente). [motivo] fica guardado em [motivoFim]. */
    fun encerrar(motivo: String) {
        // Returns early only when both the state and the engine are already cleared; NADA with a
        // leftover engine still gets torn down.
        if (estado == Estado.NADA && engine == null) return
        motivoFim = motivo
        // estado is set before the teardown, so callbacks posted afterwards see NADA and do
        // nothing.
        estado = Estado.NADA
        if (ligId > 0) {
            // The id is copied into a local value, so the background request uses this call's id
            // even if preparar changes ligId later; errors from the request are ignored.
            val id = ligId
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    Api.chamar("lig_encerrar", JSONObject().put("lig", id))
                } catch (_: Throwable) {}
            }
        }
        // Each teardown step is guarded on its own, so a failure in one step does not skip the
        // steps after it.
        try { engine?.leaveChannel() } catch (_: Throwable) {}
        engine = null
        try { RtcEngine.destroy() } catch (_: Throwable) {}
        // app is unset if encerrar runs before preparar ever stored a context.
        if (::app.isInitialized) ChamadaService.parar(app)
        // Unlike avisar, this call invokes the listener directly, on the caller's thread.
        aoMudar?.invoke()
    }

    /**
     * Every callback posts its work to the main handler, so estado is read and written on the main
     * thread.
     */
    private val eventos = object : IRtcEngineEventHandler() {
        override fun onUserJoined(uid: Int, elapsed: Int) {
            principal.post {
                if (estado == Estado.NADA) return@post
                estado = Estado.EM_LIGACAO
                // A remote rejoin keeps the first start time.
                if (inicioMs == 0L) inicioMs = System.currentTimeMillis()
                aoMudar?.invoke()
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            // A outra pessoa desligou o canal → encerra do nosso lado também.
            principal.post { if (estado == Estado.EM_LIGACAO) encerrar("A ligação terminou.") }
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Only the FAILED connection state ends the call; all other connection states are
            // ignored.
            if (state == Constants.CONNECTION_STATE_FAILED) {
                principal.post { if (estado != Estado.NADA) encerrar("Não foi possível completar a ligação. Tente de novo ou use a conversa.") }
            }
        }
    }
}
