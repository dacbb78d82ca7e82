package br.com.raldafen.corridas;

/**
 * Tabela de recursos.
 */
public final class R {
    private R() {
    }

    /** Cores da identidade visual. */
    public static final class color {
        private color() {
        }

        public static int fundo = 0x7f050077;
        public static int fundo_icone = 0x7f050078;
        public static int faixa = 0x7f050073;
        public static int faixa_clara = 0x7f050074;
        public static int asfalto = 0x7f05001d;
        public static int asfalto_2 = 0x7f05001e;
        public static int asfalto_3 = 0x7f05001f;
        public static int linha = 0x7f05007b;
        public static int linha_forte = 0x7f05007c;
        public static int papel = 0x7f05030f;
        public static int suave = 0x7f05031f;
        public static int seg_texto = 0x7f05031e;
        public static int ok = 0x7f05030d;
        public static int ok_claro = 0x7f05030e;
        public static int erro = 0x7f05006f;
        public static int erro_claro = 0x7f050070;
        public static int borda_campo = 0x7f050024;
        public static int chave_trilho = 0x7f050034;
        public static int chave_bola = 0x7f050033;

        public static int cor_campo_borda = 0x7f050040;
        public static int cor_chave_trilho = 0x7f050042;
        public static int cor_chave_bolinha = 0x7f050041;
        public static int cor_modo_fundo = 0x7f050043;
        public static int cor_modo_texto = 0x7f050044;
    }

    /** Identificadores de cada view usada nos códigos Java. */
    public static final class id {
        private id() {
        }

