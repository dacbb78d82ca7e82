package br.com.raldafen.corridas

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import br.com.raldafen.corridas.databinding.ActivityMotoristaBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Job
import org.json.JSONObject

class MotoristaActivity : BaseActivity(), ComCortina {
    private lateinit var b: ActivityMotoristaBinding

    var corridaAtual: JSONObject? = null
    // id da corrida cuja avaliação já foi pedida
    private var avaliacaoAberta = 0
    // id da última mensagem do passageiro já avisada
    private var chatAvisado = 0

    // Tour da tela do motorista; em corrida visível, passa para o tour da corrida.
    private fun tutorialInicio(forcar: Boolean) {
        if (isFinishing || b.cartaoBoneco.root.isShown) return
        if (corridaAtual != null && b.vCorrida.isShown) { if (forcar) tutorialCorrida(true); return }
        val passos = listOf(
            Tutorial.Passo(null, "Bem-vindo, motorista", "Veja em 1 minuto como receber e fazer corridas. Para rever depois, toque no menu ☰ › Como usar o app."),
            Tutorial.Passo(b.swOnline, "Online / Offline", "Toque no botão redondo: congelado = offline; pegando fogo = online, recebendo pedidos. Ele fica sempre à vista, mesmo com a cortina abaixada. Pode ser pedido o reconhecimento do rosto. Com o app fechado ou a tela apagada, os pedidos continuam chegando por notificação."),
            Tutorial.Passo(b.grupoTrabalhar, "Trabalhar com", "Escolha se quer levar passageiros, fazer entregas ou os dois."),
            Tutorial.Passo(b.txtVeiculo, "Veículo em uso", "Você só recebe pedidos do tipo deste veículo (carro ou moto). Toque para trocar, cadastrar outro ou escolher as formas de pagamento que aceita."),
            Tutorial.Passo(b.btnBussola, "Bússola: navegar pelo app", "Toque para o mapa seguir você, virado para onde você vai, com a rota da corrida. Toque de novo para voltar ao mapa normal. Se arrastar o mapa, aparece o alvo: um toque e o mapa volta para você."),
            Tutorial.Passo(b.mapa, "Passageiros online", "Os bonequinhos no mapa são passageiros com o app aberto agora, em qualquer lugar. Vá para onde tem mais gente para receber mais pedidos."),
            Tutorial.Passo(if (b.listaPedidos.isShown) b.listaPedidos else b.vVazio, "Pedidos", "Quando chega um pedido, o app toca, vibra e mostra o boneco com o seu ganho. Toque no boneco para aceitar. O valor é sempre a sua parte."),
            Tutorial.Passo(b.txtGanhos, "Seus ganhos", "Corridas e ganho de hoje. O repasse é pago toda segunda-feira no Pix (só chave CPF), em ☰ › Meu Pix."),
            Tutorial.Passo(b.barra.txtTituloBarra, "Sua nota ★", "Ao lado de Dirigir fica a sua nota média, dada pelos passageiros. No fim de cada corrida você também avalia o passageiro."),
            Tutorial.Passo(b.barra.btnMenu, "Menu", "Minhas corridas (com as conversas guardadas), Meus veículos e pagamentos, Meu Pix, Meu perfil e este tutorial."),
        )
        if (forcar) Tutorial.mostrar(this, "tut_motorista_v2", passos)
        else Tutorial.mostrarSeNovo(this, "tut_motorista_v2", passos)
    }

