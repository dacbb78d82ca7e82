/*
 * Gives typed, named access to every id-bearing view of the activity_motorista layout, looked up
 * once so callers read fields instead of calling findViewById again and again. Both inflate
 * overloads build the view tree from that layout resource and hand its root to bind. Bind resolves
 * each id in a fixed order, wraps the two included sub-layouts barra and cartaoBoneco in their own
 * binding objects, and passes everything to the private constructor. If any id has no view, bind
 * throws instead of returning, so a returned binding never holds a null field. The fields are
 * final, and the binding keeps no state beyond these references.
 */
package br.com.raldafen.corridas.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.raldafen.corridas.BotaoOnline;
import br.com.raldafen.corridas.PainelScroll;
import br.com.raldafen.corridas.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.osmdroid.views.MapView;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * implementing ViewBinding lets code that only knows that interface reach the root through
 * getRoot.
 */
public final class ActivityMotoristaBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed through getRoot; bind casts the view it
   * receives to LinearLayout, so the layout's top element must be a LinearLayout or a subclass of
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout alca;

  /**
   * Holds a BarraTopoBinding rather than a View: bind finds the view with id barra and passes it
   * to BarraTopoBinding.bind, so the views of that included layout are reached through that
   * object's own fields.
   */
  @NonNull
  public final BarraTopoBinding barra;

  /**
   * Declared as plain View, so bind accepts whatever view class carries this id, and callers get
   * only View methods unless they cast.
   */
  @NonNull
  public final View barraBusca;

  @NonNull
  public final LinearLayout boxEspera;

  @NonNull
  public final LinearLayout boxPagUltima;

  @NonNull
  public final LinearLayout boxParada;

  @NonNull
  public final LinearLayout boxProxima;

  @NonNull
  public final MaterialButton btnAcao;

  @NonNull
  public final FloatingActionButton btnBussola;

  @NonNull
  public final FloatingActionButton btnCentralizar;

  @NonNull
  public final MaterialButton btnCheguei;

  @NonNull
  public final MaterialButton btnConfirmarParada;

  @NonNull
  public final MaterialButton btnDesistir;

  @NonNull
  public final MaterialButton btnDesistirProxima;

  @NonNull
  public final MaterialButton btnFacial;

  @NonNull
  public final MaterialButton btnLigarPas;

  @NonNull
  public final MaterialButton btnMaps;

  @NonNull
  public final MaterialButton btnNaoCompareceu;

  @NonNull
  public final MaterialButton btnNavApp;

  /**
   * Typed TextView despite its prefix, so MaterialButton methods are not available on it without a
   * cast; bind accepts any TextView subclass under this id, Button included.
   */
  @NonNull
  public final TextView btnRecebi;

  @NonNull
  public final MaterialButton btnTirarParadaMot;

  @NonNull
  public final MaterialButton btnWaze;

  @NonNull
  public final MaterialButton btnWhatsPas;

  @NonNull
  public final MaterialCardView cardNav;

  /**
   * Like barra, this is a nested binding built by OverlayCorridaBinding.bind from the view with id
   * cartaoBoneco, not the view itself.
   */
  @NonNull
  public final OverlayCorridaBinding cartaoBoneco;

  @NonNull
  public final FrameLayout chamada;

  @NonNull
  public final RadioGroup grupoTrabalhar;

  @NonNull
  public final ImageView imgPassageiro;

  @NonNull
  public final LinearLayout listaPedidos;

  /**
   * osmdroid map widget; the binding only stores the reference and makes no lifecycle or
   * configuration calls on it, so whoever owns the binding handles those.
   */
  @NonNull
  public final MapView mapa;

  @NonNull
  public final LinearLayout painel;

  /**
   * PainelScroll is one of the app's own view classes; the layout must declare that class or a
   * subclass under this id, or bind's typed assignment fails.
   */
  @NonNull
  public final PainelScroll painelRolagem;

  @NonNull
  public final RadioButton rbTrabAmbos;

  @NonNull
  public final RadioButton rbTrabEntregas;

  @NonNull
  public final RadioButton rbTrabPassageiros;

  /**
   * App-defined BotaoOnline; the same class-match rule as painelRolagem applies when bind assigns
   * it.
   */
  @NonNull
  public final BotaoOnline swOnline;

  @NonNull
  public final FrameLayout trilhoBusca;

  @NonNull
  public final TextView txtAvisoParada;

  @NonNull
  public final TextView txtDestinoC;

  @NonNull
  public final TextView txtErro;

  @NonNull
  public final TextView txtEspera;

  @NonNull
  public final TextView txtEtaMot;

  @NonNull
  public final TextView txtGanhos;

  @NonNull
  public final TextView txtNavAlvo;

  @NonNull
  public final TextView txtNavChegada;

  @NonNull
  public final TextView txtNavDist;

  @NonNull
  public final TextView txtNavTempo;

  @NonNull
  public final TextView txtOk;

  @NonNull
  public final TextView txtOrigemC;

  @NonNull
  public final TextView txtPagUltima;

  @NonNull
  public final TextView txtPagamentoMot;

  @NonNull
  public final TextView txtParadasMot;

  @NonNull
  public final TextView txtPasNome;

  @NonNull
  public final TextView txtPasRotulo;

  @NonNull
  public final TextView txtProxima;

  @NonNull
  public final TextView txtRepasse;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtStatusTopo;

  @NonNull
  public final TextView txtTituloCorrida;

  @NonNull
  public final TextView txtTrabalharTitulo;

  @NonNull
  public final TextView txtTrava;

  @NonNull
  public final TextView txtValorC;

  @NonNull
  public final TextView txtVazioSub;

  @NonNull
  public final TextView txtVazioTitulo;

  @NonNull
  public final TextView txtVeiculo;

  @NonNull
  public final LinearLayout vCorrida;

  @NonNull
  public final LinearLayout vVazio;

  private ActivityMotoristaBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout alca,
      @NonNull BarraTopoBinding barra, @NonNull View barraBusca, @NonNull LinearLayout boxEspera,
      @NonNull LinearLayout boxPagUltima, @NonNull LinearLayout boxParada,
      @NonNull LinearLayout boxProxima, @NonNull MaterialButton btnAcao,
      @NonNull FloatingActionButton btnBussola, @NonNull FloatingActionButton btnCentralizar,
      @NonNull MaterialButton btnCheguei, @NonNull MaterialButton btnConfirmarParada,
      @NonNull MaterialButton btnDesistir, @NonNull MaterialButton btnDesistirProxima,
      @NonNull MaterialButton btnFacial, @NonNull MaterialButton btnLigarPas,
      @NonNull MaterialButton btnMaps, @NonNull MaterialButton btnNaoCompareceu,
      @NonNull MaterialButton btnNavApp, @NonNull TextView btnRecebi,
      @NonNull MaterialButton btnTirarParadaMot, @NonNull MaterialButton btnWaze,
      @NonNull MaterialButton btnWhatsPas, @NonNull MaterialCardView cardNav,
      @NonNull OverlayCorridaBinding cartaoBoneco, @NonNull FrameLayout chamada,
      @NonNull RadioGroup grupoTrabalhar, @NonNull ImageView imgPassageiro,
      @NonNull LinearLayout listaPedidos, @NonNull MapView mapa, @NonNull LinearLayout painel,
      @NonNull PainelScroll painelRolagem, @NonNull RadioButton rbTrabAmbos,
      @NonNull RadioButton rbTrabEntregas, @NonNull RadioButton rbTrabPassageiros,
      @NonNull BotaoOnline swOnline, @NonNull FrameLayout trilhoBusca,
      @NonNull TextView txtAvisoParada, @NonNull TextView txtDestinoC, @NonNull TextView txtErro,
      @NonNull TextView txtEspera, @NonNull TextView txtEtaMot, @NonNull TextView txtGanhos,
      @NonNull TextView txtNavAlvo, @NonNull TextView txtNavChegada, @NonNull TextView txtNavDist,
      @NonNull TextView txtNavTempo, @NonNull TextView txtOk, @NonNull TextView txtOrigemC,
      @NonNull TextView txtPagUltima, @NonNull TextView txtPagamentoMot,
      @NonNull TextView txtParadasMot, @NonNull TextView txtPasNome, @NonNull TextView txtPasRotulo,
      @NonNull TextView txtProxima, @NonNull TextView txtRepasse, @NonNull TextView txtStatus,
      @NonNull TextView txtStatusTopo, @NonNull TextView txtTituloCorrida,
      @NonNull TextView txtTrabalharTitulo, @NonNull TextView txtTrava, @NonNull TextView txtValorC,
      @NonNull TextView txtVazioSub, @NonNull TextView txtVazioTitulo, @NonNull TextView txtVeiculo,
      @NonNull LinearLayout vCorrida, @NonNull LinearLayout vVazio) {
    // One-to-one assignments; each field is final, so it must be set here exactly once. Adding a
    // view means adding a field, a parameter, an assignment here, a lookup in bind and an argument
    // in bind's constructor call, all in matching positions.
    this.rootView = rootView;
    this.alca = alca;
    this.barra = barra;
    this.barraBusca = barraBusca;
    this.boxEspera = boxEspera;
    this.boxPagUltima = boxPagUltima;
    this.boxParada = boxParada;
    this.boxProxima = boxProxima;
    this.btnAcao = btnAcao;
    this.btnBussola = btnBussola;
    this.btnCentralizar = btnCentralizar;
    this.btnCheguei = btnCheguei;
    this.btnConfirmarParada = btnConfirmarParada;
    this.btnDesistir = btnDesistir;
    this.btnDesistirProxima = btnDesistirProxima;
    this.btnFacial = btnFacial;
    this.btnLigarPas = btnLigarPas;
    this.btnMaps = btnMaps;
    this.btnNaoCompareceu = btnNaoCompareceu;
    this.btnNavApp = btnNavApp;
    this.btnRecebi = btnRecebi;
    this.btnTirarParadaMot = btnTirarParadaMot;
    this.btnWaze = btnWaze;
    this.btnWhatsPas = btnWhatsPas;
    this.cardNav = cardNav;
    this.cartaoBoneco = cartaoBoneco;
    this.chamada = chamada;
    this.grupoTrabalhar = grupoTrabalhar;
    this.imgPassageiro = imgPassageiro;
    this.listaPedidos = listaPedidos;
    this.mapa = mapa;
    this.painel = painel;
    this.painelRolagem = painelRolagem;
    this.rbTrabAmbos = rbTrabAmbos;
    this.rbTrabEntregas = rbTrabEntregas;
    this.rbTrabPassageiros = rbTrabPassageiros;
    this.swOnline = swOnline;
    this.trilhoBusca = trilhoBusca;
    this.txtAvisoParada = txtAvisoParada;
    this.txtDestinoC = txtDestinoC;
    this.txtErro = txtErro;
    this.txtEspera = txtEspera;
    this.txtEtaMot = txtEtaMot;
    this.txtGanhos = txtGanhos;
    this.txtNavAlvo = txtNavAlvo;
    this.txtNavChegada = txtNavChegada;
    this.txtNavDist = txtNavDist;
    this.txtNavTempo = txtNavTempo;
    this.txtOk = txtOk;
    this.txtOrigemC = txtOrigemC;
    this.txtPagUltima = txtPagUltima;
    this.txtPagamentoMot = txtPagamentoMot;
    this.txtParadasMot = txtParadasMot;
    this.txtPasNome = txtPasNome;
    this.txtPasRotulo = txtPasRotulo;
    this.txtProxima = txtProxima;
    this.txtRepasse = txtRepasse;
    this.txtStatus = txtStatus;
    this.txtStatusTopo = txtStatusTopo;
    this.txtTituloCorrida = txtTituloCorrida;
    this.txtTrabalharTitulo = txtTrabalharTitulo;
    this.txtTrava = txtTrava;
    this.txtValorC = txtValorC;
    this.txtVazioSub = txtVazioSub;
    this.txtVazioTitulo = txtVazioTitulo;
    this.txtVeiculo = txtVeiculo;
    this.vCorrida = vCorrida;
    this.vVazio = vVazio;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout; this is the view to pass to
   * setContentView or to add to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for the activity case: it inflates with no parent and without attaching, then
   * binds.
   */
  @NonNull
  public static ActivityMotoristaBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no LayoutParams for the root, so layout_
    // attributes on the root element take effect only once some container later assigns params.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, since the attach step
   * calls addView on it.
   */
  @NonNull
  public static ActivityMotoristaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attaching, because LayoutInflater.inflate
    // returns the parent rather than the layout root when it attaches, and bind needs the layout
    // root. Passing parent still lets the inflater create LayoutParams that match the parent's
    // type.
    View root = inflater.inflate(R.layout.activity_motorista, parent, false);
    if (attachToParent) {
      // The manual attach happens before bind runs; the lookups only search below the root, so
      // being inside parent does not change their results.
      parent.addView(root);
    }
    // Returns whatever bind returns or lets its exception through; when attachToParent is true and
    // bind throws, the root stays added to parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is the activity_motorista root. Each lookup uses
   * ViewBindings.findChildViewById, which searches the views below rootView and returns null when
   * none carries the id. The generic result is checked against the declared local type at
   * assignment, so a view of the wrong class raises ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public static ActivityMotoristaBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // Labeled block: the return at its end is the only normal exit, and every failed lookup breaks
    // out to the throw below. Lookups run in the listed order, so when several views are missing
    // only the first one is reported; if both txtOk and vVazio were absent, the message would name
    // txtOk.
    missingId: {
      // id is reassigned before each lookup so that, at a break, it names exactly the view that
      // was not found.
      id = R.id.alca;
      FrameLayout alca = ViewBindings.findChildViewById(rootView, id);
      if (alca == null) {
        break missingId;
      }

      // For an included layout the lookup returns its root as a plain View; the nested binding is
      // built right after the null check.
      id = R.id.barra;
      View barra = ViewBindings.findChildViewById(rootView, id);
      if (barra == null) {
        break missingId;
      }
      // Any exception thrown inside BarraTopoBinding.bind leaves this method directly and skips
      // the missingId path, and the lookups after this point do not run.
      BarraTopoBinding binding_barra = BarraTopoBinding.bind(barra);

      // No narrower type is requested, so any view class under this id passes.
      id = R.id.barraBusca;
      View barraBusca = ViewBindings.findChildViewById(rootView, id);
      if (barraBusca == null) {
        break missingId;
      }

      id = R.id.boxEspera;
      LinearLayout boxEspera = ViewBindings.findChildViewById(rootView, id);
      if (boxEspera == null) {
        break missingId;
      }

      id = R.id.boxPagUltima;
      LinearLayout boxPagUltima = ViewBindings.findChildViewById(rootView, id);
      if (boxPagUltima == null) {
        break missingId;
      }

      id = R.id.boxParada;
      LinearLayout boxParada = ViewBindings.findChildViewById(rootView, id);
      if (boxParada == null) {
        break missingId;
      }

      id = R.id.boxProxima;
      LinearLayout boxProxima = ViewBindings.findChildViewById(rootView, id);
      if (boxProxima == null) {
        break missingId;
      }

      id = R.id.btnAcao;
      MaterialButton btnAcao = ViewBindings.findChildViewById(rootView, id);
      if (btnAcao == null) {
        break missingId;
      }

      id = R.id.btnBussola;
      FloatingActionButton btnBussola = ViewBindings.findChildViewById(rootView, id);
      if (btnBussola == null) {
        break missingId;
      }

      id = R.id.btnCentralizar;
      FloatingActionButton btnCentralizar = ViewBindings.findChildViewById(rootView, id);
      if (btnCentralizar == null) {
        break missingId;
      }

      id = R.id.btnCheguei;
      MaterialButton btnCheguei = ViewBindings.findChildViewById(rootView, id);
      if (btnCheguei == null) {
        break missingId;
      }

      id = R.id.btnConfirmarParada;
      MaterialButton btnConfirmarParada = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarParada == null) {
        break missingId;
      }

      id = R.id.btnDesistir;
      MaterialButton btnDesistir = ViewBindings.findChildViewById(rootView, id);
      if (btnDesistir == null) {
        break missingId;
      }

      id = R.id.btnDesistirProxima;
      MaterialButton btnDesistirProxima = ViewBindings.findChildViewById(rootView, id);
      if (btnDesistirProxima == null) {
        break missingId;
      }

      id = R.id.btnFacial;
      MaterialButton btnFacial = ViewBindings.findChildViewById(rootView, id);
      if (btnFacial == null) {
        break missingId;
      }

      id = R.id.btnLigarPas;
      MaterialButton btnLigarPas = ViewBindings.findChildViewById(rootView, id);
      if (btnLigarPas == null) {
        break missingId;
      }

      id = R.id.btnMaps;
      MaterialButton btnMaps = ViewBindings.findChildViewById(rootView, id);
      if (btnMaps == null) {
        break missingId;
      }

      id = R.id.btnNaoCompareceu;
      MaterialButton btnNaoCompareceu = ViewBindings.findChildViewById(rootView, id);
      if (btnNaoCompareceu == null) {
        break missingId;
      }

      id = R.id.btnNavApp;
      MaterialButton btnNavApp = ViewBindings.findChildViewById(rootView, id);
      if (btnNavApp == null) {
        break missingId;
      }

      // TextView target: a Button or MaterialButton under this id also passes, since both extend
      // TextView.
      id = R.id.btnRecebi;
      TextView btnRecebi = ViewBindings.findChildViewById(rootView, id);
      if (btnRecebi == null) {
        break missingId;
      }

      id = R.id.btnTirarParadaMot;
      MaterialButton btnTirarParadaMot = ViewBindings.findChildViewById(rootView, id);
      if (btnTirarParadaMot == null) {
        break missingId;
      }

      id = R.id.btnWaze;
      MaterialButton btnWaze = ViewBindings.findChildViewById(rootView, id);
      if (btnWaze == null) {
        break missingId;
      }

      id = R.id.btnWhatsPas;
      MaterialButton btnWhatsPas = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsPas == null) {
        break missingId;
      }

      id = R.id.cardNav;
      MaterialCardView cardNav = ViewBindings.findChildViewById(rootView, id);
      if (cardNav == null) {
        break missingId;
      }

      // Second included layout, handled the same way as barra: found as a View, null-checked, then
      // wrapped.
      id = R.id.cartaoBoneco;
      View cartaoBoneco = ViewBindings.findChildViewById(rootView, id);
      if (cartaoBoneco == null) {
        break missingId;
      }
      // As with barra, an exception from OverlayCorridaBinding.bind leaves this method directly,
      // and the remaining lookups from chamada onward are skipped.
      OverlayCorridaBinding binding_cartaoBoneco = OverlayCorridaBinding.bind(cartaoBoneco);

      id = R.id.chamada;
      FrameLayout chamada = ViewBindings.findChildViewById(rootView, id);
      if (chamada == null) {
        break missingId;
      }

      id = R.id.grupoTrabalhar;
      RadioGroup grupoTrabalhar = ViewBindings.findChildViewById(rootView, id);
      if (grupoTrabalhar == null) {
        break missingId;
      }

      id = R.id.imgPassageiro;
      ImageView imgPassageiro = ViewBindings.findChildViewById(rootView, id);
      if (imgPassageiro == null) {
        break missingId;
      }

      id = R.id.listaPedidos;
      LinearLayout listaPedidos = ViewBindings.findChildViewById(rootView, id);
      if (listaPedidos == null) {
        break missingId;
      }

      // Only the reference is taken; binding does not touch tile source, zoom or any other map
      // setting.
      id = R.id.mapa;
      MapView mapa = ViewBindings.findChildViewById(rootView, id);
      if (mapa == null) {
        break missingId;
      }

      id = R.id.painel;
      LinearLayout painel = ViewBindings.findChildViewById(rootView, id);
      if (painel == null) {
        break missingId;
      }

      // The layout must name PainelScroll or a subclass here for this typed assignment to succeed.
      id = R.id.painelRolagem;
      PainelScroll painelRolagem = ViewBindings.findChildViewById(rootView, id);
      if (painelRolagem == null) {
        break missingId;
      }

      id = R.id.rbTrabAmbos;
      RadioButton rbTrabAmbos = ViewBindings.findChildViewById(rootView, id);
      if (rbTrabAmbos == null) {
        break missingId;
      }

      id = R.id.rbTrabEntregas;
      RadioButton rbTrabEntregas = ViewBindings.findChildViewById(rootView, id);
      if (rbTrabEntregas == null) {
        break missingId;
      }

      id = R.id.rbTrabPassageiros;
      RadioButton rbTrabPassageiros = ViewBindings.findChildViewById(rootView, id);
      if (rbTrabPassageiros == null) {
        break missingId;
      }

      // Same rule as painelRolagem: the view under this id must be a BotaoOnline.
      id = R.id.swOnline;
      BotaoOnline swOnline = ViewBindings.findChildViewById(rootView, id);
      if (swOnline == null) {
        break missingId;
      }

      id = R.id.trilhoBusca;
      FrameLayout trilhoBusca = ViewBindings.findChildViewById(rootView, id);
      if (trilhoBusca == null) {
        break missingId;
      }

      id = R.id.txtAvisoParada;
      TextView txtAvisoParada = ViewBindings.findChildViewById(rootView, id);
      if (txtAvisoParada == null) {
        break missingId;
      }

      id = R.id.txtDestinoC;
      TextView txtDestinoC = ViewBindings.findChildViewById(rootView, id);
      if (txtDestinoC == null) {
        break missingId;
      }

      id = R.id.txtErro;
      TextView txtErro = ViewBindings.findChildViewById(rootView, id);
      if (txtErro == null) {
        break missingId;
      }

      id = R.id.txtEspera;
      TextView txtEspera = ViewBindings.findChildViewById(rootView, id);
      if (txtEspera == null) {
        break missingId;
      }

      id = R.id.txtEtaMot;
      TextView txtEtaMot = ViewBindings.findChildViewById(rootView, id);
      if (txtEtaMot == null) {
        break missingId;
      }

      id = R.id.txtGanhos;
      TextView txtGanhos = ViewBindings.findChildViewById(rootView, id);
      if (txtGanhos == null) {
        break missingId;
      }

      id = R.id.txtNavAlvo;
      TextView txtNavAlvo = ViewBindings.findChildViewById(rootView, id);
      if (txtNavAlvo == null) {
        break missingId;
      }

      id = R.id.txtNavChegada;
      TextView txtNavChegada = ViewBindings.findChildViewById(rootView, id);
      if (txtNavChegada == null) {
        break missingId;
      }

      id = R.id.txtNavDist;
      TextView txtNavDist = ViewBindings.findChildViewById(rootView, id);
      if (txtNavDist == null) {
        break missingId;
      }

      id = R.id.txtNavTempo;
      TextView txtNavTempo = ViewBindings.findChildViewById(rootView, id);
      if (txtNavTempo == null) {
        break missingId;
      }

      id = R.id.txtOk;
      TextView txtOk = ViewBindings.findChildViewById(rootView, id);
      if (txtOk == null) {
        break missingId;
      }

      id = R.id.txtOrigemC;
      TextView txtOrigemC = ViewBindings.findChildViewById(rootView, id);
      if (txtOrigemC == null) {
        break missingId;
      }

      id = R.id.txtPagUltima;
      TextView txtPagUltima = ViewBindings.findChildViewById(rootView, id);
      if (txtPagUltima == null) {
        break missingId;
      }

      id = R.id.txtPagamentoMot;
      TextView txtPagamentoMot = ViewBindings.findChildViewById(rootView, id);
      if (txtPagamentoMot == null) {
        break missingId;
      }

      id = R.id.txtParadasMot;
      TextView txtParadasMot = ViewBindings.findChildViewById(rootView, id);
      if (txtParadasMot == null) {
        break missingId;
      }

      id = R.id.txtPasNome;
      TextView txtPasNome = ViewBindings.findChildViewById(rootView, id);
      if (txtPasNome == null) {
        break missingId;
      }

      id = R.id.txtPasRotulo;
      TextView txtPasRotulo = ViewBindings.findChildViewById(rootView, id);
      if (txtPasRotulo == null) {
        break missingId;
      }

      id = R.id.txtProxima;
      TextView txtProxima = ViewBindings.findChildViewById(rootView, id);
      if (txtProxima == null) {
        break missingId;
      }

      id = R.id.txtRepasse;
      TextView txtRepasse = ViewBindings.findChildViewById(rootView, id);
      if (txtRepasse == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtStatusTopo;
      TextView txtStatusTopo = ViewBindings.findChildViewById(rootView, id);
      if (txtStatusTopo == null) {
        break missingId;
      }

      id = R.id.txtTituloCorrida;
      TextView txtTituloCorrida = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloCorrida == null) {
        break missingId;
      }

      id = R.id.txtTrabalharTitulo;
      TextView txtTrabalharTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtTrabalharTitulo == null) {
        break missingId;
      }

      id = R.id.txtTrava;
      TextView txtTrava = ViewBindings.findChildViewById(rootView, id);
      if (txtTrava == null) {
        break missingId;
      }

      id = R.id.txtValorC;
      TextView txtValorC = ViewBindings.findChildViewById(rootView, id);
      if (txtValorC == null) {
        break missingId;
      }

      id = R.id.txtVazioSub;
      TextView txtVazioSub = ViewBindings.findChildViewById(rootView, id);
      if (txtVazioSub == null) {
        break missingId;
      }

      id = R.id.txtVazioTitulo;
      TextView txtVazioTitulo = ViewBindings.findChildViewById(rootView, id);
      if (txtVazioTitulo == null) {
        break missingId;
      }

      id = R.id.txtVeiculo;
      TextView txtVeiculo = ViewBindings.findChildViewById(rootView, id);
      if (txtVeiculo == null) {
        break missingId;
      }

      id = R.id.vCorrida;
      LinearLayout vCorrida = ViewBindings.findChildViewById(rootView, id);
      if (vCorrida == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all views were found.
      id = R.id.vVazio;
      LinearLayout vVazio = ViewBindings.findChildViewById(rootView, id);
      if (vVazio == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only after every lookup succeeded, so a wrong
      // root type throws ClassCastException here rather than the missing-view error. Arguments are
      // positional: swapping two of the same type, such as two TextViews, still compiles but binds
      // each field to the other view.
      return new ActivityMotoristaBinding((LinearLayout) rootView, alca, binding_barra, barraBusca,
          boxEspera, boxPagUltima, boxParada, boxProxima, btnAcao, btnBussola, btnCentralizar,
          btnCheguei, btnConfirmarParada, btnDesistir, btnDesistirProxima, btnFacial, btnLigarPas,
          btnMaps, btnNaoCompareceu, btnNavApp, btnRecebi, btnTirarParadaMot, btnWaze, btnWhatsPas,
          cardNav, binding_cartaoBoneco, chamada, grupoTrabalhar, imgPassageiro, listaPedidos,
          mapa, painel, painelRolagem, rbTrabAmbos, rbTrabEntregas, rbTrabPassageiros, swOnline,
          trilhoBusca, txtAvisoParada, txtDestinoC, txtErro, txtEspera, txtEtaMot, txtGanhos,
          txtNavAlvo, txtNavChegada, txtNavDist, txtNavTempo, txtOk, txtOrigemC, txtPagUltima,
          txtPagamentoMot, txtParadasMot, txtPasNome, txtPasRotulo, txtProxima, txtRepasse,
          txtStatus, txtStatusTopo, txtTituloCorrida, txtTrabalharTitulo, txtTrava, txtValorC,
          txtVazioSub, txtVazioTitulo, txtVeiculo, vCorrida, vVazio);
    }
    // Reached only through a break; getResourceName turns the int id into its full name in
    // package:type/entry form, which is easier to trace than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled as NullPointerException, so callers that want to handle a missing
    // view must catch that type; no partly filled binding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
