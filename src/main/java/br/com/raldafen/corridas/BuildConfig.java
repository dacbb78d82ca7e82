package br.com.raldafen.corridas;

/**
 * Valores definidos no build — a base dos endpoints de API e a versão do app.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.raldafen.corridas";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.56";
    public static final int VERSION_CODE = 54;

    /** Endereço base do backend (a propriedade api.url aponta para outro, como o dublê de testes). */
    public static final String API_URL = System.getProperty("api.url", "https://www.corridas-app.example/api_app.php");
}