    // Tour da corrida em andamento; os textos mudam para entregas.
    private fun tutorialCorrida(forcar: Boolean) {
        if (isFinishing) return
        val a = corridaAtual ?: return
        val entrega = a.optString("servico") == "entregas"
        val passos = listOf(
            Tutorial.Passo(b.btnNavApp, "Navegação", "Use o GPS do próprio app (Pelo app) ou abra a rota no Google Maps ou no Waze: primeiro até o ${if (entrega) "ponto de retirada" else "embarque"}, depois até o destino e as paradas."),
            Tutorial.Passo(b.btnWhatsPas, "Conversar com o ${if (entrega) "cliente" else "passageiro"}", "Combine o ponto exato pela conversa do app. As mensagens ficam guardadas na corrida."),
            Tutorial.Passo(b.btnLigarPas, "Ligar", "Precisa falar na hora? Toque em Ligar: a ligação é pela internet, dentro do app, e ninguém vê o número de ninguém."),
            Tutorial.Passo(b.btnCheguei, "Cheguei", "Toque ao chegar (ou o app marca sozinho quando você está perto). Começa a contagem de espera; se o passageiro não aparecer, você pode cancelar e ganhar a taxa."),
            Tutorial.Passo(b.btnAcao, if (entrega) "Fotos da entrega" else "Iniciar e finalizar", if (entrega) "Na retirada, tire de 1 a 3 fotos do pacote para iniciar. No destino, de 1 a 3 fotos para encerrar." else "Confira o rosto do passageiro e toque em Iniciar corrida. No destino, Finalizar corrida."),
            Tutorial.Passo(null, "Paradas", "Se a corrida tiver paradas, ao chegar em cada uma aparece o botão ✅ Confirmar parada. Toque nele para seguir para a próxima parada ou para o destino. Se o passageiro desistir de uma parada, toque em “✕ Tirar uma parada”."),
            Tutorial.Passo(b.btnDesistir, "Desistir ou encerrar", "Antes do embarque, a corrida volta para a fila. Em viagem, Encerrar corrida aqui cobra só o trecho feito e fica registrada como cancelada."),
            Tutorial.Passo(null, "Avalie o ${if (entrega) "cliente" else "passageiro"}", "Quando a corrida acaba, o app pede uma nota de 1 a 5 estrelas. O passageiro também avalia você, e a sua nota aparece ao lado de Dirigir."),
        )
        if (forcar) Tutorial.mostrar(this, "tut_mot_corrida_v3", passos)
        else Tutorial.mostrarSeNovo(this, "tut_mot_corrida_v3", passos)
    }

    // Pede ao motorista a nota do passageiro (ou cliente) da corrida; Pular envia nota 0.
    private fun pedirAvaliacao(a: JSONObject) {
        val id = a.optInt("id")
        if (id == 0 || id == avaliacaoAberta || Tutorial.estaAberto()) return
        if (b.cartaoBoneco.root.isShown) return // não interrompe o boneco do pedido
        avaliacaoAberta = id
        val entrega = a.optString("servico") == "entregas"
        val nome = a.texto("pas_nome") ?: (if (entrega) "o cliente" else "o passageiro")
        fun enviar(nota: Int): Job = executar { pedirAvaliacaoEnviar(this@MotoristaActivity, id, nota, nome) }
        val ctx = this
        val rb = RatingBar(ctx).apply { numStars = 5; stepSize = 1f; rating = 5f }
        val caixa = FrameLayout(ctx).apply {
            setPadding(0, dp(ctx, 12), 0, 0)
            addView(rb, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        }
        MaterialAlertDialogBuilder(ctx)
            .setTitle(if (entrega) "Como foi a entrega para $nome?" else "Como foi a corrida com $nome?")
            .setMessage("Sua avaliação ajuda os outros motoristas.")
            .setView(caixa)
            .setCancelable(false)
            .setPositiveButton("Enviar") { _, _ -> enviar(rb.rating.toInt().coerceIn(1, 5)) }
            .setNegativeButton("Pular") { _, _ -> enviar(0) }
            .show()
    }

    // Mostra as não lidas no botão e avisa uma vez por mensagem nova, se a conversa não estiver aberta.
    private fun atualizarChatMot(c: JSONObject) {
        val chat = c.optJSONObject("chat")
        val nl = chat?.optInt("nao_lidas") ?: 0
        b.btnWhatsPas.text = if (nl > 0) "💬 $nl" else "💬 Conversar"
        val ultima = chat?.optInt("ultimo_id") ?: 0
        if (nl > 0 && ultima > chatAvisado && ChatActivity.abertaId != c.optInt("id")) {
            chatAvisado = ultima
            val n = (c.texto("pas_nome") ?: "Passageiro").trim().split(" ").firstOrNull() ?: "Passageiro"
            b.root.avisoMensagem("💬 $n: ${chat?.optString("ultima") ?: ""}") {
                startActivity(ChatActivity.abrir(this, c.optInt("id"), n))
            }
        }
    }
}
