/*
 * Runs the voice-call screen on top of the shared Chamada state. Incoming intents say whether to
 * place or receive a call, and the buttons (answer, refuse, hang up, mute, speaker) mostly call
 * Chamada and server endpoints. While started, the screen installs aoMudar as Chamada's change
 * callback so every state change redraws it, and a 2-second poll asks the server whether a call
 * that is ringing or calling has ended. Placing and answering both need the microphone first, and
 * the pending action waits in comMicrofone. When the state returns to NADA, the screen shows the
 * end reason and closes after 1.5 seconds unless another call has become active.
 */
package br.com.raldafen.corridas

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import br.com.raldafen.corridas.Chamada.Estado
import br.com.raldafen.corridas.databinding.ActivityLigacaoBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Tela da ligação de voz: liga para a outra pessoa da corrida, atende ou recusa uma ligação
 * recebida e mostra a ligação em andamento (mudo, viva-voz, desligar). O estado fica em [Chamada].
 */
class LigacaoActivity : BaseActivity() {
    companion object {
        private const val EXTRA_ACAO = "acao"
        private const val EXTRA_LIG = "lig"
        private const val EXTRA_CORRIDA = "corrida_id"
        private const val EXTRA_NOME = "nome"

        /** Última ligação recebida já aberta (para não abrir a mesma de novo a cada atualização). */
        var ultimaRecebida = 0

        /** Volta para a ligação em andamento. */
        fun voltar(ctx: Context) = Intent(ctx, LigacaoActivity::class.java)

        fun receber(ctx: Context, ligId: Int, corridaId: Int, de: String) = voltar(ctx)
            .putExtra(EXTRA_ACAO, "receber").putExtra(EXTRA_LIG, ligId)
            .putExtra(EXTRA_CORRIDA, corridaId).putExtra(EXTRA_NOME, de)

        fun ligar(ctx: Context, corridaId: Int, nome: String?) = voltar(ctx)
            .putExtra(EXTRA_ACAO, "ligar").putExtra(EXTRA_CORRIDA, corridaId).putExtra(EXTRA_NOME, nome)
    }

    private lateinit var b: ActivityLigacaoBinding
    /**
     * Kept as a single instance so that onStop can compare it by identity and detach only its own
     * callback.
     */
    private val aoMudar: () -> Unit = { mostrarEstado() }