        public static int alca = 0x7f090046;
        public static int areaVideo = 0x7f09004e;
        public static int avisoPorta = 0x7f090055;
        public static int barra = 0x7f090056;
        public static int barraBusca = 0x7f090057;
        public static int boxAlterar = 0x7f09005f;
        public static int boxAvaliar = 0x7f090060;
        public static int boxCarregandoMapa = 0x7f090061;
        public static int boxCodigo = 0x7f090062;
        public static int boxConfirmarMapa = 0x7f090063;
        public static int boxContato = 0x7f090064;
        public static int boxControles = 0x7f090065;
        public static int boxDadosVeiculo = 0x7f090066;
        public static int boxDocs = 0x7f090067;
        public static int boxEnviar = 0x7f090068;
        public static int boxEspera = 0x7f090069;
        public static int boxEstimativa = 0x7f09006a;
        public static int boxFormas = 0x7f09006b;
        public static int boxFotosEntrega = 0x7f09006c;
        public static int boxMotorista = 0x7f09006d;
        public static int boxNovo = 0x7f09006e;
        public static int boxPagUltima = 0x7f09006f;
        public static int boxPagar = 0x7f090070;
        public static int boxParada = 0x7f090071;
        public static int boxPessoa = 0x7f090072;
        public static int boxProxima = 0x7f090073;
        public static int boxRecebendo = 0x7f090074;
        public static int boxServico = 0x7f090075;
        public static int boxTrajeto = 0x7f090076;
        public static int btnAcao = 0x7f090077;
        public static int btnAceitar = 0x7f090078;
        public static int btnAddParadaC = 0x7f090079;
        public static int btnAlterarDestino = 0x7f09007a;
        public static int btnArquivo = 0x7f09007b;
        public static int btnAtender = 0x7f09007c;
        public static int btnAvisoAbrir = 0x7f09007d;
        public static int btnAvisoOk = 0x7f09007e;
        public static int btnBussola = 0x7f09007f;
        public static int btnCancelar = 0x7f090080;
        public static int btnCancelarMapa = 0x7f090081;
        public static int btnCancelarNovo = 0x7f090082;
        public static int btnCentralizar = 0x7f090083;
        public static int btnChegouOk = 0x7f090084;
        public static int btnCheguei = 0x7f090085;
        public static int btnConfirmarCodigo = 0x7f090086;
        public static int btnConfirmarMapa = 0x7f090087;
        public static int btnConfirmarParada = 0x7f090088;
        public static int btnConfirmarParadaPop = 0x7f090089;
        public static int btnConversa = 0x7f09008a;
        public static int btnCopiarPix = 0x7f09008b;
        public static int btnCriar = 0x7f09008c;
        public static int btnCriarConta = 0x7f09008d;
        public static int btnDesistir = 0x7f09008e;
        public static int btnDesistirProxima = 0x7f09008f;
        public static int btnDesligar = 0x7f090090;
        public static int btnEntrar = 0x7f090091;
        public static int btnEnviar = 0x7f090092;
        public static int btnEnviarCodigo = 0x7f090093;
        public static int btnEnviarNota = 0x7f090094;
        public static int btnEsqueci = 0x7f090095;
        public static int btnFacial = 0x7f090096;
        public static int btnFecharParadaPop = 0x7f090097;
        public static int btnFoto = 0x7f090098;
        public static int btnFotografar = 0x7f090099;
        public static int btnGaleria = 0x7f09009a;
        public static int btnGerarPagamento = 0x7f09009b;
        public static int btnLigar = 0x7f09009c;
        public static int btnLigarPas = 0x7f09009d;
        public static int btnMaps = 0x7f09009e;
        public static int btnMenu = 0x7f09009f;
        public static int btnMudo = 0x7f0900a0;
        public static int btnNaoBoneco = 0x7f0900a1;
        public static int btnNaoCompareceu = 0x7f0900a2;
        public static int btnNavApp = 0x7f0900a3;
        public static int btnNovo = 0x7f0900a4;
        public static int btnOfertaAceitar = 0x7f0900a5;
        public static int btnOfertaRecusar = 0x7f0900a6;
        public static int btnOutroEmail = 0x7f0900a7;
        public static int btnPedir = 0x7f0900a8;
        public static int btnPular = 0x7f0900a9;
        public static int btnRecebi = 0x7f0900aa;
        public static int btnRecusar = 0x7f0900ab;
        public static int btnReenviar = 0x7f0900ac;
        public static int btnRemover = 0x7f0900ad;
        public static int btnSair = 0x7f0900ae;
        public static int btnSalvar = 0x7f0900af;
        public static int btnSalvarFormas = 0x7f0900b0;
        public static int btnTentar = 0x7f0900b1;
        public static int btnTirar = 0x7f0900b2;
        public static int btnTirarParadaC = 0x7f0900b3;
        public static int btnTirarParadaMot = 0x7f0900b4;
        public static int btnTrajeto = 0x7f0900b5;
        public static int btnTrocarFoto = 0x7f0900b6;
        public static int btnTrocarPagamento = 0x7f0900b7;
        public static int btnUsarMeuCpf = 0x7f0900b8;
        public static int btnVivaVoz = 0x7f0900b9;
        public static int btnVoltar = 0x7f0900ba;
        public static int btnWaze = 0x7f0900bb;
        public static int btnWhats = 0x7f0900bc;
        public static int btnWhatsPas = 0x7f0900bd;
        public static int cardNav = 0x7f0900c5;
        public static int cartaoBoneco = 0x7f0900c6;
        public static int chamada = 0x7f0900ce;
        public static int chegou = 0x7f0900d1;
        public static int chegouCartao = 0x7f0900d2;
        public static int chegouSub = 0x7f0900d3;
        public static int chegouTitulo = 0x7f0900d4;
        public static int chkAceite = 0x7f0900d5;
        public static int chkEar = 0x7f0900d6;
        public static int dicaMapa = 0x7f0900f8;
        public static int dicaMapaDedo = 0x7f0900f9;
        public static int dicaMapaSub = 0x7f0900fa;
        public static int dicaMapaTitulo = 0x7f0900fb;
        public static int edtAno = 0x7f09010f;
        public static int edtBairro = 0x7f090110;
        public static int edtCep = 0x7f090111;
        public static int edtCidade = 0x7f090112;
        public static int edtCnh = 0x7f090113;
        public static int edtCodigo = 0x7f090114;
        public static int edtComplemento = 0x7f090115;
        public static int edtCor = 0x7f090116;
        public static int edtCpf = 0x7f090117;
        public static int edtEmail = 0x7f090118;
        public static int edtMensagem = 0x7f090119;
        public static int edtModelo = 0x7f09011a;
        public static int edtNome = 0x7f09011b;
        public static int edtNumero = 0x7f09011c;
        public static int edtPlaca = 0x7f09011d;
        public static int edtRua = 0x7f09011e;
        public static int edtSenha = 0x7f09011f;
        public static int edtSenha2 = 0x7f090120;
        public static int edtTelefone = 0x7f090121;
        public static int edtUf = 0x7f090122;
        public static int espera = 0x7f09012a;
        public static int formNovo = 0x7f09013c;
        public static int formVeiculo = 0x7f09013d;
        public static int gradePagamento = 0x7f090143;
        public static int grupoServico = 0x7f090148;
        public static int grupoServicoPas = 0x7f090149;
        public static int grupoTrabalhar = 0x7f09014a;
        public static int grupoVeiculo = 0x7f09014b;
        public static int grupoVeiculoPas = 0x7f09014c;
        public static int grupoVeiculoTipo = 0x7f09014d;
        public static int img1 = 0x7f09015b;
        public static int img2 = 0x7f09015c;
        public static int img3 = 0x7f09015d;
        public static int imgAvatar = 0x7f09015e;
        public static int imgFoto = 0x7f09015f;
        public static int imgMotorista = 0x7f090160;
        public static int imgPassageiro = 0x7f090161;
        public static int imgPerfil = 0x7f090162;
        public static int imgPessoa = 0x7f090163;
        public static int imgQrPix = 0x7f090164;
        public static int joia = 0x7f09016b;
        public static int joiaCartao = 0x7f09016c;
        public static int joiaMao = 0x7f09016d;
        public static int joiaTitulo = 0x7f09016e;
        public static int linhaUsuario = 0x7f09017a;
        public static int linhas = 0x7f09017b;
        public static int lista = 0x7f09017e;
        public static int listaDocs = 0x7f09017f;
        public static int listaFormas = 0x7f090180;
        public static int listaFotosColeta = 0x7f090181;
        public static int listaFotosEntrega = 0x7f090182;
        public static int listaPedidos = 0x7f090183;
        public static int listaSecoes = 0x7f090184;
        public static int listaVeiculos = 0x7f090185;
        public static int mapa = 0x7f090187;
        public static int nota = 0x7f0901cd;
        public static int optEntregas = 0x7f0901e1;
        public static int optMotorista = 0x7f0901e2;
        public static int optPassageiro = 0x7f0901e3;
        public static int painel = 0x7f0901e7;
        public static int painelRolagem = 0x7f0901e8;
        public static int pinoCentro = 0x7f0901f4;
        public static int progEnderecoMapa = 0x7f0901f8;
        public static int progresso = 0x7f0901fb;
        public static int rbCarro = 0x7f0901fe;
        public static int rbEntregas = 0x7f0901ff;
        public static int rbMoto = 0x7f090200;
        public static int rbPasCarro = 0x7f090201;
        public static int rbPasCorrida = 0x7f090202;
        public static int rbPasEntrega = 0x7f090203;
        public static int rbPasMoto = 0x7f090204;
        public static int rbPassageiros = 0x7f090205;
        public static int rbTrabAmbos = 0x7f090206;
        public static int rbTrabEntregas = 0x7f090207;
        public static int rbTrabPassageiros = 0x7f090208;
        public static int rbUsar = 0x7f090209;
        public static int rolagem = 0x7f090211;
        public static int slot1 = 0x7f090232;
        public static int slot2 = 0x7f090233;
        public static int slot3 = 0x7f090234;
        public static int sombraPinoCentro = 0x7f090239;
        public static int swEntregas = 0x7f09024f;
        public static int swMotorista = 0x7f090250;
        public static int swOnline = 0x7f090251;
        public static int swPassageiro = 0x7f090252;
        public static int tilAno = 0x7f090271;
        public static int tilCnh = 0x7f090272;
        public static int tilCpf = 0x7f090273;
        public static int tilEmail = 0x7f090274;
        public static int tilModelo = 0x7f090275;
        public static int tirar1 = 0x7f090277;
        public static int tirar2 = 0x7f090278;
        public static int tirar3 = 0x7f090279;
        public static int tituloCrlv = 0x7f09027d;
        public static int tituloDocs = 0x7f09027e;
        public static int trilhoBusca = 0x7f09028e;
        public static int txtAviso = 0x7f09028f;
        public static int txtAvisoEntregas = 0x7f090290;
        public static int txtAvisoEnvio = 0x7f090291;
        public static int txtAvisoOsasco = 0x7f090292;
        public static int txtAvisoParada = 0x7f090293;
        public static int txtAvisoRepasse = 0x7f090294;
        public static int txtAvisoTexto = 0x7f090295;
        public static int txtAvisoTitulo = 0x7f090296;
        public static int txtCarregandoMapa = 0x7f090297;
        public static int txtCarrosOnline = 0x7f090298;
        public static int txtCepStatus = 0x7f090299;
        public static int txtContagem = 0x7f09029a;
        public static int txtData = 0x7f09029b;
        public static int txtDescricao = 0x7f09029c;
        public static int txtDestino = 0x7f09029d;
        public static int txtDestinoBoneco = 0x7f09029e;
        public static int txtDestinoC = 0x7f09029f;
        public static int txtDica = 0x7f0902a0;
        public static int txtDicaToque = 0x7f0902a1;
        public static int txtDocsAjuda = 0x7f0902a2;
        public static int txtEmailOk = 0x7f0902a3;
        public static int txtEncerradaAntes = 0x7f0902a4;
        public static int txtEndParadaPop = 0x7f0902a5;
        public static int txtEnderecoMapa = 0x7f0902a6;
        public static int txtErro = 0x7f0902a7;
        public static int txtErroNovo = 0x7f0902a8;
        public static int txtEspera = 0x7f0902a9;
        public static int txtEsperaPas = 0x7f0902aa;
        public static int txtEstado = 0x7f0902ab;
        public static int txtEta = 0x7f0902ac;
        public static int txtEtaMot = 0x7f0902ad;
        public static int txtExplica = 0x7f0902ae;
        public static int txtFechado = 0x7f0902af;
        public static int txtFotosColeta = 0x7f0902b0;
        public static int txtFotosEntrega = 0x7f0902b1;
        public static int txtGanhos = 0x7f0902b2;
        public static int txtHorarios = 0x7f0902b3;
        public static int txtInfo = 0x7f0902b4;
        public static int txtInfoBoneco = 0x7f0902b5;
        public static int txtInicial = 0x7f0902b6;
        public static int txtInstrucao = 0x7f0902b7;
        public static int txtKm = 0x7f0902b8;
        public static int txtLegenda = 0x7f0902b9;
        public static int txtMotCarro = 0x7f0902ba;
        public static int txtMotNome = 0x7f0902bb;
        public static int txtNavAlvo = 0x7f0902bc;
        public static int txtNavChegada = 0x7f0902bd;
        public static int txtNavDist = 0x7f0902be;
        public static int txtNavTempo = 0x7f0902bf;
        public static int txtNome = 0x7f0902c0;
        public static int txtNomeBarra = 0x7f0902c1;
        public static int txtNomeDoc = 0x7f0902c2;
        public static int txtNomePerfil = 0x7f0902c3;
        public static int txtOfertaDestino = 0x7f0902c4;
        public static int txtOfertaInfo = 0x7f0902c5;
        public static int txtOfertaOrigem = 0x7f0902c6;
        public static int txtOfertaValor = 0x7f0902c7;
        public static int txtOk = 0x7f0902c8;
        public static int txtOkLogin = 0x7f0902c9;
        public static int txtOrigem = 0x7f0902ca;
        public static int txtOrigemBoneco = 0x7f0902cb;
        public static int txtOrigemC = 0x7f0902cc;
        public static int txtPagInstrucao = 0x7f0902cd;
        public static int txtPagStatus = 0x7f0902ce;
        public static int txtPagUltima = 0x7f0902cf;
        public static int txtPagamentoC = 0x7f0902d0;
        public static int txtPagamentoMot = 0x7f0902d1;
        public static int txtPagarTitulo = 0x7f0902d2;
        public static int txtParadasC = 0x7f0902d3;
        public static int txtParadasMot = 0x7f0902d4;
        public static int txtPasNome = 0x7f0902d5;
        public static int txtPasRotulo = 0x7f0902d6;
        public static int txtPerfilResumo = 0x7f0902d7;
        public static int txtPerfilSituacao = 0x7f0902d8;
        public static int txtPerfilTipo = 0x7f0902d9;
        public static int txtPergunta = 0x7f0902da;
        public static int txtPessoa = 0x7f0902db;
        public static int txtPessoaNome = 0x7f0902dc;
        public static int txtPessoaRotulo = 0x7f0902dd;
        public static int txtPixAtual = 0x7f0902de;
        public static int txtPixCodigo = 0x7f0902df;
        public static int txtPlaca = 0x7f0902e0;
        public static int txtProxima = 0x7f0902e1;
        public static int txtRegraEspera = 0x7f0902e2;
        public static int txtRepasse = 0x7f0902e3;
        public static int txtResumo = 0x7f0902e4;
        public static int txtRotulo = 0x7f0902e5;
        public static int txtSaldo = 0x7f0902e6;
        public static int txtSaldoInfo = 0x7f0902e7;
        public static int txtSeguro = 0x7f0902e8;
        public static int txtSituacao = 0x7f0902e9;
        public static int txtStatus = 0x7f0902ea;
        public static int txtStatusDoc = 0x7f0902eb;
        public static int txtStatusTopo = 0x7f0902ec;
        public static int txtSub = 0x7f0902ed;
        public static int txtSubCorrida = 0x7f0902ee;
        public static int txtSubLogin = 0x7f0902ef;
        public static int txtTempoCodigo = 0x7f0902f0;
        public static int txtTipoAjuda = 0x7f0902f1;
        public static int txtTipoServico = 0x7f0902f2;
        public static int txtTitulo = 0x7f0902f3;
        public static int txtTituloBarra = 0x7f0902f4;
        public static int txtTituloCartao = 0x7f0902f5;
        public static int txtTituloCorrida = 0x7f0902f6;
        public static int txtTituloEscolher = 0x7f0902f7;
        public static int txtTituloMapa = 0x7f0902f8;
        public static int txtTituloPagamento = 0x7f0902f9;
        public static int txtTituloServico = 0x7f0902fa;
        public static int txtTrabalharTitulo = 0x7f0902fb;
        public static int txtTrava = 0x7f0902fc;
        public static int txtValor = 0x7f0902fd;
        public static int txtValorBoneco = 0x7f0902fe;
        public static int txtValorC = 0x7f0902ff;
        public static int txtValorRotulo = 0x7f090300;
        public static int txtVazio = 0x7f090301;
        public static int txtVazioSub = 0x7f090302;
        public static int txtVazioTitulo = 0x7f090303;
        public static int txtVeiculo = 0x7f090304;
        public static int vCodigo = 0x7f09030a;
        public static int vCorrida = 0x7f09030b;
        public static int vEscolher = 0x7f09030c;
        public static int vLinks = 0x7f09030d;
        public static int vVazio = 0x7f09030e;
        public static int vazio1 = 0x7f09030f;
        public static int vazio2 = 0x7f090310;
        public static int vazio3 = 0x7f090311;
        public static int videoBoneco = 0x7f090312;
        public static int videoChegou = 0x7f090313;
        public static int videoEspera = 0x7f090314;
    }

