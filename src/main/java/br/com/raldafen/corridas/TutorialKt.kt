@file:JvmName("TutorialKt")

package br.com.raldafen.corridas

/** Extra que pede à activity para abrir o tutorial. */
const val EXTRA_TUTORIAL = "abrir_tutorial"
