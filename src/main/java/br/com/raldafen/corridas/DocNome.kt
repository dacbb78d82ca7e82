package br.com.raldafen.corridas

/** Devolve o nome do documento. */
internal object DocNome : (SeletorDocumentos.Doc) -> CharSequence {
    /**
     * Usable wherever a function from Doc to text is expected.
     */
    override fun invoke(d: SeletorDocumentos.Doc): CharSequence = d.nome
}
