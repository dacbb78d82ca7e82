/*
 * Covers behaviour shared by every screen. These are the title bar with rating, name, avatar and
 * version, the ☰ menu for each account type, and the tutorial opened from the menu. They also
 * cover signing out whether or not the server answers, and the toast shown when the service area
 * changes. menu opens the popup and returns its ListView, itens reads its labels, and tocar clicks
 * a label by exact text. sim presses the positive button of the latest dialog. Each menu action is
 * followed by a main-looper idle so that clicks posted to the looper run before the assertions.
 */
package br.com.raldafen.corridas

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** O que é comum às telas: barra do topo, menu, tutorial, saída da conta e aviso de mudança de área. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Before fun antes() { Teste.preparar() }

    /** Abre o menu ☰ da tela e devolve a lista do popup. */
    private fun menu(a: Activity): ListView {
        a.findViewById<View>(R.id.btnMenu).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The popup content is read from the application shadow's latest PopupWindow and cast to
        // ListView, which fails if the menu is built another way.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
    }
    private fun itens(l: ListView) = (0 until l.adapter.count).map { l.adapter.getItem(it).toString() }
    /**
     * Labels must match exactly, including the emoji and the two spaces. An unknown label gives
     * index -1 from indexOf.
     */
    private fun tocar(a: Activity, item: String) {
        val l = menu(a); val i = itens(l).indexOf(item)
        l.performItemClick(null, i, l.adapter.getItemId(i))
        shadowOf(Looper.getMainLooper()).idle()
    }
    /**
     * Unlike tocar, this does not idle the looper; the callers idle afterwards or rely on
     * Teste.proxima.
     */
    private fun sim() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun barraComNotaEFotoEMenuDeCadaConta() {
        Teste.entrar("passageiro@teste.com")
        // A finished ride rated 4 and the rating cleared from BaseActivity let the bar show a
        // freshly loaded value.
        corridaFinalizada(nota = 4)
        BaseActivity.esquecerNota()
        val a = Robolectric.buildActivity(HistoricoActivity::class.java).setup().get()
        val titulo = a.findViewById<TextView>(R.id.txtTituloBarra)
        // The title joins screen name, rating and version with two spaces. The rating uses one
        // decimal and a comma, so 4 shows as "★ 4,0".
        Teste.esperar { titulo.text.toString() == "Minhas corridas  ★ 4,0  v1.56" && a.findViewById<View>(R.id.imgAvatar).isShown }
        assertEquals("Ana", a.findViewById<TextView>(R.id.txtNomeBarra).text.toString())
        assertEquals(listOf("👤  Meu perfil", "🧾  Minhas corridas", "❓  Como usar o app", "↩  Sair da conta"), itens(menu(a)))
        tocar(a, "👤  Meu perfil")
        assertEquals(PerfilActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tocar(a, "🧾  Minhas corridas")     // já está nela: não empilha outra
        assertNull(shadowOf(a).nextStartedActivity)

        Teste.entrar("motorista@teste.com")
        val m = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        // A driver sees six entries: the passenger's four plus vehicles and Pix.
        assertEquals(listOf("👤  Meu perfil", "🧾  Minhas corridas", "🚗  Meus veículos e pagamentos", "💰  Meu Pix (receber)",
            "❓  Como usar o app", "↩  Sair da conta"), itens(menu(m)))
        tocar(m, "🚗  Meus veículos e pagamentos")
        assertEquals(VeiculosActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        tocar(m, "💰  Meu Pix (receber)")
        assertEquals(PixActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
    }

    @Test
    fun tutorialPeloMenuAteOFim() {
        Teste.entrar("motorista@teste.com")
        val p = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        tocar(p, "❓  Como usar o app")
        val i = shadowOf(p).nextStartedActivity
        assertEquals(MotoristaActivity::class.java.name, i.component!!.className)
        // The intent must carry EXTRA_TUTORIAL set to true and FLAG_ACTIVITY_SINGLE_TOP.
        assertTrue(i.getBooleanExtra(EXTRA_TUTORIAL, false) && i.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        val m = Teste.abrir(i)
        Teste.esperar { Tutorial.estaAberto() }
        // "Próximo" em cada passo até "Entendi": o tutorial fecha e fica marcado como visto
        fun botao(txt: String): View? = m.window.decorView.comTexto(txt)
        // voltas caps the loop at 20 steps so a tutorial that never closes fails the assertion
        // below instead of looping forever. Each step first lets 300 ms pass on the looper before
        // the button is looked up.
        var voltas = 0
        while (Tutorial.estaAberto() && voltas++ < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            (botao("Entendi") ?: botao("Próximo"))!!.performClick()
        }
        assertFalse(Tutorial.estaAberto())
        // The seen mark is checked under the key tut_motorista_v2.
        assertTrue(Tutorial.jaViu(m, "tut_motorista_v2"))
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains txt, ignoring case. firstOrNull with
     * isShown skips hidden views that carry the same label.
     */
    private fun View.comTexto(txt: String): View? =
        ArrayList<View>().also { findViewsWithText(it, txt, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull { it.isShown }

    @Test
    fun sairComRespostaESemResposta() {
        val token = Teste.entrar("passageiro@teste.com")
        val a = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        tocar(a, "↩  Sair da conta"); sim()
        val login = Teste.proxima(a)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // CLEAR_TASK means the login screen replaces the whole task rather than stacking on the
        // profile.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(Api.sessao.logado)
        // The old token, asked for "eu", now gets the erro value "login".
        assertEquals("login", Teste.acao(token, "eu").optString("erro"))    // o servidor encerrou a sessão

        // servidor sem responder em 5 s: sai do mesmo jeito
        Teste.entrar("passageiro@teste.com")
        val b = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        tocar(b, "↩  Sair da conta")
        // The click and the 6 s clock advance run while this thread holds the ServidorFalso lock.
        // The test relies on that lock to keep the server from answering within the 5 s that
        // sign-out waits.
        synchronized(ServidorFalso) {
            sim()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        }
        assertEquals(LoginActivity::class.java.name, Teste.proxima(b)!!.component!!.className)
        assertFalse(Api.sessao.logado)
    }

    @Test
    fun avisaQuandoAAreaMuda() {
        Teste.entrar("passageiro@teste.com")
        val a = Robolectric.buildActivity(PerfilActivity::class.java).setup().get()
        Teste.esperar { a.findViewById<TextView>(R.id.txtNomePerfil).text.isNotEmpty() }
        // a próxima resposta do servidor (a checagem de versão, a cada 60 s) traz a área nova; a checagem
        // pode estar em voo e uma resposta de antes da troca pode chegar depois: o relógio anda até assentar
        fun ate(aviso: String, area: Boolean) = Teste.esperar {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            ShadowToast.getTextOfLatestToast() == aviso && Api.sessao.apenasOsasco == area
        }
        // Opens the area first and closes it again second, so each toast is checked against a real
        // change.
        ServidorFalso.apenasOsasco = false
        ate("O atendimento foi liberado para outras cidades.", false)
        assertFalse(Api.sessao.apenasOsasco)
        ServidorFalso.apenasOsasco = true
        ate("Atenção: o atendimento voltou a ser só dentro de Osasco.", true)
        assertTrue(Api.sessao.apenasOsasco)
    }
}
