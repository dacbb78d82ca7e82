/*
 * Runs the foreground service that keeps an active call alive and posts the incoming-call alert.
 * Chamada.entrar starts it through iniciar, and Chamada.encerrar stops it through parar.
 * onStartCommand builds the ongoing notification from Chamada.comQuem, promotes the service with
 * the microphone type and removes the incoming alert. avisarRecebendo posts that incoming alert
 * under a separate id and channel. Both paths call canais before building a notification, so each
 * channel exists before it is used.
 */
package br.com.raldafen.corridas

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject

/**
 * Serviço em primeiro plano da chamada ativa: mantém o microfone com o app em segundo plano e
 * mostra a notificação da ligação em andamento.
 *
 * Notificações: dois canais; o de ligação em andamento não toca nem vibra.
 */
class ChamadaService : Service() {

    /**
     * Runs on every start request and rebuilds the notification each time, so the name shown
     * follows the current Chamada.comQuem.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        canais(this)
        // Request code 20 keeps this intent apart from the incoming-call codes, which start at 30.
        val voltar = PendingIntent.getActivity(
            this, 20,
            LigacaoActivity.voltar(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val n = NotificationCompat.Builder(this, CANAL_EM_LIGACAO)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setLargeIcon(IconeNotificacao.grande(this))
            .setColor(ContextCompat.getColor(this, R.color.faixa))
            .setContentTitle("📞 Ligação com ${Chamada.comQuem.ifBlank { "contato" }}")
            .setContentText("Toque para voltar à ligação")
            .setOngoing(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(voltar)
            .build()
        try {
            // From Android R (API 30) the microphone service type is declared; older versions pass
            // 0.
            ServiceCompat.startForeground(
                this, ID_EM_LIGACAO, n,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0,
            )
        } catch (_: Exception) {
            // Se o primeiro plano for recusado, o serviço para.
            stopSelf()
        }
        // Com a ligação em andamento, o aviso de ligação recebida sai.
        NotificationManagerCompat.from(this).cancel(ID_RECEBENDO)
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Removes the ongoing notification together with the foreground state.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * The separate ids let cancel(ID_RECEBENDO) remove only the incoming alert while the
         * ongoing-call notification stays.
         */
        private const val ID_EM_LIGACAO = 2001
        private const val ID_RECEBENDO = 2002
        private const val CANAL_EM_LIGACAO = "em_ligacao"
        private const val CANAL_RECEBENDO = "ligacao_recebida"

        /** Sobe o serviço em primeiro plano; falhas são ignoradas. */
        fun iniciar(ctx: Context) {
            try {
                // On Android O and later this requires onStartCommand to call startForeground soon
                // after; any Exception thrown here is swallowed.
                ContextCompat.startForegroundService(ctx, Intent(ctx, ChamadaService::class.java))
            } catch (_: Exception) {
            }
        }

        fun parar(ctx: Context) {
            // Stopping the service triggers onDestroy, which removes the notification.
            ctx.stopService(Intent(ctx, ChamadaService::class.java))
        }

        /** Idempotente. O canal "em ligação" tem importância baixa, sem som. */
        fun canais(ctx: Context) {
            val mgr = ctx.getSystemService(NotificationManager::class.java)
            mgr.createNotificationChannel(
                NotificationChannel(CANAL_EM_LIGACAO, "Ligação em andamento", NotificationManager.IMPORTANCE_LOW)
            )
            mgr.createNotificationChannel(
                NotificationChannel(CANAL_RECEBENDO, "Ligações recebidas", NotificationManager.IMPORTANCE_HIGH).apply {
                    description = "Toca quando o motorista ou o passageiro liga pelo app"
                    setSound(
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    enableVibration(true)
                    // Starts at once, then vibrates three times for 800 ms with 600 ms pauses
                    // between them.
                    vibrationPattern = longArrayOf(0, 800, 600, 800, 600, 800)
                },
            )
        }

        /**
         * Mostra a notificação de tela cheia da ligação recebida. [lig]=null remove o aviso.
         */
        fun avisarRecebendo(ctx: Context, lig: JSONObject?) {
            val mgr = NotificationManagerCompat.from(ctx)
            if (lig == null) {
                // A null lig only removes the alert; the ongoing-call notification is left alone.
                mgr.cancel(ID_RECEBENDO)
                return
            }
            if (Chamada.ativa) return // com uma ligação ativa, não avisa outra
            canais(ctx)
            // Missing fields fall back to 0 for the id and to "Contato" for the name.
            val id = lig.optInt("id")
            val de = lig.optString("de").ifBlank { "Contato" }
            // The code varies with the call id, for example id 1234 gives 30 + 234 = 264, so
            // alerts for different calls get separate PendingIntents.
            val atender = PendingIntent.getActivity(
                ctx, 30 + (id % 1000),
                LigacaoActivity.receber(ctx, id, lig.optInt("corrida_id"), de)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            val n = NotificationCompat.Builder(ctx, CANAL_RECEBENDO)
                .setSmallIcon(R.drawable.ic_notificacao)
                .setLargeIcon(IconeNotificacao.grande(ctx))
                .setColor(ContextCompat.getColor(ctx, R.color.faixa))
                .setContentTitle("📞 $de está ligando")
                .setContentText("Ligação pelo VaiOZ. Toque para atender.")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setFullScreenIntent(atender, true)
                .setContentIntent(atender)
                .setAutoCancel(true)
                .setOngoing(true)
                .setTimeoutAfter(45_000)
                .setOnlyAlertOnce(true)
                .build()
            n.flags = n.flags or Notification.FLAG_INSISTENT // repete o toque até atender ou expirar
            // If notifications are not allowed, the alert is silently skipped.
            try {
                mgr.notify(ID_RECEBENDO, n)
            } catch (_: SecurityException) {
                // Permissão de notificações recusada.
            }
        }
    }
}
