package br.com.raldafen.corridas

import android.graphics.BitmapFactory
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import br.com.raldafen.corridas.databinding.*
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Cada layout infla pela sua classe de binding, sem view nem recurso faltando. */
@RunWith(RobolectricTestRunner::class)
class RecursosTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun todosOsLayoutsInflamPeloBinding() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Tema)
        val inf = LayoutInflater.from(ctx)
        val layouts: List<(LayoutInflater) -> ViewBinding> = listOf(
            ActivityCadastroBinding::inflate, ActivityChatBinding::inflate, ActivityDocumentosBinding::inflate,
            ActivityEsqueciSenhaBinding::inflate, ActivityFotoBinding::inflate, ActivityFotosEntregaBinding::inflate,
            ActivityHistoricoBinding::inflate, ActivityLigacaoBinding::inflate, ActivityLoginBinding::inflate,
            ActivityMainBinding::inflate, ActivityMotoristaBinding::inflate, ActivityPassageiroBinding::inflate,
            ActivityPerfilBinding::inflate, ActivityPixBinding::inflate, ActivityTrajetoBinding::inflate,
            ActivityVeiculosBinding::inflate, BarraTopoBinding::inflate, DialogoOfertaProximaBinding::inflate,
            DialogoParadaBinding::inflate, FormVeiculoBinding::inflate, ItemCorridaBinding::inflate,
            ItemDocumentoBinding::inflate, ItemPedidoBinding::inflate, ItemPerfilCartaoBinding::inflate,
            ItemPerfilLinhaBinding::inflate, ItemVeiculoBinding::inflate, OverlayAvisoBinding::inflate,
            OverlayCorridaBinding::inflate,
        )
        for (inflar in layouts) assertNotNull(inflar(inf).root)

        // imagens que o código decodifica ele mesmo, e a cerca de Osasco dos assets
        for (d in listOf(R.drawable.carro_tras_acesa, R.drawable.carro_tras_apagada, R.drawable.passageiro_homem,
                R.drawable.passageiro_mulher, R.drawable.ic_notificacao_grande))
            assertNotNull(BitmapFactory.decodeResource(ctx.resources, d))
        assertTrue(GeoCerca(ctx).contem(-23.5329, -46.7917))
        assertFalse(GeoCerca(ctx).contem(-23.5505, -46.6333))
    }
}
