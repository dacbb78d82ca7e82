package br.com.raldafen.corridas

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Validacao de localizacao. A confirmacao final vai pro servidor via
 * Api.chamar("geo", ...), que devolve o motivo da recusa.
 */
object Geo {

    /**
     * Built on first use and then reused. Using applicationContext keeps the cached fence from
     * holding on to an Activity.
     */
    private var cerca: GeoCerca? = null
    fun cerca(ctx: Context): GeoCerca =
        cerca ?: GeoCerca(ctx.applicationContext).also { cerca = it }

    /** A regra de bloquear fora de Osasco so vale se a sessao tiver apenasOsasco. Senao passa. */
    fun permitido(ctx: Context, lat: Double, lng: Double): Boolean =
        !Api.sessao.apenasOsasco || cerca(ctx).contem(lat, lng)

    fun temPermissao(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** Localizacao fresca do GPS. Devolve null se sem permissao, sem sinal ou passou do prazo. */
    @SuppressLint("MissingPermission")
    suspend fun localizacaoAtual(ctx: Context): Location? {
        if (!temPermissao(ctx)) return null
        return try {
            // After 25 s the timeout throws, the catch below turns that into null, and the caller
            // shows its GPS message.
            withTimeout(25_000) {
                val client = LocationServices.getFusedLocationProviderClient(ctx)
                // The task can finish with a null location when there is no fix, so await also
                // yields null here.
                client.getCurrentLocation(
                    Priority.PRIORITY_HIGH_ACCURACY,
                    CancellationTokenSource().token,
                ).await()
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Detecta GPS falso / mock location. */
    fun ehFalsa(l: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) l.isMock else @Suppress("DEPRECATION") l.isFromMockProvider

    /** Payload de localizacao enviado pra Api. */
    fun dadosLocal(l: Location): JSONObject = JSONObject()
        .put("lat", l.latitude)
        .put("lng", l.longitude)
        .put("precisao", l.accuracy.toDouble())
        .put("timestamp", System.currentTimeMillis())
        .put("mock", ehFalsa(l))

    /**
     * Fluxo completo: pega GPS, confirma com o servidor, recebe a recusa (se houver).
     * Devolve a mensagem de bloqueio ou null se a localizacao foi aceita.
     */
    suspend fun confirmar(ctx: Context): String? {
        // Permission is checked first so the user gets this specific message instead of the
        // generic GPS failure that localizacaoAtual's null would cause.
        if (!temPermissao(ctx)) return "Permita o acesso à localização para usar o app."

        val l = localizacaoAtual(ctx)
            ?: return "Não foi possível obter o GPS. Ative a localização do celular e tente de novo."

        // Checagem rapida no celular antes de consultar o servidor.
        if (ehFalsa(l)) return mensagem("localizacao_falsa")
        // Runs after the mock check, so a simulated position is reported as fake rather than as
        // outside the city.
        if (!permitido(ctx, l.latitude, l.longitude)) return mensagem("fora_de_osasco")

        val r = Api.chamar("geo", dadosLocal(l))
        // optBoolean gives false when "ok" is missing, so a reply without it counts as a refusal.
        if (r.optBoolean("ok")) return null
        // optString gives an empty string when "motivo" is missing, which falls to the generic
        // message.
        return mensagem(r.optString("motivo"))
    }

    /**
     * Any unknown reason code, including an empty one, gets the generic text.
     */
    fun mensagem(motivo: String): String = when (motivo) {
        "localizacao_falsa" -> "Detectamos localização simulada. Desative apps de GPS falso e tente de novo."
        "fora_de_osasco" -> "O app só funciona dentro do município de Osasco."
        "localizacao_antiga" -> "A localização está desatualizada. Confira a data e a hora do celular."
        "precisao_baixa" -> "Sinal de GPS fraco. Vá para um local aberto e tente de novo."
        else -> "Não foi possível confirmar sua localização."
    }
}
