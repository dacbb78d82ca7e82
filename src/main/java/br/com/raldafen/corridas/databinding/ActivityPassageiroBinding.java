/*
 * Binds the views of the activity_passageiro layout resource to typed, final fields so callers can
 * reach each view without repeated id lookups. Callers either inflate the layout through one of
 * the two inflate methods, which both end in bind, or hand an already inflated root straight to
 * bind. bind looks up every required child by id in a fixed order and casts each to its declared
 * type. Once all are found, it passes them to the private constructor; the first id with no
 * matching view aborts with a NullPointerException naming that id. The root must be a
 * LinearLayout, and the view found under the barra id is wrapped in its own BarraTopoBinding
 * rather than stored as a view.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.PainelScroll;
import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;

import org.osmdroid.views.MapView;

/**
 * Suppresses unused warnings because the public view fields are never read inside this class; it
 * only assigns them. Instances are immutable holders: every field is final and set once in the
 * private constructor, so a binding always reflects the views found when bind ran.
 */
@SuppressWarnings("unused")
public final class ActivityPassageiroBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot. It is the same object passed to bind, cast to
   * LinearLayout, so it is the top of the tree that every other field was searched under.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every view field, annotated NonNull because bind refuses to build a binding when a lookup
   * returns null, so the reference is never null once an instance exists.
   */
  @NonNull
  public final FrameLayout alca;

  @NonNull
  public final TextView avisoPorta;

  /**
   * Not a view but a nested binding, built by BarraTopoBinding.bind from the child found under the
   * barra id, so callers go through that binding rather than a raw View.
   */
  @NonNull
  public final BarraTopoBinding barra;

  @NonNull
  public final LinearLayout boxAlterar;

  @NonNull
  public final LinearLayout boxAvaliar;

  @NonNull
  public final LinearLayout boxCarregandoMapa;

  @NonNull
  public final LinearLayout boxConfirmarMapa;

  @NonNull
  public final LinearLayout boxContato;

  @NonNull
  public final LinearLayout boxEstimativa;

  @NonNull
  public final LinearLayout boxMotorista;

  @NonNull
  public final LinearLayout boxPagar;

  @NonNull
  public final LinearLayout boxTrajeto;

  @NonNull
  public final MaterialButton btnAddParadaC;

  @NonNull
  public final MaterialButton btnAlterarDestino;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnCancelarMapa;

  @NonNull
  public final MaterialButton btnChegouOk;

  @NonNull
  public final MaterialButton btnConfirmarMapa;

  @NonNull
  public final MaterialButton btnCopiarPix;

  @NonNull
  public final MaterialButton btnEnviarNota;

  @NonNull
  public final MaterialButton btnGerarPagamento;

  @NonNull
  public final MaterialButton btnLigar;

  @NonNull
  public final MaterialButton btnPedir;

  /**
   * Typed TextView, although most neighbouring btn fields are MaterialButton. bind only casts the
   * found view to TextView, so MaterialButton methods need an extra cast here.
   */
  @NonNull
  public final TextView btnPular;

  @NonNull
  public final MaterialButton btnTirarParadaC;

  /**
   * Also typed TextView rather than MaterialButton, with the same consequence as btnPular.
   */
  @NonNull
  public final TextView btnTrocarPagamento;

  @NonNull
  public final MaterialButton btnWhats;

  @NonNull
  public final FrameLayout chegou;

  @NonNull
  public final LinearLayout chegouCartao;

  @NonNull
  public final TextView chegouSub;

  @NonNull
  public final TextView chegouTitulo;

  @NonNull
  public final LinearLayout dicaMapa;

  @NonNull
  public final TextView dicaMapaDedo;

  @NonNull
  public final TextView dicaMapaSub;

  @NonNull
  public final TextView dicaMapaTitulo;

  @NonNull
  public final FrameLayout espera;

  @NonNull
  public final LinearLayout gradePagamento;

  /**
   * Both radio groups are kept alongside the four rbPas radio buttons, so callers can read the
   * checked id from a group or toggle a button directly; the binding itself records no link
   * between a button and its group.
   */
  @NonNull
  public final RadioGroup grupoServicoPas;

  @NonNull
  public final RadioGroup grupoVeiculoPas;

  @NonNull
  public final ImageView imgMotorista;

  @NonNull
  public final ImageView imgQrPix;

  @NonNull
  public final FrameLayout joia;

  @NonNull
  public final LinearLayout joiaCartao;

  @NonNull
  public final TextView joiaMao;

  @NonNull
  public final TextView joiaTitulo;

  /**
   * An osmdroid MapView; the binding only holds the reference and forwards no lifecycle calls or
   * settings to it.
   */
  @NonNull
  public final MapView mapa;

  /**
   * A RatingBar, so the chosen value is read as a rating rather than as text.
   */
  @NonNull
  public final RatingBar nota;

  @NonNull
  public final LinearLayout painel;

  /**
   * Typed with the app's own PainelScroll class, so bind casts the found view to that class and
   * fails if the layout puts a different view type under this id.
   */
  @NonNull
  public final PainelScroll painelRolagem;

  @NonNull
  public final ImageView pinoCentro;

  @NonNull
  public final ProgressBar progEnderecoMapa;

  @NonNull
  public final RadioButton rbPasCarro;

  @NonNull
  public final RadioButton rbPasCorrida;

  @NonNull
  public final RadioButton rbPasEntrega;

  @NonNull
  public final RadioButton rbPasMoto;

  /**
   * Declared as plain View, so callers get only View methods without casting.
   */
  @NonNull
  public final View sombraPinoCentro;

  @NonNull
  public final TextView txtCarregandoMapa;

  @NonNull
  public final TextView txtCarrosOnline;

  @NonNull
  public final TextView txtDestinoC;

  @NonNull
  public final TextView txtDica;

  @NonNull
  public final TextView txtDicaToque;

  @NonNull
  public final TextView txtEncerradaAntes;

  @NonNull
  public final TextView txtEnderecoMapa;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtEsperaPas;

  @NonNull
  public final TextView txtEta;

  @NonNull
  public final TextView txtKm;

  @NonNull
  public final TextView txtMotCarro;

  @NonNull
  public final TextView txtMotNome;

  @NonNull
  public final TextView txtOrigemC;

  @NonNull
  public final TextView txtPagInstrucao;

  @NonNull
  public final TextView txtPagStatus;

  @NonNull
  public final TextView txtPagamentoC;

  @NonNull
  public final TextView txtPagarTitulo;

  @NonNull
  public final TextView txtParadasC;

  @NonNull
  public final TextView txtPergunta;

  @NonNull
  public final TextView txtPixCodigo;

  @NonNull
  public final TextView txtPlaca;

  @NonNull
  public final TextView txtRegraEspera;

  @NonNull
  public final TextView txtSubCorrida;

  @NonNull
  public final TextView txtTituloCorrida;

  @NonNull
  public final TextView txtTituloEscolher;

  @NonNull
  public final TextView txtTituloMapa;

  @NonNull
  public final TextView txtTituloPagamento;

  @NonNull
  public final TextView txtValor;

  @NonNull
  public final TextView txtValorC;

  @NonNull
  public final TextView txtValorRotulo;

  @NonNull
  public final LinearLayout vCorrida;

  @NonNull
  public final LinearLayout vEscolher;

  /**
   * Both VideoView fields are stored only; the binding never starts, stops or releases playback,
   * so that is left to callers.
   */
  @NonNull
  public final VideoView videoChegou;

  @NonNull
  public final VideoView videoEspera;

  /**
   * Private so bind is the only way to create an instance, which means every argument has already
   * passed its null check. The parameter order matches the field order and the argument list in
   * bind, so adding a view means updating all three in step.
   */
  private ActivityPassageiroBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout alca,
      @NonNull TextView avisoPorta, @NonNull BarraTopoBinding barra,
      @NonNull LinearLayout boxAlterar, @NonNull LinearLayout boxAvaliar,
      @NonNull LinearLayout boxCarregandoMapa, @NonNull LinearLayout boxConfirmarMapa,
      @NonNull LinearLayout boxContato, @NonNull LinearLayout boxEstimativa,
      @NonNull LinearLayout boxMotorista, @NonNull LinearLayout boxPagar,
      @NonNull LinearLayout boxTrajeto, @NonNull MaterialButton btnAddParadaC,
      @NonNull MaterialButton btnAlterarDestino, @NonNull MaterialButton btnCancelar,
      @NonNull MaterialButton btnCancelarMapa, @NonNull MaterialButton btnChegouOk,
      @NonNull MaterialButton btnConfirmarMapa, @NonNull MaterialButton btnCopiarPix,
      @NonNull MaterialButton btnEnviarNota, @NonNull MaterialButton btnGerarPagamento,
      @NonNull MaterialButton btnLigar, @NonNull MaterialButton btnPedir,
      @NonNull TextView btnPular, @NonNull MaterialButton btnTirarParadaC,
      @NonNull TextView btnTrocarPagamento, @NonNull MaterialButton btnWhats,
      @NonNull FrameLayout chegou, @NonNull LinearLayout chegouCartao,
      @NonNull TextView chegouSub, @NonNull TextView chegouTitulo,
      @NonNull LinearLayout dicaMapa, @NonNull TextView dicaMapaDedo,
      @NonNull TextView dicaMapaSub, @NonNull TextView dicaMapaTitulo,
      @NonNull FrameLayout espera, @NonNull LinearLayout gradePagamento,
      @NonNull RadioGroup grupoServicoPas, @NonNull RadioGroup grupoVeiculoPas,
      @NonNull ImageView imgMotorista, @NonNull ImageView imgQrPix, @NonNull FrameLayout joia,
      @NonNull LinearLayout joiaCartao, @NonNull TextView joiaMao, @NonNull TextView joiaTitulo,
      @NonNull MapView mapa, @NonNull RatingBar nota, @NonNull LinearLayout painel,
      @NonNull PainelScroll painelRolagem, @NonNull ImageView pinoCentro,
      @NonNull ProgressBar progEnderecoMapa, @NonNull RadioButton rbPasCarro,
      @NonNull RadioButton rbPasCorrida, @NonNull RadioButton rbPasEntrega,
      @NonNull RadioButton rbPasMoto, @NonNull View sombraPinoCentro,
      @NonNull TextView txtCarregandoMapa, @NonNull TextView txtCarrosOnline,
      @NonNull TextView txtDestinoC, @NonNull TextView txtDica, @NonNull TextView txtDicaToque,
      @NonNull TextView txtEncerradaAntes, @NonNull TextView txtEnderecoMapa,
      @NonNull TextView txtErro, @NonNull TextView txtEsperaPas, @NonNull TextView txtEta,
      @NonNull TextView txtKm, @NonNull TextView txtMotCarro, @NonNull TextView txtMotNome,
      @NonNull TextView txtOrigemC, @NonNull TextView txtPagInstrucao,
      @NonNull TextView txtPagStatus, @NonNull TextView txtPagamentoC,
      @NonNull TextView txtPagarTitulo, @NonNull TextView txtParadasC,
      @NonNull TextView txtPergunta, @NonNull TextView txtPixCodigo, @NonNull TextView txtPlaca,
      @NonNull TextView txtRegraEspera, @NonNull TextView txtSubCorrida,
      @NonNull TextView txtTituloCorrida, @NonNull TextView txtTituloEscolher,
      @NonNull TextView txtTituloMapa, @NonNull TextView txtTituloPagamento,
      @NonNull TextView txtValor, @NonNull TextView txtValorC, @NonNull TextView txtValorRotulo,
      @NonNull LinearLayout vCorrida, @NonNull LinearLayout vEscolher,
      @NonNull VideoView videoChegou, @NonNull VideoView videoEspera) {
    // Plain reference copies; no view is created, inflated or changed here.
    this.rootView = rootView;
    this.alca = alca;
    this.avisoPorta = avisoPorta;
    this.barra = barra;
    this.boxAlterar = boxAlterar;
    this.boxAvaliar = boxAvaliar;
    this.boxCarregandoMapa = boxCarregandoMapa;
    this.boxConfirmarMapa = boxConfirmarMapa;
    this.boxContato = boxContato;
    this.boxEstimativa = boxEstimativa;
    this.boxMotorista = boxMotorista;
    this.boxPagar = boxPagar;
    this.boxTrajeto = boxTrajeto;
    this.btnAddParadaC = btnAddParadaC;
    this.btnAlterarDestino = btnAlterarDestino;
    this.btnCancelar = btnCancelar;
    this.btnCancelarMapa = btnCancelarMapa;
    this.btnChegouOk = btnChegouOk;
    this.btnConfirmarMapa = btnConfirmarMapa;
    this.btnCopiarPix = btnCopiarPix;
    this.btnEnviarNota = btnEnviarNota;
    this.btnGerarPagamento = btnGerarPagamento;
    this.btnLigar = btnLigar;
    this.btnPedir = btnPedir;
    this.btnPular = btnPular;
    this.btnTirarParadaC = btnTirarParadaC;
    this.btnTrocarPagamento = btnTrocarPagamento;
    this.btnWhats = btnWhats;
    this.chegou = chegou;
    this.chegouCartao = chegouCartao;
    this.chegouSub = chegouSub;
    this.chegouTitulo = chegouTitulo;
    this.dicaMapa = dicaMapa;
    this.dicaMapaDedo = dicaMapaDedo;
    this.dicaMapaSub = dicaMapaSub;
    this.dicaMapaTitulo = dicaMapaTitulo;
    this.espera = espera;
    this.gradePagamento = gradePagamento;
    this.grupoServicoPas = grupoServicoPas;
    this.grupoVeiculoPas = grupoVeiculoPas;
    this.imgMotorista = imgMotorista;
    this.imgQrPix = imgQrPix;
    this.joia = joia;
    this.joiaCartao = joiaCartao;
    this.joiaMao = joiaMao;
    this.joiaTitulo = joiaTitulo;
    this.mapa = mapa;
    this.nota = nota;
    this.painel = painel;
    this.painelRolagem = painelRolagem;
    this.pinoCentro = pinoCentro;
    this.progEnderecoMapa = progEnderecoMapa;
    this.rbPasCarro = rbPasCarro;
    this.rbPasCorrida = rbPasCorrida;
    this.rbPasEntrega = rbPasEntrega;
    this.rbPasMoto = rbPasMoto;
    this.sombraPinoCentro = sombraPinoCentro;
    this.txtCarregandoMapa = txtCarregandoMapa;
    this.txtCarrosOnline = txtCarrosOnline;
    this.txtDestinoC = txtDestinoC;
    this.txtDica = txtDica;
    this.txtDicaToque = txtDicaToque;
    this.txtEncerradaAntes = txtEncerradaAntes;
    this.txtEnderecoMapa = txtEnderecoMapa;
    this.txtErro = txtErro;
    this.txtEsperaPas = txtEsperaPas;
    this.txtEta = txtEta;
    this.txtKm = txtKm;
    this.txtMotCarro = txtMotCarro;
    this.txtMotNome = txtMotNome;
    this.txtOrigemC = txtOrigemC;
    this.txtPagInstrucao = txtPagInstrucao;
    this.txtPagStatus = txtPagStatus;
    this.txtPagamentoC = txtPagamentoC;
    this.txtPagarTitulo = txtPagarTitulo;
    this.txtParadasC = txtParadasC;
    this.txtPergunta = txtPergunta;
    this.txtPixCodigo = txtPixCodigo;
    this.txtPlaca = txtPlaca;
    this.txtRegraEspera = txtRegraEspera;
    this.txtSubCorrida = txtSubCorrida;
    this.txtTituloCorrida = txtTituloCorrida;
    this.txtTituloEscolher = txtTituloEscolher;
    this.txtTituloMapa = txtTituloMapa;
    this.txtTituloPagamento = txtTituloPagamento;
    this.txtValor = txtValor;
    this.txtValorC = txtValorC;
    this.txtValorRotulo = txtValorRotulo;
    this.vCorrida = vCorrida;
    this.vEscolher = vEscolher;
    this.videoChegou = videoChegou;
    this.videoEspera = videoEspera;
  }

  /**
   * Returns the LinearLayout handed to bind. When inflate ran with attachToParent false, this is
   * the view the caller still has to attach.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the layout file are not resolved
   * against any container, and the caller must attach getRoot itself.
   */
  @NonNull
  public static ActivityPassageiroBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false means the three-argument path never reaches addView in this
    // case.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is then called on it. With
   * false, parent may be null and is used only by the inflater for layout parameters.
   */
  @NonNull
  public static ActivityPassageiroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching. LayoutInflater then returns the new
    // layout root instead of the parent, which is what bind needs, while the parent still supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.activity_passageiro, parent, false);
    // Attaching by hand after inflating gives the same tree as an attached inflate but keeps the
    // returned view pointing at the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view surfaces here as the NullPointerException from bind, and by then the root may
    // already have been added to parent.
    return bind(root);
  }

  /**
   * Accepts a root that has already been inflated. The root must be a LinearLayout and must
   * contain every id below among its descendants. Otherwise a NullPointerException naming the
   * first missing id is thrown, or a ClassCastException if a view has the wrong type.
   */
  @NonNull
  public static ActivityPassageiroBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical order of field name, and the block is left at the first gap. A
    // layout lacking both alca and videoEspera therefore reports only alca, because the later ids
    // are never searched.
    missingId: {
      id = R.id.alca;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no descendant has the id. Its generic result is cast to the declared variable type,
      // so a view of another type under this id throws ClassCastException here instead of being
      // reported as missing.
      FrameLayout alca = ViewBindings.findChildViewById(rootView, id);
      if (alca == null) {
        break missingId;
      }

      id = R.id.avisoPorta;
      TextView avisoPorta = ViewBindings.findChildViewById(rootView, id);
      if (avisoPorta == null) {
        break missingId;
      }

      id = R.id.barra;
      // Kept as a plain View because it is wrapped by its own binding next rather than stored
      // directly.
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // Runs right after the null check and before the remaining lookups, so any exception thrown
      // inside BarraTopoBinding.bind propagates from here before the views below are searched.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      id = R.id.boxAlterar;
      LinearLayout boxAlterar = ViewBindings.findChildViewById(rootView, id);
      if (boxAlterar == null) {
        break missingId;
      }

      id = R.id.boxAvaliar;
      LinearLayout boxAvaliar = ViewBindings.findChildViewById(rootView, id);
      if (boxAvaliar == null) {
        break missingId;
      }

      id = R.id.boxCarregandoMapa;
      LinearLayout boxCarregandoMapa = ViewBindings.findChildViewById(rootView, id);
      if (boxCarregandoMapa == null) {
        break missingId;
      }

      id = R.id.boxConfirmarMapa;
      LinearLayout boxConfirmarMapa = ViewBindings.findChildViewById(rootView, id);
      if (boxConfirmarMapa == null) {
        break missingId;
      }

      id = R.id.boxContato;
      LinearLayout boxContato = ViewBindings.findChildViewById(rootView, id);
      if (boxContato == null) {
        break missingId;
      }

      id = R.id.boxEstimativa;
      LinearLayout boxEstimativa = ViewBindings.findChildViewById(rootView, id);
      if (boxEstimativa == null) {
        break missingId;
      }

      id = R.id.boxMotorista;
      LinearLayout boxMotorista = ViewBindings.findChildViewById(rootView, id);
      if (boxMotorista == null) {
        break missingId;
      }

      id = R.id.boxPagar;
      LinearLayout boxPagar = ViewBindings.findChildViewById(rootView, id);
      if (boxPagar == null) {
        break missingId;
      }

      id = R.id.boxTrajeto;
      LinearLayout boxTrajeto = ViewBindings.findChildViewById(rootView, id);
      if (boxTrajeto == null) {
        break missingId;
      }

      id = R.id.btnAddParadaC;
      MaterialButton btnAddParadaC = ViewBindings.findChildViewById(rootView, id);
      if (btnAddParadaC == null) {
        break missingId;
      }

      id = R.id.btnAlterarDestino;
      MaterialButton btnAlterarDestino = ViewBindings.findChildViewById(rootView, id);
      if (btnAlterarDestino == null) {
        break missingId;
      }

      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnCancelarMapa;
      MaterialButton btnCancelarMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarMapa == null) {
        break missingId;
      }

      id = R.id.btnChegouOk;
      MaterialButton btnChegouOk = ViewBindings.findChildViewById(rootView, id);
      if (btnChegouOk == null) {
        break missingId;
      }

      id = R.id.btnConfirmarMapa;
      MaterialButton btnConfirmarMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarMapa == null) {
        break missingId;
      }

      id = R.id.btnCopiarPix;
      MaterialButton btnCopiarPix = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarPix == null) {
        break missingId;
      }

      id = R.id.btnEnviarNota;
      MaterialButton btnEnviarNota = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarNota == null) {
        break missingId;
      }

      id = R.id.btnGerarPagamento;
      MaterialButton btnGerarPagamento = ViewBindings.findChildViewById(rootView, id);
      if (btnGerarPagamento == null) {
        break missingId;
      }

      id = R.id.btnLigar;
      MaterialButton btnLigar = ViewBindings.findChildViewById(rootView, id);
      if (btnLigar == null) {
        break missingId;
      }

      id = R.id.btnPedir;
      MaterialButton btnPedir = ViewBindings.findChildViewById(rootView, id);
      if (btnPedir == null) {
        break missingId;
      }

      // Searched as TextView, so any TextView subclass under this id passes, including a button.
      id = R.id.btnPular;
      TextView btnPular = ViewBindings.findChildViewById(rootView, id);
      if (btnPular == null) {
        break missingId;
      }

      id = R.id.btnTirarParadaC;
      MaterialButton btnTirarParadaC = ViewBindings.findChildViewById(rootView, id);
      if (btnTirarParadaC == null) {
        break missingId;
      }

      id = R.id.btnTrocarPagamento;
      TextView btnTrocarPagamento = ViewBindings.findChildViewById(rootView, id);
      if (btnTrocarPagamento == null) {
        break missingId;
      }

      id = R.id.btnWhats;
      MaterialButton btnWhats = ViewBindings.findChildViewById(rootView, id);
      if (btnWhats == null) {
        break missingId;
      }

      id = R.id.chegou;
      FrameLayout chegou = ViewBindings.findChildViewById(rootView, id);
      if (chegou == null) {
        break missingId;
      }

      id = R.id.chegouCartao;
      LinearLayout chegouCartao = ViewBindings.findChildViewById(rootView, id);
      if (chegouCartao == null) {
        break missingId;
      }

      id = R.id.chegouSub;
      TextView chegouSub = ViewBindings.findChildViewById(rootView, id);
      if (chegouSub == null) {
        break missingId;
      }

      id = R.id.chegouTitulo;
      TextView chegouTitulo = ViewBindings.findChildViewById(rootView, id);
      if (chegouTitulo == null) {
        break missingId;
      }

      id = R.id.dicaMapa;
      LinearLayout dicaMapa = ViewBindings.findChildViewById(rootView, id);
      if (dicaMapa == null) {
        break missingId;
      }

      id = R.id.dicaMapaDedo;
      TextView dicaMapaDedo = ViewBindings.findChildViewById(rootView, id);
      if (dicaMapaDedo == null) {
        break missingId;
      }

      id = R.id.dicaMapaSub;
      TextView dicaMapaSub = ViewBindings.findChildViewById(rootView, id);
      if (dicaMapaSub == null) {
        break missingId;
      }

      id = R.id.dicaMapaTitulo;
      TextView dicaMapaTitulo = ViewBindings.findChildViewById(rootView, id);
      if (dicaMapaTitulo == null) {
        break missingId;
      }

      id = R.id.espera;
      FrameLayout espera = ViewBindings.findChildViewById(rootView, id);
      if (espera == null) {
        break missingId;
      }

      id = R.id.gradePagamento;
      LinearLayout gradePagamento = ViewBindings.findChildViewById(rootView, id);
      if (gradePagamento == null) {
        break missingId;
      }

      id = R.id.grupoServicoPas;
      RadioGroup grupoServicoPas = ViewBindings.findChildViewById(rootView, id);
      if (grupoServicoPas == null) {
        break missingId;
      }

      id = R.id.grupoVeiculoPas;
      RadioGroup grupoVeiculoPas = ViewBindings.findChildViewById(rootView, id);
      if (grupoVeiculoPas == null) {
        break missingId;
      }

      id = R.id.imgMotorista;
      ImageView imgMotorista = ViewBindings.findChildViewById(rootView, id);
      if (imgMotorista == null) {
        break missingId;
      }

      id = R.id.imgQrPix;
      ImageView imgQrPix = ViewBindings.findChildViewById(rootView, id);
      if (imgQrPix == null) {
        break missingId;
      }

      id = R.id.joia;
      FrameLayout joia = ViewBindings.findChildViewById(rootView, id);
      if (joia == null) {
        break missingId;
      }

      id = R.id.joiaCartao;
      LinearLayout joiaCartao = ViewBindings.findChildViewById(rootView, id);
      if (joiaCartao == null) {
        break missingId;
      }

      id = R.id.joiaMao;
      TextView joiaMao = ViewBindings.findChildViewById(rootView, id);
      if (joiaMao == null) {
        break missingId;
      }

      id = R.id.joiaTitulo;
      TextView joiaTitulo = ViewBindings.findChildViewById(rootView, id);
      if (joiaTitulo == null) {
        break missingId;
      }

      id = R.id.mapa;
      MapView mapa = ViewBindings.findChildViewById(rootView, id);
      if (mapa == null) {
        break missingId;
      }

      id = R.id.nota;
      RatingBar nota = ViewBindings.findChildViewById(rootView, id);
      if (nota == null) {
        break missingId;
      }

      id = R.id.painel;
      LinearLayout painel = ViewBindings.findChildViewById(rootView, id);
      if (painel == null) {
        break missingId;
      }

      id = R.id.painelRolagem;
      PainelScroll painelRolagem = ViewBindings.findChildViewById(rootView, id);
      if (painelRolagem == null) {
        break missingId;
      }

      id = R.id.pinoCentro;
      ImageView pinoCentro = ViewBindings.findChildViewById(rootView, id);
      if (pinoCentro == null) {
        break missingId;
      }

      id = R.id.progEnderecoMapa;
      ProgressBar progEnderecoMapa = ViewBindings.findChildViewById(rootView, id);
      if (progEnderecoMapa == null) {
        break missingId;
      }

      // The four rbPas buttons are looked up from rootView, not from their radio groups, so each
      // only has to be a descendant somewhere in the tree.
      id = R.id.rbPasCarro;
      RadioButton rbPasCarro = ViewBindings.findChildViewById(rootView, id);
      if (rbPasCarro == null) {
        break missingId;
      }

      id = R.id.rbPasCorrida;
      RadioButton rbPasCorrida = ViewBindings.findChildViewById(rootView, id);
      if (rbPasCorrida == null) {
        break missingId;
      }

      id = R.id.rbPasEntrega;
      RadioButton rbPasEntrega = ViewBindings.findChildViewById(rootView, id);
      if (rbPasEntrega == null) {
        break missingId;
      }

      id = R.id.rbPasMoto;
      RadioButton rbPasMoto = ViewBindings.findChildViewById(rootView, id);
      if (rbPasMoto == null) {
        break missingId;
      }

      id = R.id.sombraPinoCentro;
      View sombraPinoCentro = ViewBindings.findChildViewById(rootView, id);
      if (sombraPinoCentro == null) {
        break missingId;
      }

      id = R.id.txtCarregandoMapa;
      TextView txtCarregandoMapa = ViewBindings.findChildViewById(rootView, id);
      if (txtCarregandoMapa == null) {
        break missingId;
      }

      id = R.id.txtCarrosOnline;
      TextView txtCarrosOnline = ViewBindings.findChildViewById(rootView, id);
      if (txtCarrosOnline == null) {
        break missingId;
      }

      id = R.id.txtDestinoC;
      TextView txtDestinoC = ViewBindings.findChildViewById(rootView, id);
      if (txtDestinoC == null) {
        break missingId;
      }

      id = R.id.txtDica;
      TextView txtDica = ViewBindings.findChildViewById(rootView, id);
      if (txtDica == null) {
        break missingId;
      }

      id = R.id.txtDicaToque;
      TextView txtDicaToque = ViewBindings.findChildViewById(rootView, id);
      if (txtDicaToque == null) {
        break missingId;
      }

      id = R.id.txtEncerradaAntes;
      TextView txtEncerradaAntes = ViewBindings.findChildViewById(rootView, id);
      if (txtEncerradaAntes == null) {
        break missingId;
      }

      id = R.id.txtEnderecoMapa;
      TextView txtEnderecoMapa = ViewBindings.findChildViewById(rootView, id);
      if (txtEnderecoMapa == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtEsperaPas;
      TextView txtEsperaPas = ViewBindings.findChildViewById(rootView, id);
      if (txtEsperaPas == null) {
        break missingId;
      }

      id = R.id.txtEta;
      TextView txtEta = ViewBindings.findChildViewById(rootView, id);
      if (txtEta == null) {
        break missingId;
      }

      id = R.id.txtKm;
      TextView txtKm = ViewBindings.findChildViewById(rootView, id);
      if (txtKm == null) {
        break missingId;
      }

      id = R.id.txtMotCarro;
      TextView txtMotCarro = ViewBindings.findChildViewById(rootView, id);
      if (txtMotCarro == null) {
        break missingId;
      }

      id = R.id.txtMotNome;
      TextView txtMotNome = ViewBindings.findChildViewById(rootView, id);
      if (txtMotNome == null) {
        break missingId;
      }

      id = R.id.txtOrigemC;
      TextView txtOrigemC = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigemC == null) {
        break missingId;
      }

      id = R.id.txtPagInstrucao;
      TextView txtPagInstrucao = ViewBindings.findChildViewById(rootView, id);
      if (txtPagInstrucao == null) {
        break missingId;
      }

      id = R.id.txtPagStatus;
      TextView txtPagStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtPagStatus == null) {
        break missingId;
      }

      id = R.id.txtPagamentoC;
      TextView txtPagamentoC = ViewBindings.findChildViewById(rootView, id);
      if (txtPagamentoC == null) {
        break missingId;
      }

      id = R.id.txtPagarTitulo;
      TextView txtPagarTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtPagarTitulo == null) {
        break missingId;
      }

      id = R.id.txtParadasC;
      TextView txtParadasC = ViewBindings.findChildViewById(rootView, id);
      if (txtParadasC == null) {
        break missingId;
      }

      id = R.id.txtPergunta;
      TextView txtPergunta = ViewBindings.findChildViewById(rootView, id);
      if (txtPergunta == null) {
        break missingId;
      }

      id = R.id.txtPixCodigo;
      TextView txtPixCodigo = ViewBindings.findChildViewById(rootView, id);
      if (txtPixCodigo == null) {
        break missingId;
      }

      id = R.id.txtPlaca;
      TextView txtPlaca = ViewBindings.findChildViewById(rootView, id);
      if (txtPlaca == null) {
        break missingId;
      }

      id = R.id.txtRegraEspera;
      TextView txtRegraEspera = ViewBindings.findChildViewById(rootView, id);
      if (txtRegraEspera == null) {
        break missingId;
      }

      id = R.id.txtSubCorrida;
      TextView txtSubCorrida = ViewBindings.findChildViewById(rootView, id);
      if (txtSubCorrida == null) {
        break missingId;
      }

      id = R.id.txtTituloCorrida;
      TextView txtTituloCorrida = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloCorrida == null) {
        break missingId;
      }

      id = R.id.txtTituloEscolher;
      TextView txtTituloEscolher = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloEscolher == null) {
        break missingId;
      }

      id = R.id.txtTituloMapa;
      TextView txtTituloMapa = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloMapa == null) {
        break missingId;
      }

      id = R.id.txtTituloPagamento;
      TextView txtTituloPagamento = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloPagamento == null) {
        break missingId;
      }

      id = R.id.txtValor;
      TextView txtValor = ViewBindings.findChildViewById(rootView, id);
      if (txtValor == null) {
        break missingId;
      }

      id = R.id.txtValorC;
      TextView txtValorC = ViewBindings.findChildViewById(rootView, id);
      if (txtValorC == null) {
        break missingId;
      }

      id = R.id.txtValorRotulo;
      TextView txtValorRotulo = ViewBindings.findChildViewById(rootView, id);
      if (txtValorRotulo == null) {
        break missingId;
      }

      id = R.id.vCorrida;
      LinearLayout vCorrida = ViewBindings.findChildViewById(rootView, id);
      if (vCorrida == null) {
        break missingId;
      }

      id = R.id.vEscolher;
      LinearLayout vEscolher = ViewBindings.findChildViewById(rootView, id);
      if (vEscolher == null) {
        break missingId;
      }

      id = R.id.videoChegou;
      VideoView videoChegou = ViewBindings.findChildViewById(rootView, id);
      if (videoChegou == null) {
        break missingId;
      }

      // Last required lookup; reaching the return below means every id above resolved to a
      // non-null view of its declared type.
      id = R.id.videoEspera;
      VideoView videoEspera = ViewBindings.findChildViewById(rootView, id);
      if (videoEspera == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all children were found, so a root of
      // another type passes every lookup and then fails with ClassCastException. binding_barra
      // takes the position of the barra field in place of the raw view.
      return new ActivityPassageiroBinding((LinearLayout) rootView, alca, avisoPorta, binding_barra,
          boxAlterar, boxAvaliar, boxCarregandoMapa, boxConfirmarMapa, boxContato, boxEstimativa,
          boxMotorista, boxPagar, boxTrajeto, btnAddParadaC, btnAlterarDestino, btnCancelar,
          btnCancelarMapa, btnChegouOk, btnConfirmarMapa, btnCopiarPix, btnEnviarNota,
          btnGerarPagamento, btnLigar, btnPedir, btnPular, btnTirarParadaC, btnTrocarPagamento,
          btnWhats, chegou, chegouCartao, chegouSub, chegouTitulo, dicaMapa, dicaMapaDedo,
          dicaMapaSub, dicaMapaTitulo, espera, gradePagamento, grupoServicoPas, grupoVeiculoPas,
          imgMotorista, imgQrPix, joia, joiaCartao, joiaMao, joiaTitulo, mapa, nota, painel,
          painelRolagem, pinoCentro, progEnderecoMapa, rbPasCarro, rbPasCorrida, rbPasEntrega,
          rbPasMoto, sombraPinoCentro, txtCarregandoMapa, txtCarrosOnline, txtDestinoC, txtDica,
          txtDicaToque, txtEncerradaAntes, txtEnderecoMapa, txtErro, txtEsperaPas, txtEta, txtKm,
          txtMotCarro, txtMotNome, txtOrigemC, txtPagInstrucao, txtPagStatus, txtPagamentoC,
          txtPagarTitulo, txtParadasC, txtPergunta, txtPixCodigo, txtPlaca, txtRegraEspera,
          txtSubCorrida, txtTituloCorrida, txtTituloEscolher, txtTituloMapa, txtTituloPagamento,
          txtValor, txtValorC, txtValorRotulo, vCorrida, vEscolher, videoChegou, videoEspera);
    }
    // Reached only through a break, because the block's one successful path returns.
    // getResourceName turns the numeric id into its package:type/entry form, so the message names
    // the view; for example, it ends in id/alca when that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the NonNull return contract of bind and of both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
