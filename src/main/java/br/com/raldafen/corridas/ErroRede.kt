/*
 * An exception that carries only a message supplied by the caller, with no default text.
 */
package br.com.raldafen.corridas

class ErroRede(msg: String) : Exception(msg)
