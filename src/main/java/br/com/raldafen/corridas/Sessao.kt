package br.com.raldafen.corridas

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

/** Guarda o token e os dados da pessoa logada (preferências simples, sem criptografia). */
class Sessao(ctx: Context) {
    /**
     * Account data and the local preferences share this one file, so limpar() has to restore the
     * local ones by hand.
     */
    private val prefs = ctx.getSharedPreferences("sessao", Context.MODE_PRIVATE)

    val token: String? get() = prefs.getString("token", null)
    val tipo: String?  get() = prefs.getString("tipo", null)
    val nome: String?  get() = prefs.getString("nome", null)
    val id: Int        get() = prefs.getInt("id", 0)
    val soEntregas: Boolean get() = prefs.getBoolean("so_entregas", false)
    val soCorridas: Boolean get() = prefs.getBoolean("so_corridas", false)
    /**
     * A saved empty or blank token counts as logged out.
     */
    val logado: Boolean get() = !token.isNullOrBlank()

    // Preferência LOCAL do app (independente da conta): o recorte começa ATIVO por padrão
    // para todo usuário novo.
    var apenasOsasco: Boolean
        get() = prefs.getBoolean("apenas_osasco", true)
        set(v) = prefs.edit().putBoolean("apenas_osasco", v).apply()

    /**
     * optString/optInt/optBoolean turn missing fields into "", 0 and false, and those values
     * overwrite what was saved before.
     */
    fun salvar(token: String, usuario: JSONObject) {
        prefs.edit()
            .putString("token", token)
            .putString("tipo", usuario.optString("tipo"))
            .putString("nome", usuario.optString("nome"))
            .putInt("id", usuario.optInt("id"))
            .putBoolean("so_entregas", usuario.optBoolean("so_entregas"))
            .putBoolean("so_corridas", usuario.optBoolean("so_corridas"))
            .apply()
    }

    /** Atualiza os dados da pessoa sem mexer no token. */
    fun atualizar(usuario: JSONObject) {
        prefs.edit()
            .putString("tipo", usuario.optString("tipo"))
            .putString("nome", usuario.optString("nome"))
            .putInt("id", usuario.optInt("id"))
            .putBoolean("so_entregas", usuario.optBoolean("so_entregas"))
            .putBoolean("so_corridas", usuario.optBoolean("so_corridas"))
            .apply()
    }

    // Motivo (mensagem curta) do último logout FORÇADO. Null quando não há
    // aviso pendente — sobrevive a `limpar()`, vide lá.
    var avisoLogin: String?
        get() = prefs.getString("aviso_login", null)
        set(v) = prefs.edit().putString("aviso_login", v).apply()

    /**
     * Both values are read before clear() and written back after it. Swapping the order would lose
     * them.
     */
    fun limpar() {
        // A preferência de interface NÃO é da conta: sobrevive ao logout.
        val recorte = apenasOsasco
        val avisoLogin = avisoLogin
        prefs.edit().clear().apply()
        apenasOsasco = recorte
        // O MOTIVO do logout forçado também não é da conta: é preservado
        // (mesma regra de `recorte` acima).
        this.avisoLogin = avisoLogin
    }
}
