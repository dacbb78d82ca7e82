/*
 * Checks that FacialActivity loads the fake server's facial page carrying the session token. It
 * also checks that the "App" JavaScript bridge's completion call is only honoured while the
 * WebView shows that server's page. Without a session, the activity cancels and shows a toast.
 */
package br.com.raldafen.corridas

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import falso.ServidorFalso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FacialActivityTest {
    @Before fun antes() { Teste.preparar() }

    @Test
    fun carregaALinkEConcluidoDevolveOk() {
        val token = Teste.entrar("motorista@teste.com")
        val a = Robolectric.buildActivity(FacialActivity::class.java).setup().get()
        // The test expects the WebView as the first child of the activity's content view.
        val web = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        Teste.esperar { shadowOf(web).lastLoadedUrl != null }
        assertEquals("${ServidorFalso.base}/facial.php?t=$token", shadowOf(web).lastLoadedUrl)
        // The bridge object registered under the name "App" is fetched so its callback can be
        // invoked directly, as the page would.
        val ponte = shadowOf(web).getJavascriptInterface("App") as FacialActivity.Ponte

        // de outra origem, o aviso é ignorado
        web.loadUrl("http://127.0.0.1:1/outra.html"); ponte.concluido(true)
        assertFalse(a.isFinishing)

        // Loading the server's own page again makes the same call accepted, which sets RESULT_OK
        // and finishes.
        web.loadUrl("${ServidorFalso.base}/facial.php?t=$token"); ponte.concluido(true)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun semSessaoCancelaComAviso() {
        val a = Robolectric.buildActivity(FacialActivity::class.java).setup().get()
        // No Teste.entrar in this test, so there is no session and the activity closes on its own.
        Teste.esperar { a.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).resultCode)
        assertEquals("Sua sessão expirou. Entre de novo.", ShadowToast.getTextOfLatestToast())
    }
}