    /** Layouts XML. */
    public static final class layout {
        private layout() {
        }

        public static int activity_cadastro = 0x7f0c001c;
        public static int activity_chat = 0x7f0c001d;
        public static int activity_documentos = 0x7f0c001e;
        public static int activity_esqueci_senha = 0x7f0c001f;
        public static int activity_foto = 0x7f0c0020;
        public static int activity_fotos_entrega = 0x7f0c0021;
        public static int activity_historico = 0x7f0c0022;
        public static int activity_ligacao = 0x7f0c0023;
        public static int activity_login = 0x7f0c0024;
        public static int activity_main = 0x7f0c0025;
        public static int activity_motorista = 0x7f0c0026;
        public static int activity_passageiro = 0x7f0c0027;
        public static int activity_perfil = 0x7f0c0028;
        public static int activity_pix = 0x7f0c0029;
        public static int activity_trajeto = 0x7f0c002a;
        public static int activity_veiculos = 0x7f0c002b;
        public static int barra_topo = 0x7f0c002c;
        public static int dialogo_oferta_proxima = 0x7f0c003e;
        public static int dialogo_parada = 0x7f0c003f;
        public static int form_veiculo = 0x7f0c0040;
        public static int item_corrida = 0x7f0c0043;
        public static int item_documento = 0x7f0c0044;
        public static int item_pedido = 0x7f0c0045;
        public static int item_perfil_cartao = 0x7f0c0046;
        public static int item_perfil_linha = 0x7f0c0047;
        public static int item_veiculo = 0x7f0c0048;
        public static int overlay_aviso = 0x7f0c0082;
        public static int overlay_corrida = 0x7f0c0083;
    }

