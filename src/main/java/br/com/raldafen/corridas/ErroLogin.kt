/*
 * An exception for an expired session; by default its message asks the user to sign in again.
 */
package br.com.raldafen.corridas

class ErroLogin(msg: String = "Sua sessão expirou. Entre de novo.") : Exception(msg)
