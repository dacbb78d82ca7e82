package br.com.raldafen.corridas

import android.app.Application

import java.io.File

import org.osmdroid.config.Configuration

// O mapa (osmdroid) precisa se identificar antes de abrir qualquer tela,
// e a API precisa conhecer o contexto guardado para a sessão do token
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // This must run before any screen calls Api.
        Api.iniciar(this)
        val config = Configuration.getInstance()
        // Tile servers identify the app through the user agent.
        config.userAgentValue = packageName
        // Map files and tiles stay in the app's private folders.
        config.osmdroidBasePath = File(filesDir, "osmdroid")
        config.osmdroidTileCache = File(cacheDir, "osmdroid-tiles")
    }
}
