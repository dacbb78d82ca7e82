package br.com.raldafen.corridas

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

private val BR = Locale("pt", "BR")

/**
 * Truncates toward zero, so 10 dp at density 2.75 gives 27 px.
 */
fun dp(ctx: Context, v: Int) = (v * ctx.resources.displayMetrics.density).toInt()

@JvmName("dpDe")
fun Context.dp(v: Int) = dp(this, v)

fun moeda(v: Double): String =
    NumberFormat.getCurrencyInstance(BR).format(v)

/**
 * One decimal with a Brazilian comma, so 12.34 gives "12,3 km".
 */
fun km(v: Double): String = String.format(BR, "%.1f km", v)

/** Lê um campo do JSONObject; null vira null (não a string "null"). */
fun JSONObject.texto(k: String): String? = if (isNull(k)) null else optString(k)

@JvmName("textoDe")
fun texto(o: JSONObject, k: String) = o.texto(k)

@JvmName("numDe")
fun num(o: JSONObject, k: String) = o.num(k)

@JvmName("ganhoDe")
fun ganho(o: JSONObject) = o.ganho()

/** Campo numérico (lido como texto e convertido). */
fun JSONObject.num(k: String): Double? = texto(k)?.toDoubleOrNull()

/** Ganho efetivo do motorista, com fallback para valor final e depois estimativa. */
fun JSONObject.ganho(): Double =
    num("ganho_motorista") ?: num("valor_final") ?: num("valor_estimado") ?: 0.0

fun View.mostrar(v: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    visibility = if (v) View.VISIBLE else View.GONE
}

@JvmName("mostrarView")
fun mostrar(v: View, visivel: Boolean) = v.mostrar(visivel)

/** Exibe um aviso apenas quando há mensagem (ou esconde). */
fun TextView.mensagem(t: String?) {
    text = t ?: ""
    // Blank text is still assigned, but the view is hidden.
    mostrar(!t.isNullOrBlank())
}

@JvmName("mensagemEm")
fun mensagem(t: TextView, msg: String?) = t.mensagem(msg)

fun EditText.txt() = text.toString().trim()

/**
 * Link wa.me a partir de qualquer telefone digitado à mão
 * ("11999999999", "(11) 99999-9999", "+5511...").
 * Mantém só os dígitos; se o número vier sem o 55, prefixamos.
 */
fun linkWhats(tel: String?): String {
    val digitos = (tel ?: "").filter { it.isDigit() }
    // 12 or 13 digits starting with 55 already carry the country code; 10 or 11 digits are a
    // domestic number, area code 55 included. Empty input yields just "55".
    val comPais = if (digitos.startsWith("55") && digitos.length > 11) digitos else "55$digitos"
    return "https://wa.me/$comPais"
}

/** Abre um link num app externo (ou avisa se não houver nenhum). */
fun abrirLink(ctx: Context, url: String) {
    try {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(ctx, "Nenhum app encontrado para abrir isso.", Toast.LENGTH_SHORT).show()
    }
}

/** Formata data do MySQL ("yyyy-MM-dd HH:mm:ss") para exibição BR; se falhar, devolve o texto original. */
fun dataBr(mysql: String?): String {
    return try {
        // Locale.US makes parsing independent of the device locale.
        val inFmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // Null or empty input makes parse throw, so the catch returns the input as given, or an
        // empty string for null.
        val d = inFmt.parse(mysql ?: "")
        SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", BR).format(d!!)
    } catch (_: Exception) { mysql ?: "" }
}

/**
 * Raio (em metros) para considerar que o motorista parou: 60m mais a
 * precisão do GPS, limitada a 40m (20m quando a precisão é desconhecida).
 */
fun raioParada(l: Location): Float =
    60f + if (l.hasAccuracy()) l.accuracy.coerceIn(0f, 40f) else 20f
