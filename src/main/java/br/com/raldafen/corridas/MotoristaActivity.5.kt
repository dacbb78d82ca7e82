package br.com.raldafen.corridas

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.overlay.Marker

class MotoristaActivity : BaseActivity(), ComCortina {

    internal lateinit var b: ActivityMotoristaBinding
    private lateinit var cortina: Cortina

    /** alerta "chegou ao destino" aberto no momento */
    private var dialogoDestino: AlertDialog? = null

    /** status online/offline */
    private var online = false

    internal var corridaAtual: JSONObject? = null
    internal var chaveCorrida: String? = null

    private lateinit var pedirNotificacao: ActivityResultLauncher<String>

    private var chaveLista: String? = null

    /** rota pintada no mapa (ida até o passageiro ou a viagem) */
    internal var linhasRota: List<org.osmdroid.views.overlay.Polyline> = emptyList()
    internal var etaMarcador: org.osmdroid.views.overlay.Marker? = null
    /** assinatura da rota desenhada + quando/onde foi calculada (não recalcula toda hora) */
    internal var rotaChave: String? = null
    private var rotaEm = 0L
    private var rotaDe: GeoPoint? = null
    /** minha posição mais recente */
    internal var minhaPos: Location? = null

    /** navegação em tempo real (card de navegação) */
    internal var navegando = false
    internal var navSeg: Double? = null
    internal var navMetros = 0.0
    internal var navAlvo = ""

