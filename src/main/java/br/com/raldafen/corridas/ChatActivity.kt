/*
 * Shows one ride's conversation as bubbles and, while the screen is started, asks the server every
 * 4 seconds for messages newer than ultimoId. abertaId tells others which ride's chat is on screen
 * during that started period. Messages from polling and from sending both go through adicionar,
 * which drops repeated ids, so the same message never becomes two bubbles. A reply that is not ok,
 * or one with the closed flag, calls fechar, which ends polling and hides the input box.
 */
package br.com.raldafen.corridas

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import br.com.raldafen.corridas.databinding.ActivityChatBinding
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Conversa entre passageiro e motorista de uma corrida (atualizada a cada poucos segundos). */
class ChatActivity : BaseActivity() {
    companion object {
        private const val EXTRA_ID = "corrida_id"
        private const val EXTRA_NOME = "nome"

        /** Corrida cuja conversa está aberta na tela (0 = nenhuma): evita avisar mensagem já vista. */
        var abertaId = 0
            /**
             * Only this activity changes it; other code can only read it.
             */
            private set

        fun abrir(ctx: Context, corridaId: Int, nome: String?) =
            Intent(ctx, ChatActivity::class.java).putExtra(EXTRA_ID, corridaId).putExtra(EXTRA_NOME, nome)
    }

    private lateinit var b: ActivityChatBinding
    private var corridaId = 0
    /** Maior id já recebido da lista (o `desde` da próxima busca). */
    private var ultimoId = 0
    /**
     * Ids already drawn. A message sent from here is added at once and skipped when the next poll
     * brings it back.
     */
    private val vistas = HashSet<Int>()
    /**
     * Ends the polling loop and is never reset, so a closed conversation stays closed for this
     * screen.
     */
    private var fechado = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityChatBinding.inflate(layoutInflater)
        setContentView(b.root)
        // Becomes 0 when the extra is missing.
        corridaId = intent.getIntExtra(EXTRA_ID, 0)
        configurarBarra(b.barra, intent.getStringExtra(EXTRA_NOME)?.let { "Conversa com $it" } ?: "Conversa", true)
        b.btnEnviar.setOnClickListener { enviar() }
        // Busca as novas a cada 4 s enquanto a tela está visível; conversa fechada não muda mais.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Set on each start. The finally block clears it at stop only if it still holds
                // this ride, so a value set by another chat screen is kept.
                abertaId = corridaId
                try {
                    // join waits for each load before the delay, so polls never overlap. Once
                    // closed, awaitCancellation keeps the block suspended until stop, and then the
                    // finally block runs.
                    while (!fechado) { executar { carregar() }.join(); delay(4_000) }
                    awaitCancellation()
                } finally {
                    if (abertaId == corridaId) abertaId = 0
                }
            }
        }
    }

    private suspend fun carregar() {
        val r = api("chat_listar", JSONObject().put("id", corridaId).put("desde", ultimoId))
        // A reply that is not ok closes the conversation with the server's message.
        if (!r.optBoolean("ok")) return fechar(r.optString("msg"))
        val msgs = r.optJSONArray("mensagens") ?: JSONArray()
        for (i in 0 until msgs.length()) {
            val m = msgs.getJSONObject(i)
            // maxOf keeps ultimoId from moving backwards if the list comes out of order.
            ultimoId = maxOf(ultimoId, m.optInt("id"))
            adicionar(m)
        }
        if (r.optBoolean("fechado")) fechar("Esta corrida terminou. A conversa está fechada.")
    }

    private fun fechar(msg: String) {
        fechado = true
        mensagem(b.txtFechado, msg)
        mostrar(b.boxEnviar, false)
    }

    /** Mostra a mensagem em balão (as minhas à direita); uma mensagem já mostrada é ignorada. */
    private fun adicionar(m: JSONObject) {
        // HashSet.add returns false for an id already seen, so a repeat adds no bubble.
        if (!vistas.add(m.optInt("id"))) return
        val minha = m.optBoolean("minha")
        val t = TextView(this).apply {
            // "yyyy-MM-dd HH:mm:ss" → "HH:mm"
            text = "${m.optString("texto")}\n${m.optString("criada_em").drop(11).take(5)}"
            setTextColor(cor(if (minha) R.color.seg_texto else R.color.papel))
            background = GradientDrawable().apply {
                cornerRadius = dp(14).toFloat()
                setColor(cor(if (minha) R.color.faixa else R.color.asfalto_2))
            }
            setPadding(dp(12), dp(8), dp(12), dp(8))
        }
        b.lista.addView(t, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = if (minha) Gravity.END else Gravity.START
            topMargin = dp(6)
        })
        // Posted so that the scroll runs after the new bubble is laid out and reaches the real
        // bottom.
        b.rolagem.post { b.rolagem.fullScroll(View.FOCUS_DOWN) }
    }

    private fun enviar() {
        val texto = b.edtMensagem.txt()
        // Empty text sends nothing and leaves the button enabled.
        if (texto.isEmpty()) return
        b.btnEnviar.isEnabled = false
        executar {
            try {
                val r = api("chat_enviar", JSONObject().put("id", corridaId).put("texto", texto))
                // On failure the typed text stays in the field for another try; the finally block
                // re-enables the button in every case.
                if (!r.optBoolean("ok")) { toast(r.optString("msg")); return@executar }
                b.edtMensagem.setText("")
                // O ultimoId não avança aqui, para a próxima busca ainda trazer as da outra pessoa.
                r.optJSONObject("mensagem")?.let { adicionar(it) }
            } finally {
                b.btnEnviar.isEnabled = true
            }
        }
    }
}
