package br.com.raldafen.corridas

/**
 * Its whole effect is a single call to atualizar.
 */
private suspend fun MotoristaActivity.abrirFacialAtualizar() { atualizar() }
