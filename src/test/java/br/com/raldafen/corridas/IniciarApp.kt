package br.com.raldafen.corridas

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * A partida do app: liga o dublê do backend, abre a MainActivity pelo Intent do lançador (como o
 * Android), segue até a tela que fica aberta, imprime os textos visíveis e salva um PNG da janela.
 * `-Dconta=passageiro@teste.com` entra antes com uma conta semente (com GPS em Osasco).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class IniciarApp {

    @Test
    fun iniciar() {
        println("Backend (dublê): " + Teste.preparar())
        val conta = System.getProperty("conta")?.takeIf { it.isNotBlank() }
        if (conta != null) { Teste.entrar(conta); Teste.gps() }

        val app = RuntimeEnvironment.getApplication()
        val lancador = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var tela: Activity = Robolectric.buildActivity(MainActivity::class.java, lancador).setup().get()
        // segue cada tela que se fecha abrindo outra (MainActivity → Login, Foto, Passageiro...);
        // a tela assentou quando os textos visíveis ficam iguais por um segundo
        var antes = ""; var iguais = 0; var voltas = 0
        while (iguais < 20 && voltas++ < 400) {
            shadowOf(Looper.getMainLooper()).idle()
            val prox = if (tela.isFinishing) shadowOf(tela).nextStartedActivity else null
            if (prox != null) { tela = Teste.abrir(prox); antes = ""; iguais = 0; continue }
            val agora = textos(tela.window.decorView).joinToString("\n")
            if (agora == antes) iguais++ else { iguais = 0; antes = agora }
            Thread.sleep(50)
        }

        println("Tela aberta: " + tela.javaClass.simpleName)
        textos(tela.window.decorView).forEach { println("  $it") }
        val raiz = tela.window.decorView
        val bmp = Bitmap.createBitmap(raiz.width.coerceAtLeast(1), raiz.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        raiz.draw(Canvas(bmp))
        val png = File("target", "tela-${tela.javaClass.simpleName}.png").absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: $png")

        if (conta == null) assertEquals(LoginActivity::class.java, tela.javaClass)
    }

    /** Textos visíveis da árvore de views: o texto de cada TextView e a dica dos campos. */
    private fun textos(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is EditText -> listOfNotNull(v.hint?.let { "[$it] ${v.text}".trim() })
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        else -> emptyList()
    }
}
