/*
 * Checks the update prompt on the profile screen along both of its paths: opening a store link,
 * and downloading the APK and installing it. textos flattens a dialog's view tree into text, and
 * dialogo uses it to find the showing dialog that contains a given excerpt. sim presses that
 * dialog's positive button and then drains the main looper. The test first sets ServidorFalso to
 * offer version 2.0 through a market link. It then switches to a plain download, moves the clock
 * past the next check, and follows the permission screen and the install intent in the order the
 * app starts them.
 */
package br.com.raldafen.corridas

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import falso.ServidorFalso
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AtualizadorTest {
    @Before fun antes() { Teste.preparar() }

    /**
     * Each TextView adds its text and a newline. A title "A" over a message "B" gives "A\nB\n", so
     * an excerpt can span the message's own blank lines but not two separate views.
     */
    private fun textos(v: View): String = when (v) {
        is TextView -> v.text.toString() + "\n"
        is ViewGroup -> (0 until v.childCount).joinToString("") { textos(v.getChildAt(it)) }
        else -> ""
    }
    /** Espera abrir um diálogo com [trecho] e devolve-o. */
    private fun dialogo(trecho: String): AlertDialog {
        var d: Dialog? = null
        // takeIf drops the latest dialog while it is hidden or lacks the excerpt, so a dismissed
        // earlier prompt never matches; also records the match so it can be returned.
        Teste.esperar { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && textos(it.window!!.decorView).contains(trecho) }.also { d = it } != null }
        return d as AlertDialog
    }
    /** Toca no botão positivo (o diálogo entrega o clique pelo looper). */
    private fun sim(d: AlertDialog) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun versaoNovaPelaLojaOuBaixandoEInstalando() {
        Teste.entrar("passageiro@teste.com")
        // "2.0" é mais nova que "1.56" (comparação por partes)
        ServidorFalso.versao = "2.0"; ServidorFalso.versaoLoja = true; ServidorFalso.versaoUrl = "market://details?id=br.com.raldafen.corridas"
        val tela = Robolectric.buildActivity(PerfilActivity::class.java).setup()
        val a = tela.get()
        // The expected text puts the offered version (2.0) next to the installed one (1.56).
        sim(dialogo("A versão 2.0 está disponível (você usa a 1.56).\n\nDeseja atualizar agora pela Play Store?"))
        // nextStartedActivity removes the intent it returns, so each call checks the next activity
        // the screen started.
        val loja = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, loja.action)
        assertEquals("market://details?id=br.com.raldafen.corridas", loja.dataString)

        // fora da loja: na próxima consulta baixa o APK, pede a permissão de instalar e, liberada, instala
        ServidorFalso.versaoLoja = false; ServidorFalso.versaoUrl = null
        // Moves the main looper's clock ahead 61 s so that the next version check runs with the
        // new ServidorFalso settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        sim(dialogo("O app baixa sozinho e abre a instalação."))
        // The download confirmation comes first, then the prompt asking for install permission;
        // answering them in this order matches the order the app shows them.
        sim(dialogo("Para instalar a versão nova"))
        val permitir = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, permitir.action)
        assertEquals("package:br.com.raldafen.corridas", permitir.dataString)
        val apk = File(a.cacheDir, "atualizacao/2.0.apk")
        assertArrayEquals(ServidorFalso.apk, apk.readBytes())

        // Grants the install-from-unknown-sources permission and then pauses and resumes the
        // screen; the test expects the install intent to be started on that resume.
        shadowOf(a.packageManager).setCanRequestPackageInstalls(true)
        tela.pause().resume()
        val instalar = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, instalar.action)
        assertEquals("application/vnd.android.package-archive", instalar.type)
        // The APK is handed over as a content URI under the arquivos authority, pointing to the
        // same atualizacao/2.0.apk path checked above.
        assertEquals("content://br.com.raldafen.corridas.arquivos/atualizacao/2.0.apk", instalar.dataString)
        // The read grant is asserted because the installer has to open the content URI.
        assertTrue(instalar.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
