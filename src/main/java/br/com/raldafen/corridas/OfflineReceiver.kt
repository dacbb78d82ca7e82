package br.com.raldafen.corridas

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

// Recebe o tap no botão "OFFLINE" da notificação. goAsync() mantém o processo
// vivo tempo suficiente pra mandar o mot_offline — se falhar (sem rede,
// timeout, servidor fora), apaga a sessão local MESMO ASSIM.
class OfflineReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A timeout throws TimeoutCancellationException, which is an Exception, so it
                // reaches the catch and the local session is cleared there too.
                val j = withTimeout(8000) { Api.chamar("mot_offline") }
                if (j.optBoolean("ok")) {
                    MotoristaService.parar(ctx)
                    // Only the sound is switched to the main thread.
                    withContext(Dispatchers.Main) { Sons.offline(ctx) }
                } else {
                    // Servidor respondeu, mas recusou: mantém a sessão e
                    // mostra a mensagem do servidor.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(ctx, j.optString("msg"), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                // Sem confirmação do servidor — apaga a sessão local mesmo
                // assim.
                MotoristaService.parar(ctx)
            } finally {
                // This runs on every path, so the pending broadcast result always gets closed.
                pending.finish()
            }
        }
    }
}
