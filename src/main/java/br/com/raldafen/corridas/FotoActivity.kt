package br.com.raldafen.corridas

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import br.com.raldafen.corridas.databinding.ActivityFotoBinding
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Tela da foto do usuario. Usada de duas formas: obrigatoria (falta a foto) e troca da foto
 *  (opcional). A foto vem da camera ou da galeria, e preparada, mostrada redonda e enviada
 *  em base64 para o servidor. */
class FotoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFotoBinding
    /**
     * Without the extra, the screen opens as the optional photo swap.
     */
    private val obrigatoria by lazy { intent.getBooleanExtra("obrigatoria", false) }
    private var fotoData: String? = null      // base64 pronta para enviar
    private var destino: Uri? = null          // onde a camera salva a foto

    /**
     * Result launchers must be registered before the activity reaches STARTED, so they are created
     * as fields at construction time.
     */
    private val pedirCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (ok) abrirCamera()
        else mensagem(binding.txtErro, "Permita a câmera para tirar sua foto.")
    }

    // Escolher da galeria: a foto escolhida e tratada igual a uma tirada na hora.
    private val escolherFoto = registerForActivityResult(ActivityResultContracts.GetContent()) { origem ->
        if (origem != null) usarFoto(origem)
    }

    private val tirarFoto = registerForActivityResult(Fotos.TirarSelfie()) { ok ->
        val d = destino
        // A cancelled capture (ok false) leaves any earlier photo and fotoData untouched.
        if (ok && d != null) usarFoto(d)
    }

    private fun abrirCamera() {
        // Sem permissao da camera, pede primeiro; o resultado chama abrirCamera de novo.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pedirCamera.launch(Manifest.permission.CAMERA); return
        }
        try {
            val destino = Fotos.novoDestino(this)
            // The result of TirarSelfie carries only a Boolean, so the target Uri is kept in the
            // field for the callback to read.
            this.destino = destino
            tirarFoto.launch(destino)
        } catch (e: ActivityNotFoundException) {
            // Celular sem app de camera: melhor avisar do que o app vir abaixo.
            mensagem(binding.txtErro, "Nenhum app de câmera encontrado neste celular.")
        }
    }

    private fun usarFoto(origem: Uri) {
        val foto = Fotos.preparar(this, origem)
        // If the photo can't be prepared, the previous photo and the Save button stay as they
        // were.
        if (foto == null) {
            mensagem(binding.txtErro, "Não foi possível usar essa foto. Tente de novo.")
            return
        }
        fotoData = Fotos.base64(foto)
        binding.imgFoto.setPadding(0, 0, 0, 0)
        binding.imgFoto.setImageDrawable(Fotos.redonda(this, foto))
        binding.btnTirar.text = "Tirar outra foto"
        binding.btnSalvar.isEnabled = true
        // Apaga a mensagem de erro anterior.
        mensagem(binding.txtErro, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFotoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.barra.txtTituloBarra.text = "Sua foto"
        mostrar(binding.barra.btnMenu, false)
        mostrar(binding.barra.btnVoltar, !obrigatoria) // foto obrigatoria nao tem para onde voltar
        binding.barra.btnVoltar.setOnClickListener { finish() }

        val motorista = Api.sessao.tipo == "motorista"
        binding.txtTitulo.text = if (obrigatoria) "Falta a sua foto" else "Trocar sua foto"
        binding.txtExplica.text = if (motorista)
            "Tire ou escolha da galeria uma foto do rosto, sem óculos escuros nem boné. Ela aparece para o passageiro e será usada no reconhecimento facial."
        else
            "Tire ou escolha da galeria uma foto do rosto. Ela aparece para o motorista, que confirma que é você na hora do embarque."

        binding.btnTirar.setOnClickListener { abrirCamera() }
        binding.btnGaleria.setOnClickListener {
            try { escolherFoto.launch("image/*") }
            catch (e: ActivityNotFoundException) {
                mensagem(binding.txtErro, "Nenhum app de galeria encontrado neste celular.")
            }
        }
        binding.btnSalvar.setOnClickListener { salvar() }
    }

    // Com a foto obrigatoria, voltar so manda o app para segundo plano.
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (obrigatoria) moveTaskToBack(true) else super.onBackPressed()
    }

    private fun salvar() {
        // Save is enabled only after usarFoto succeeds, so this return is reached only with no
        // prepared photo.
        val foto = fotoData ?: return
        binding.btnSalvar.isEnabled = false; binding.btnSalvar.text = "Enviando…"
        lifecycleScope.launch {
            try {
                val r = Api.chamarComArquivos("salvar_foto", JSONObject().put("foto", foto))
                if (r.optBoolean("ok")) {
                    // Runs only after the server answers ok, so a failed upload changes nothing
                    // locally.
                    Fotos.esquecer(Api.sessao.id)
                    startActivity(Intent(this@FotoActivity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                } else mensagem(binding.txtErro, r.optString("msg"))
            } catch (e: ErroLogin) {
                Api.sessao.avisoLogin = e.message
                Api.sessao.limpar()
                startActivity(Intent(this@FotoActivity, LoginActivity::class.java))
                finish()
            } catch (e: Exception) {
                mensagem(binding.txtErro, e.message ?: "Sem conexão com o servidor.")
            } finally {
                // This also runs after finish() in the success and login branches. The button is
                // re-enabled only while a prepared photo exists.
                binding.btnSalvar.isEnabled = fotoData != null; binding.btnSalvar.text = "Salvar foto"
            }
        }
    }
}
