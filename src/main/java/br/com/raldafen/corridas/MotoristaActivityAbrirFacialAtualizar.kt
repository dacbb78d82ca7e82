package br.com.raldafen.corridas

/**
 * Its whole effect is a single call to atualizar.
 */
internal suspend fun MotoristaActivity.abrirFacialAtualizar() { atualizar() }