    private fun avisarChegadaDestino(c: JSONObject) {
        val entrega = c.optString("servico") == "entregas"
        // som + vibração
        try {
            getSystemService(Vibrator::class.java)
                ?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 250, 150, 250), -1))
            val som = android.media.RingtoneManager
                .getRingtone(this, android.media.RingtoneManager
                    .getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION))
            som?.play()
        } catch (_: Exception) {}
        // The key carries the ride id, tying the message to this ride.
        Voz.falarUmaVez(this, "chegou:${c.optInt("id")}",
            "Chegamos ao destino.")

        // A previous arrival dialog is closed first, so only one stays on screen.
        dialogoDestino?.dismiss()
        cortina.definir(true)
        val dialogo = MaterialAlertDialogBuilder(this)
            .setTitle("🏁 Você chegou ao destino")
            .setMessage(
                if (entrega) "Entregue o pacote e tire as fotos para encerrar a entrega."
                else texto(c, "destino_end").orEmpty() +
                        "\nQuando o passageiro descer, encerre a corrida.")
            .setPositiveButton(if (entrega) "📷 Fotografar e encerrar" else "Encerrar corrida") { _, _ ->
                // só age se ainda for a mesma corrida, em andamento
                if (corridaAtual?.optInt("id") == c.optInt("id") &&
                    corridaAtual?.optString("status") == "em_andamento") {
                    b.btnAcao.performClick()
                }
            }
            .setNegativeButton("Agora não", null)
            .setCancelable(false)
            .show()
        flutuarSobreMapa(dialogo)
        dialogoDestino = dialogo
    }

    /** Tira o escurecimento do alerta e o encosta no TOPO do mapa; toques fora
     *  do alerta passam para a tela de trás. */
    private fun flutuarSobreMapa(d: androidx.appcompat.app.AlertDialog) {
        val w = d.window ?: return
        w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Touches outside the dialog reach the map and buttons behind it.
        w.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        val mapaLoc = IntArray(2)
        b.mapa.getLocationOnScreen(mapaLoc)
        val visivel = android.graphics.Rect()
        window.decorView.getWindowVisibleDisplayFrame(visivel)
        val p = w.attributes
        p.gravity = android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL
        // This is the map's top relative to the visible frame, clamped at 0, plus 8 dp. For
        // example, map top 300 px, frame top 72 px and density 2.75 give 228 + 22 = 250 px.
        p.y = maxOf(0, mapaLoc[1] - visivel.top) +
                (8 * resources.displayMetrics.density).toInt()
        w.attributes = p
    }

    /** Mostra/atualiza o card de navegação (tempo até o destino, ao vivo). */
    internal fun atualizarCardNav() {
        val seg = navSeg
        val ativo = navegando && corridaAtual != null && seg != null
        b.cardNav.mostrar(ativo)
        // seg is tested again so the compiler treats it as non-null below.
        if (!ativo || seg == null) return
        b.txtNavAlvo.text = navAlvo
        b.txtNavTempo.text = Rotas.tempoLongo(seg)
        b.txtNavDist.text = if (navMetros > 0) Rotas.distancia(navMetros) else ""
        val hora = java.text.SimpleDateFormat("HH:mm", java.util.Locale("pt", "BR"))
            .format(java.util.Date(System.currentTimeMillis() + (seg * 1000).toLong()))
        b.txtNavChegada.text = "Chegada às $hora"
    }

    private fun limparRotaMot() {
        linhasRota.forEach { b.mapa.overlays.remove(it) }
        linhasRota = emptyList()
        etaMarcador?.let { b.mapa.overlays.remove(it) }
        etaMarcador = null
        // Clearing the signature makes the next atualizarRotaMot recompute instead of skipping.
        rotaChave = null; rotaDe = null; rotaEm = 0L
        // With no current ride, atualizarCardNav hides the navigation card.
        corridaAtual = null
        navSeg = null
        atualizarCardNav()
        b.mapa.invalidate()
    }

    /** (Re)calcula a rota até o passageiro (aceita) ou até o destino
     *  final (demais status). Desenha no mapa + atualiza o card de navegação. */
    internal fun atualizarRotaMot(forcar: Boolean) {
        val c = corridaAtual ?: return
        val meu = minhaPos ?: return
        val ori = GeoPoint(meu.latitude, meu.longitude)
        val status = c.optString("status")
        val indoBuscar = status == "aceita"

        // paradas que faltam + o destino final por último
        val alvos: List<GeoPoint> = if (indoBuscar) {
            listOf(GeoPoint(num(c, "origem_lat") ?: 0.0, num(c, "origem_lng") ?: 0.0))
        } else paradasFaltando(c) +
                GeoPoint(num(c, "destino_lat") ?: 0.0, num(c, "destino_lng") ?: 0.0)

        // The ETA marker goes on the next target (the first pending stop), not on the final
        // destination.
        val dest = alvos.first()
        // The key is ride id, status, rota_versao and target count, e.g. "42:em_andamento:3:2".
        // Passing a stop shrinks the target list, so the key changes and the route is recomputed
        // at once.
        val chave = "${c.optInt("id")}:$status:${c.optInt("rota_versao")}:${alvos.size}"
        // With no previous origin, the distance counts as 1e9 m, so it always counts as moved.
        val moveu = (rotaDe?.distanceToAsDouble(ori) ?: 1e9) > 30
        // With an unchanged key, it recomputes only after moving more than 30 m and when more than
        // 8 s have passed since the last calculation; forcar skips both checks.
        if (!forcar && rotaChave == chave &&
            (!moveu || System.currentTimeMillis() - rotaEm <= 8_000)) return
        // The key is recorded before the request starts, so a newer call replaces it and the older
        // response is dropped by the check below.
        rotaChave = chave; rotaEm = System.currentTimeMillis(); rotaDe = ori

        lifecycleScope.launch {
            val r = Rotas.calcularRotaLeg(lifecycleScope, ori, alvos)
            // descarta a resposta se a rota pedida já mudou
            if (r != null && chave == rotaChave) {
                // desenha só o trecho até o primeiro alvo
                linhasRota.forEach { b.mapa.overlays.remove(it) }
                // subList's end is exclusive, so +1 keeps the point of the first target itself.
                val trecho = r.geometria.subList(0, r.idxDestino + 1)
                linhasRota = Rotas.desenharRota(b.mapa, trecho)
                etaMarcador?.let { b.mapa.overlays.remove(it) }
                etaMarcador = Marker(b.mapa).apply {
                    position = dest
                    title = Rotas.tempoLongo(r.seg)
                }.also { b.mapa.overlays.add(it) }
                navSeg = r.seg; navMetros = r.metros
                navAlvo = if (indoBuscar) "Buscar passageiro" else "Destino"
                atualizarCardNav()
                b.txtEta.text = (if (indoBuscar) "\u23F1 Chega em "
                    else "\u23F1 Destino em ") + Rotas.trecho(r.seg, r.metros)
                b.mapa.invalidate()
            }
        }
    }

    // ========== status online/offline ==========

    /** Interruptor da tela: ao ligar com a NOTIFICAÇÃO desligada no Android,
     *  pede a permissão ANTES. */
    private fun alternarOnline(quer: Boolean) {
        if (!quer) { mudarOnline(false); return }
        // POST_NOTIFICATIONS is a runtime permission only from API 33; older versions go straight
        // online.
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED) {
            pedirNotificacao.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        ficarOnline()
    }

    /** Fica online e pede a sobreposição a outros apps ou, se já permitida,
     *  a saída da economia de bateria. */
    private fun ficarOnline() {
        mudarOnline(true)
        // When the overlay dialog is shown, the battery prompt is skipped, so the two dialogs
        // never stack.
        if (!pedirSobreposicao()) sugerirBateria()
    }

    /** Sem a permissão "sobrepor a outros apps" o app não abre sozinho em
     *  segundo plano. Devolve true se mostrou o pedido. */
    private fun pedirSobreposicao(): Boolean {
        if (android.provider.Settings.canDrawOverlays(this)) return false
        com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            .setTitle("Abrir o app quando chegar corrida")
            .setMessage("Para o AppCorridas abrir sozinho com o boneco quando chegar uma corrida " +
                "(mesmo usando WhatsApp, mapa ou com a tela bloqueada), ative " +
                "\"Sobrepor a outros apps\" na tela que vai abrir.\n\n" +
                "Em celulares Xiaomi/Redmi/POCO, ative também em Permissões do app › " +
                "Outras permissões: \"Exibir janelas pop-up em segundo plano\" e " +
                "\"Mostrar na tela de bloqueio\".")
            .setPositiveButton("Permitir") { _, _ ->
                try {
                    startActivity(android.content.Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        android.net.Uri.parse("package:$packageName")))
                } catch (_: Exception) {}
            }
            .setNegativeButton("Agora não", null)
            .show()
        return true
    }

    /** Orienta a tirar o app da economia de bateria. Pergunta só UMA vez. */
    private fun sugerirBateria() {
        val prefs = getSharedPreferences("motorista", MODE_PRIVATE)
        val pm = getSystemService(android.os.PowerManager::class.java)
        if (prefs.getBoolean("perguntou_bateria", false) ||
            pm.isIgnoringBatteryOptimizations(packageName)) return
        // The flag is saved before the dialog shows, so it counts as asked even if the user
        // dismisses it.
        prefs.edit().putBoolean("perguntou_bateria", true).apply()
        com.google.android.material.dialog.MaterialAlertDialogBuilder(this)
            .setTitle("Receber corridas com a tela desligada")
            .setMessage("Para o celular não fechar o app em segundo plano, tire o " +
                "AppCorridas da economia de bateria: na lista que vai abrir, escolha " +
                "\"Todos os apps\", toque em AppCorridas e marque \"Não otimizar\".")
            .setPositiveButton("Abrir configurações") { _, _ ->
                try {
                    startActivity(android.content.Intent(
                        android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                } catch (_: Exception) {}
            }
            .setNegativeButton("Agora não", null)
            .show()
    }

    /** Muda o status online no servidor e atualiza o switch. */
    private fun mudarOnline(quer: Boolean) {
        // The switch stays disabled while the request runs; finally re-enables it only when there
        // is no ride.
        b.swOnline.isEnabled = false
        executar {
            try {
                val resp = api("mot_online", JSONObject().put("online", quer))
                if (!resp.optBoolean("ok") && resp.optBoolean("docs")) {
                    // faltam documentos → tela de Documentação
                    startActivity(Intent(this, DocumentosActivity::class.java))
                } else if (!resp.optBoolean("ok") && resp.optBoolean("veiculo")) {
                    // falta veículo → direciona pra tela de veículos
                    b.swOnline.isChecked = online
                    msgErro(resp.optString("msg"))
                    startActivity(Intent(this, VeiculosActivity::class.java))
                } else if (!resp.optBoolean("ok") && resp.optBoolean("facial")) {
                    // falta o reconhecimento facial
                    b.swOnline.isChecked = online
                    irParaFacial(true)
                } else if (resp.optBoolean("ok")) {
                    val eraOnline = online
                    // The state comes from the server's reply, not from the requested value.
                    online = resp.optBoolean("online")
                    msgErro(null)
                    // som só quando o estado muda
                    if (online != eraOnline) {
                        if (online) Sons.online(this) else Sons.offline(this)
                    }
                    if (online) MotoristaService.iniciar(this)
                    else MotoristaService.parar(this)
                    // chaveLista is reset before atualizar(), so it does not match the value from
                    // before the status change.
                    chaveLista = null; atualizar()
                } else {
                    msgErro(resp.optString("msg"))
                    b.swOnline.isChecked = online
                }
            } finally {
                // o switch só fica liberado quando não há corrida
                b.swOnline.isEnabled = chaveCorrida == null
            }
        }
    }

}