    /** O que fazer quando o microfone for permitido. */
    private var comMicrofone: (() -> Unit)? = null
    private val pedirMicrofone = registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) comMicrofone?.invoke() else Chamada.encerrar("Permita o microfone para falar pelo app.")
        comMicrofone = null
    }

    /** Conta a duração enquanto a ligação está em andamento. */
    private val relogio = Runnable { mostrarEstado() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityLigacaoBinding.inflate(layoutInflater)
        setContentView(b.root)
        // Answering waits for microphone permission before anything is sent to the server.
        b.btnAtender.setOnClickListener { microfone { atender() } }
        b.btnRecusar.setOnClickListener { recusar() }
        b.btnDesligar.setOnClickListener { Chamada.encerrar("Ligação encerrada.") }
        b.btnMudo.setOnClickListener { Chamada.alternarMudo() }
        b.btnVivaVoz.setOnClickListener { Chamada.alternarVivaVoz() }
        // Only on first creation, so recreating the screen does not place or receive the call
        // again; later intents arrive through onNewIntent.
        if (savedInstanceState == null) tratar(intent)
        // Enquanto chama ou toca, confere se o outro lado desistiu ou recusou.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Waits first and then checks, and join keeps checks from overlapping.
                while (true) { delay(2_000); executar { conferir() }.join() }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes intent return this newest request rather than the one that created the
        // screen.
        setIntent(intent)
        tratar(intent)
    }

    override fun onStart() {
        super.onStart()
        Chamada.aoMudar = aoMudar
        mostrarEstado()
    }

    override fun onStop() {
        super.onStop()
        // Cleared only if it is still this screen's callback, so one installed by another instance
        // is kept.
        if (Chamada.aoMudar == aoMudar) Chamada.aoMudar = null
        b.root.removeCallbacks(relogio)
    }

    private fun tratar(i: Intent) {
        // Com uma ligação ativa, a tela só mostra a que está em andamento.
        if (Chamada.ativa) return
        val corrida = i.getIntExtra(EXTRA_CORRIDA, 0)
        // A missing or blank name becomes "Contato".
        val nome = i.getStringExtra(EXTRA_NOME)?.ifBlank { null } ?: "Contato"
        when (i.getStringExtra(EXTRA_ACAO)) {
            "receber" -> Chamada.preparar(this, i.getIntExtra(EXTRA_LIG, 0), corrida, nome, true)
            "ligar" -> {
                // Prepared with id 0 before the server creates the call, and conferir skips id 0.
                // ligar prepares again with the real id once the server replies.
                Chamada.preparar(this, 0, corrida, nome, false)
                microfone { ligar(corrida, nome) }
            }
        }
    }

    private fun microfone(acao: () -> Unit) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) acao()
        else { comMicrofone = acao; pedirMicrofone.launch(Manifest.permission.RECORD_AUDIO) }
    }

    private fun ligar(corrida: Int, nome: String) = executar {
        try {
            val r = api("lig_iniciar", JSONObject().put("corrida_id", corrida))
            val lig = r.optJSONObject("lig")
            // A reply that is not ok, or one with no call object, ends the call with the server's
            // message or a fallback.
            if (!r.optBoolean("ok") || lig == null) return@executar Chamada.encerrar(r.optString("msg").ifBlank { "Não foi possível ligar." })
            // Desligou enquanto esperava o servidor: a ligação criada é encerrada também.
            if (Chamada.estado != Estado.CHAMANDO) { api("lig_encerrar", JSONObject().put("lig", lig.optInt("id"))); return@executar }
            Chamada.preparar(this, lig.optInt("id"), corrida, nome, false)
            Chamada.entrar(lig.optString("app_id"), lig.optString("canal"), lig.texto("token"), lig.optInt("uid"), false)
        } catch (e: Exception) {
            // Ends the call only if it is still calling, so an earlier hang-up reason is not
            // overwritten; the rethrow lets the failure still reach executar.
            if (Chamada.estado == Estado.CHAMANDO) Chamada.encerrar("Não foi possível ligar.")
            throw e
        }
    }

    private fun atender() {
        // The id is read before atendida changes Chamada, and that value is what goes to
        // lig_atender.
        val id = Chamada.ligId
        Chamada.atendida()
        executar {
            try {
                val r = api("lig_atender", JSONObject().put("lig", id))
                if (!r.optBoolean("ok")) return@executar Chamada.encerrar(r.optString("msg").ifBlank { "A ligação já terminou." })
                Chamada.entrar(r.optString("app_id"), r.optString("canal"), r.texto("token"), r.optInt("uid"), true)
            } catch (e: Exception) {
                if (Chamada.estado == Estado.CONECTANDO) Chamada.encerrar("Não foi possível atender.")
                throw e
            }
        }
    }

    private fun recusar() {
        val id = Chamada.ligId
        executar {
            // The finally block ends the call locally even when the server call throws.
            try { api("lig_recusar", JSONObject().put("lig", id)) } finally { Chamada.encerrar("Ligação recusada.") }
        }
    }

    /** Chamando ou tocando: se o servidor diz que a ligação acabou, encerra aqui também. */
    private suspend fun conferir() {
        val e = Chamada.estado
        // Polls only while calling or ringing, and only once the server id is known.
        if ((e != Estado.CHAMANDO && e != Estado.RECEBENDO) || Chamada.ligId == 0) return
        val r = api("lig_estado", JSONObject().put("lig", Chamada.ligId))
        // Checks the state again after the suspending call, so a change made meanwhile, such as
        // answering, is not overridden.
        if (r.optString("status") == "encerrada" && Chamada.estado == e)
            Chamada.encerrar(if (e == Estado.CHAMANDO) "Não atendeu." else "A ligação terminou.")
    }

    private fun mostrarEstado() {
        val e = Chamada.estado
        b.txtNome.text = Chamada.comQuem
        b.txtInicial.text = Chamada.comQuem.take(1).uppercase()
        b.txtEstado.text = when (e) {
            Estado.NADA -> Chamada.motivoFim ?: "Ligação encerrada."
            Estado.CHAMANDO -> "Chamando…"
            Estado.RECEBENDO -> "Ligando para você…"
            Estado.CONECTANDO -> "Conectando…"
            Estado.EM_LIGACAO -> {
                // coerceAtLeast(0) keeps a clock that reads earlier than inicioMs from showing
                // negative time; 125 s shows as "02:05".
                val s = ((System.currentTimeMillis() - Chamada.inicioMs) / 1000).coerceAtLeast(0)
                "Em ligação · %02d:%02d".format(s / 60, s % 60)
            }
        }
        mostrar(b.boxRecebendo, e == Estado.RECEBENDO)
        mostrar(b.boxControles, e != Estado.RECEBENDO && e != Estado.NADA)
        b.btnMudo.text = if (Chamada.mudo) "🔇 Sem som" else "🎤 Mudo"
        b.btnVivaVoz.text = if (Chamada.vivaVoz) "🔊 Viva-voz ligado" else "🔈 Viva-voz"
        // Removed before posting, so at most one tick is pending at a time.
        if (e == Estado.EM_LIGACAO) { b.root.removeCallbacks(relogio); b.root.postDelayed(relogio, 1_000) }
        if (e == Estado.NADA) {
            ChamadaService.avisarRecebendo(this, null)
            // After 1.5 s the screen finishes, unless a new call became active in the meantime.
            b.root.postDelayed({ if (!Chamada.ativa) finish() }, 1_500)
        }
    }
}
