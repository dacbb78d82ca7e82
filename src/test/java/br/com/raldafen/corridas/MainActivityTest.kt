package br.com.raldafen.corridas

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A verificação da partida: eu, permissão, Osasco (geo) e para onde cada situação do cadastro leva. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun antes() { Teste.preparar() }

    private fun abrir() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun status(a: MainActivity) = a.findViewById<TextView>(R.id.txtStatus).text.toString()

    @Test
    fun levaParaFotoDocumentosAnaliseOuTelaPrincipal() {
        Teste.entrar("passageiro@teste.com"); Teste.gps()
        val ana = ServidorFalso.usuario("passageiro@teste.com")!!
        // tudo certo: tela principal do tipo da conta
        assertEquals(PassageiroActivity::class.java.name, Teste.proxima(abrir())!!.component!!.className)
        // cadastro ainda não liberado: fica aqui com o aviso
        ana.put("liberado", false)
        val a = abrir()
        Teste.esperar { status(a).contains("Cadastro em análise") }
        assertTrue(status(a).endsWith("pedir corridas."))
        // documento pendente: vai enviar os documentos
        ana.getJSONObject("docs").remove("rg")
        assertEquals(DocumentosActivity::class.java.name, Teste.proxima(abrir())!!.component!!.className)
        // sem foto: a foto vem primeiro, obrigatória
        ServidorFalso.arquivos.remove("foto:" + ana.getInt("id"))
        val foto = Teste.proxima(abrir())!!
        assertEquals(FotoActivity::class.java.name, foto.component!!.className)
        assertTrue(foto.getBooleanExtra("obrigatoria", false))
        // motorista liberado: tela do motorista
        Teste.entrar("motorista@teste.com")
        assertEquals(MotoristaActivity::class.java.name, Teste.proxima(abrir())!!.component!!.className)
    }

    @Test
    fun pedePermissaoEConfirmaOsasco() {
        Teste.entrar("passageiro@teste.com")
        // sem permissão: pede; negada de vez, manda para as configurações
        val a = abrir()
        Teste.esperar { shadowOf(a).lastRequestedPermission != null }
        val pedido = shadowOf(a).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in pedido.requestedPermissions)
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
            IntArray(pedido.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(a).clearNextStartedActivities()    // o pedido de permissão não é a próxima tela
        Teste.esperar { status(a).contains("bloqueada") }
        // com a permissão, mas fora de Osasco (Barueri): bloqueia com o motivo
        Teste.gps(-23.5057, -46.8762)
        val fora = abrir()
        Teste.esperar { status(fora) == "O app só funciona dentro do município de Osasco." }
        // em Osasco, mas com GPS impreciso: o servidor recusa a prova (ação geo)
        Teste.gps(precisao = 500f)
        val fraco = abrir()
        Teste.esperar { status(fraco) == "Sinal de GPS fraco. Vá para um local aberto e tente de novo." }
        // com a área liberada pelo servidor, a mesma posição passa
        Teste.gps(-23.5057, -46.8762)
        ServidorFalso.apenasOsasco = false
        assertEquals(PassageiroActivity::class.java.name, Teste.proxima(abrir())!!.component!!.className)
        assertTrue(!Api.sessao.apenasOsasco)
    }
}
