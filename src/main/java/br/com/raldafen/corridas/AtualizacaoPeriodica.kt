package br.com.raldafen.corridas

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Refreshes the ride and passengers every 4 seconds while the scope is active
internal suspend fun MotoristaActivity.atualizacaoPeriodica(scope: CoroutineScope) {
    // Each cycle waits 4 s after both refreshes finish.
    while (scope.isActive) { atualizar(); atualizarPassageiros(); delay(4000) }
}