    /** Ícones do app. */
    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_fg = 0x7f0e0001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f11001e;
    }

    /** Recursos "raw" (sons). */
    public static final class raw {
        private raw() {
        }

        public static int fim_espera = 0x7f100003;
        public static int chegada = 0x7f100000;
        public static int corrida = 0x7f100001;
        public static int offline = 0x7f100004;
        public static int esperando = 0x7f100002;
        public static int online = 0x7f100005;
    }

    public static final class style {
        private style() {
        }

        public static int BotaoEscuro = 0x7f12011f;
        public static int BotaoPrincipal = 0x7f120120;
        public static int BotaoSecundario = 0x7f120121;
        public static int Caixinha = 0x7f120122;
        public static int Campo = 0x7f120123;
        public static int Cartao = 0x7f120127;
        public static int Chave = 0x7f120128;
        public static int Dialogo = 0x7f120129;
        public static int Dialogo_Botao = 0x7f12012a;
        public static int Dialogo_Titulo = 0x7f12012b;
        public static int Erro = 0x7f12012c;
        public static int Forma_Dialogo = 0x7f12012d;
        public static int Forma_Grande = 0x7f12012e;
        public static int Forma_Media = 0x7f12012f;
        public static int MenuPopup = 0x7f120144;
        public static int Radio = 0x7f120153;
        public static int Secao = 0x7f120165;
        public static int Segmento = 0x7f120166;
        public static int Sub = 0x7f1201a5;
        /** Tema da aplicação. */
        public static int Tema = 0x7f1201a6;
        public static int TextoMenu = 0x7f12021f;
        public static int Titulo = 0x7f1202fb;
    }

    /**
     * Recursos "xml": arquivos de configuração que não são layout.
     */
    public static final class xml {
        private xml() {
        }

        public static int caminhos = 0x7f140000;
        public static int rede = 0x7f140001;
    }

    /** Recursos "font". */
    public static final class font {
        private font() {
        }

        public static int figtree = 0x7f080000;
        public static int figtree_extrabold = 0x7f080001;
        public static int figtree_regular = 0x7f080002;
        public static int figtree_semibold = 0x7f080003;
    }

    /** Imagens e fundos desenháveis. */
    public static final class drawable {
        private drawable() {
        }

        public static int alca_fundo = 0x7f070077;
        public static int avatar_anel = 0x7f070078;
        public static int aviso_porta_fundo = 0x7f07007b;
        public static int barra_busca = 0x7f07007c;
        public static int barra_fundo = 0x7f07007d;
        public static int bolha_fundo = 0x7f07007e;
        public static int borda_boneco = 0x7f070080;
        public static int caixa_cinza = 0x7f07008a;
        public static int carro_tras_acesa = 0x7f07008b;
        public static int carro_tras_apagada = 0x7f07008c;
        public static int cartao_fundo = 0x7f07008d;
        public static int circulo_ligacao = 0x7f07008f;
        public static int dica_boneco = 0x7f0700a8;
        public static int dica_mapa_fundo = 0x7f0700a9;
        public static int erro_fundo = 0x7f0700aa;
        public static int escolha_fundo = 0x7f0700ab;
        public static int escolha_icone = 0x7f0700ac;
        public static int etiqueta_alerta = 0x7f0700ad;
        public static int etiqueta_ok = 0x7f0700ae;
        public static int foto_vazia = 0x7f0700af;
        public static int halo_mascote = 0x7f0700b2;
        public static int ic_alvo = 0x7f0700b3;
        public static int ic_bussola = 0x7f0700b5;
        public static int ic_cadeado = 0x7f0700b6;
        public static int ic_camera = 0x7f0700bd;
        public static int ic_email = 0x7f0700c0;
        public static int ic_launcher_foreground = 0x7f0700c2;
        public static int ic_launcher_fundo = 0x7f0700c3;
        public static int ic_menu = 0x7f0700c7;
        public static int ic_notificacao = 0x7f0700d0;
        public static int ic_notificacao_grande = 0x7f0700d1;
        public static int ic_voltar = 0x7f0700d3;
        public static int icone_fundo = 0x7f0700d4;
        public static int mascote = 0x7f0700e3;
        public static int menu_fundo = 0x7f0700ee;
        public static int opcao_fundo = 0x7f070126;
        public static int painel_fundo = 0x7f07012b;
        public static int passageiro_homem = 0x7f07012c;
        public static int passageiro_mulher = 0x7f07012d;
        public static int pedido_fundo = 0x7f07012e;
        public static int perfil_capa = 0x7f07012f;
        public static int pino_centro = 0x7f070131;
        public static int placa_fundo = 0x7f070132;
        public static int ponto_destino = 0x7f070133;
        public static int ponto_origem = 0x7f070134;
        public static int ponto_parada = 0x7f070135;
        public static int seg_fundo = 0x7f070138;
        public static int selo_fundo = 0x7f070139;
        public static int trajeto_fundo = 0x7f07013f;
        public static int trilho_busca = 0x7f070140;
    }
}
