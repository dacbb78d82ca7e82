/*
 * Fetches a URL with an HTTP GET on the IO dispatcher and returns the whole body as text. It sends
 * a fixed User-Agent and a pt-BR language header, and uses 8-second connect and read timeouts.
 */
package br.com.raldafen.corridas

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun lerUrl(url: String): String = withContext(Dispatchers.IO) {
    val con = URL(url).openConnection() as HttpURLConnection
    try {
        con.setRequestProperty("User-Agent", "VaiOZ/1.0 (Android)")
        con.setRequestProperty("Accept-Language", "pt-BR")
        con.connectTimeout = 8000
        con.readTimeout = 8000
        con.inputStream.bufferedReader().use { it.readText() }
    } finally {
        con.disconnect()
    }
}
