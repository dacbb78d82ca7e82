/*
 * An exception whose fixed message asks the user to confirm their location.
 */
package br.com.raldafen.corridas

class ErroGeo : Exception("Confirme sua localização")
