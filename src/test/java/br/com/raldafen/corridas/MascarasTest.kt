package br.com.raldafen.corridas

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MascarasTest {

    @Test
    fun cpfValidoConfereOsDoisDigitos() {
        // com ou sem pontuação; primeiro dígito 0 pelo resto 10
        listOf("529.982.247-25", "11144477735", "390.533.447-05").forEach { assertTrue(it, Mascaras.cpfValido(it)) }
        listOf(
            "529.982.247-35", "529.982.247-24", // um dígito verificador errado
            "111.111.111-11", "00000000000",    // repetidos passam na conta, mas não valem
            "5299822472", "529982247250",       // dígitos de menos ou de mais
        ).forEach { assertFalse(it, Mascaras.cpfValido(it)) }
    }
}
