package br.com.raldafen.corridas

/** Busca o endereço da parada pelas coordenadas e redesenha as paradas. */
internal suspend fun PassageiroActivity.buscarEnderecoPonto(ponto: PassageiroActivity.Ponto, lat: Double, lng: Double) {
    // Suspends until the address is found, so the redraw already shows it.
    ponto.end = Enderecos.reverso(lat, lng)
    desenharParadas()
}
