/*
 * Translates short code strings into Portuguese display names through two independent lookups. One
 * maps three-character institution codes to institution names, and the other maps one-character
 * codes to category names. Both are static methods with no fields and no shared state, so they can
 * be called in any order, from any thread, with no setup. Each is a single string switch that
 * assigns a local variable, breaks and returns it. Matching is exact on the whole string, with no
 * trimming, padding, parsing or case folding first. A default branch returns a fixed "unknown"
 * text, so any non-null input yields a non-null result.
 */
package br.com.ralvelio.a900.ui.fragments.transaction.billpayment;

/**
 * Holds only stateless static lookups, and the tables exist only as switch labels, so adding,
 * removing or renaming an entry means editing a case in place. No constructor is declared, so the
 * compiler supplies a public one, but an instance carries no state.
 */
public class CodigoBarrasHelper {

    /**
     * Returns the institution name for a code written as exactly three digits with leading zeros
     * kept, such as "001" or "341". The strings "1" and "01" differ from "001", so they reach the
     * default branch. A null argument throws NullPointerException before any case is tested,
     * because Java calls hashCode on the switch value. Every result is a string literal, so the
     * same code always returns the same text.
     */
    public static String getNameBancos(String numConvenio)
    {
        // Declared without a value, and this only compiles because the compiler proves every case
        // and the default assign it before break. A new case that forgets the assignment will
        // therefore fail to compile rather than return garbage.
        String nomeBanco;
        // Java turns a string switch into a hashCode dispatch followed by an equals check, so
        // lookup cost does not grow case by case and the order of the labels does not decide which
        // one matches. Duplicate labels are a compile error, so each code maps to at most one
        // name.
        switch (numConvenio)
        {
            // Labels are listed in ascending numeric order only for readability. Codes absent from
            // the sequence, such as "002", "005" or "006", have no case and resolve to the default
            // text.
            case "001":
                nomeBanco = "Banco do Brasil S.A.";
                break;
            case "003":
                // Many names contain accented letters written directly in the source. The file
                // must be compiled with the encoding it was saved in, or these characters come out
                // garbled in the returned strings.
                nomeBanco = "Banco da Amazônia S.A.";
                break;
            case "004":
                nomeBanco = "Banco do Nordeste do Brasil S.A.";
                break;
            case "007":
                nomeBanco = "Banco Nacional de Desenvolvimento Econômico e Social - BNDES.";
                break;
            case "010":
                nomeBanco = "CREDICOAMO CREDITO RURAL COOPERATIVA.";
                break;
            case "011":
                nomeBanco = "CREDIT SUISSE HEDGING-GRIFFO CORRETORA DE VALORES S.A.";
                break;
            case "012":
                nomeBanco = "Banco Inbursa S.A.";
                break;
            case "014":
                nomeBanco = "State Street Brasil S.A. - Banco Comercial.";
                break;
            case "015":
                nomeBanco = "UBS Brasil Corretora de Câmbio, Títulos e Valores Mobiliários S.A.";
                break;
            case "016":
                nomeBanco = "COOPERATIVA DE CRÉDITO MÚTUO DOS DESPACHANTES DE TRÂNSITO DE SANTA CATARINA E RI.";
                break;
            case "017":
                nomeBanco = "BNY Mellon Banco S.A.";
                break;
            case "018":
                nomeBanco = "Banco Tricury S.A.";
                break;
            case "021":
                nomeBanco = "BANESTES S.A. Banco do Estado do Espírito Santo.";
                break;
            case "024":
                nomeBanco = "Banco BANDEPE S.A.";
                break;
            case "025":
                nomeBanco = "Banco Alfa S.A.";
                break;
            case "029":
                nomeBanco = "Banco Itaú Consignado S.A.";
                break;
            // Worked example: getNameBancos("033") matches this label, assigns the name below,
            // breaks and returns "Banco Santander (Brasil) S.A.". The input "33" matches no label
            // and returns "Banco Desconhecido." instead.
            case "033":
                nomeBanco = "Banco Santander (Brasil) S.A.";
                break;
            case "036":
                nomeBanco = "Banco Bradesco BBI S.A.";
                break;
            case "037":
                nomeBanco = "Banco do Estado do Pará S.A.";
                break;
            case "040":
                nomeBanco = "Banco Cargill S.A.";
                break;
            case "041":
                nomeBanco = "Banco do Estado do Rio Grande do Sul S.A.";
                break;
            case "047":
                nomeBanco = "Banco do Estado de Sergipe S.A.";
                break;
            case "060":
                nomeBanco = "Confidence Corretora de Câmbio S.A.";
                break;
            case "062":
                nomeBanco = "Hipercard Banco Múltiplo S.A.";
                break;
            case "063":
                nomeBanco = "Banco Bradescard S.A.";
                break;
            case "064":
                nomeBanco = "Goldman Sachs do Brasil Banco Múltiplo S.A.";
                break;
            case "065":
                nomeBanco = "Banco Andbank (Brasil) S.A.";
                break;
            case "066":
                nomeBanco = "Banco Morgan Stanley S.A.";
                break;
            case "069":
                nomeBanco = "Banco Crefisa S.A.";
                break;
            case "070":
                nomeBanco = "BRB - Banco de Brasília S.A.";
                break;
            case "074":
                nomeBanco = "Banco J. Safra S.A.";
                break;
            case "075":
                nomeBanco = "Banco ABN AMRO S.A.";
                break;
            case "076":
                nomeBanco = "Banco KDB S.A.";
                break;
            case "077":
                nomeBanco = "Banco Inter S.A.";
                break;
            case "078":
                nomeBanco = "Haitong Banco de Investimento do Brasil S.A.";
                break;
            case "079":
                nomeBanco = "Banco Original do Agronegócio S.A.";
                break;
            case "080":
                nomeBanco = "B&T CORRETORA DE CAMBIO LTDA.";
                break;
            case "081":
                nomeBanco = "BancoSeguro S.A.";
                break;
            case "082":
                nomeBanco = "Banco Topázio S.A.";
                break;
            case "083":
                nomeBanco = "Banco da China Brasil S.A.";
                break;
            case "084":
                nomeBanco = "Uniprime Norte do Paraná - Coop de Economia e Crédito Mútuo dos Médicos.";
                break;
            case "085":
                nomeBanco = "Cooperativa Central de Crédito - AILOS.";
                break;
            case "089":
                nomeBanco = "CREDISAN COOPERATIVA DE CRÉDITO.";
                break;
            case "091":
                nomeBanco = "CENTRAL DE COOPERATIVAS DE ECONOMIA E CRÉDITO MÚTUO DO ESTADO DO RIO GRANDE DO S.";
                break;
            case "092":
                nomeBanco = "Brickell S.A. Crédito.";
                break;
            case "093":
                nomeBanco = "POLOCRED SOCIEDADE DE CRÉDITO AO MICROEMPREENDEDOR E À EMPRESA DE PEQUENO PORT.";
                break;
            case "094":
                nomeBanco = "Banco Finaxis S.A.";
                break;
            case "095":
                nomeBanco = "Travelex Banco de Câmbio S.A.";
                break;
            case "096":
                nomeBanco = "Banco B3 S.A.";
                break;
            case "097":
                nomeBanco = "Cooperativa Central de Crédito Noroeste Brasileiro Ltda.";
                break;
            case "098":
                nomeBanco = "Credialiança Cooperativa de Crédito Rural.";
                break;
            case "099":
                nomeBanco = "UNIPRIME CENTRAL - CENTRAL INTERESTADUAL DE COOPERATIVAS DE CREDITO LTDA.";
                break;
            case "100":
                nomeBanco = "Planner Corretora de Valores S.A.";
                break;
            case "101":
                nomeBanco = "RENASCENCA DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "102":
                nomeBanco = "XP INVESTIMENTOS CORRETORA DE CÂMBIO,TÍTULOS E VALORES MOBILIÁRIOS S/A.";
                break;
            // Most names in this table end with a period, including ones whose last word already
            // ends in one, as here. The literal is returned exactly as written, so code that
            // appends punctuation or compares names as text sees that period.
            case "104":
                nomeBanco = "Caixa Econômica Federal.";
                break;
            case "105":
                nomeBanco = "Lecca Crédito, Financiamento e Investimento S/A.";
                break;
            case "107":
                nomeBanco = "Banco BOCOM BBM S.A.";
                break;
            case "108":
                nomeBanco = "PORTOCRED S.A. - CREDITO, FINANCIAMENTO E INVESTIMENTO.";
                break;
            case "111":
                nomeBanco = "OLIVEIRA TRUST DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIARIOS S.A.";
                break;
            case "113":
                nomeBanco = "Magliano S.A. Corretora de Cambio e Valores Mobiliarios.";
                break;
            case "114":
                nomeBanco = "Central Cooperativa de Crédito no Estado do Espírito Santo - CECOOP.";
                break;
            case "117":
                nomeBanco = "ADVANCED CORRETORA DE CÂMBIO LTDA.";
                break;
            case "119":
                nomeBanco = "Banco Western Union do Brasil S.A.";
                break;
            case "120":
                nomeBanco = "Banco Rodobens S.A.";
                break;
            case "121":
                nomeBanco = "Banco Agibank S.A.";
                break;
            case "122":
                nomeBanco = "Banco Bradesco BERJ S.A.";
                break;
            case "124":
                nomeBanco = "Banco Woori Bank do Brasil S.A.";
                break;
            case "125":
                nomeBanco = "Plural S.A. - Banco Múltiplo.";
                break;
            case "126":
                nomeBanco = "BR Partners Banco de Investimento S.A.";
                break;
            case "127":
                nomeBanco = "Codepe Corretora de Valores e Câmbio S.A.";
                break;
            case "128":
                nomeBanco = "MS Bank S.A. Banco de Câmbio.";
                break;
            case "129":
                nomeBanco = "UBS Brasil Banco de Investimento S.A.";
                break;
            case "130":
                nomeBanco = "CARUANA S.A. - SOCIEDADE DE CRÉDITO, FINANCIAMENTO E INVESTIMENTO.";
                break;
            case "131":
                nomeBanco = "TULLETT PREBON BRASIL CORRETORA DE VALORES E CÂMBIO LTDA.";
                break;
            case "132":
                nomeBanco = "ICBC do Brasil Banco Múltiplo S.A.";
                break;
            case "133":
                nomeBanco = "CONFEDERAÇÃO NACIONAL DAS COOPERATIVAS CENTRAIS DE CRÉDITO E ECONOMIA FAMILIAR E.";
                break;
            case "134":
                nomeBanco = "BGC LIQUIDEZ DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "136":
                nomeBanco = "CONFEDERAÇÃO NACIONAL DAS COOPERATIVAS CENTRAIS UNICRED LTDA. - UNICRED DO BRASI.";
                break;
            case "138":
                nomeBanco = "Get Money Corretora de Câmbio S.A.";
                break;
            case "139":
                nomeBanco = "Intesa Sanpaolo Brasil S.A. - Banco Múltiplo.";
                break;
            case "140":
                nomeBanco = "Easynvest - Título Corretora de Valores SA.";
                break;
            case "142":
                nomeBanco = "Broker Brasil Corretora de Câmbio Ltda.";
                break;
            case "143":
                nomeBanco = "Treviso Corretora de Câmbio S.A.";
                break;
            case "144":
                nomeBanco = "BEXS Banco de Câmbio S.A.";
                break;
            case "145":
                nomeBanco = "LEVYCAM - CORRETORA DE CAMBIO E VALORES LTDA.";
                break;
            case "146":
                nomeBanco = "GUITTA CORRETORA DE CAMBIO LTDA.";
                break;
            case "149":
                nomeBanco = "Facta Financeira S.A. - Crédito Financiamento e Investimento.";
                break;
            case "157":
                nomeBanco = "ICAP do Brasil Corretora de Títulos e Valores Mobiliários Ltda.";
                break;
            case "159":
                nomeBanco = "Casa do Crédito S.A. Sociedade de Crédito ao Microempreendedor.";
                break;
            case "163":
                nomeBanco = "Commerzbank Brasil S.A. - Banco Múltiplo.";
                break;
            case "169":
                nomeBanco = "Banco Olé Bonsucesso Consignado S.A.";
                break;
            case "173":
                nomeBanco = "BRL Trust Distribuidora de Títulos e Valores Mobiliários S.A.";
                break;
            case "174":
                nomeBanco = "PERNAMBUCANAS FINANCIADORA S.A. - CRÉDITO, FINANCIAMENTO E INVESTIMENTO.";
                break;
            case "177":
                nomeBanco = "Guide Investimentos S.A. Corretora de Valores.";
                break;
            case "180":
                nomeBanco = "CM CAPITAL MARKETS CORRETORA DE CÂMBIO, TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "183":
                nomeBanco = "SOCRED S.A. - SOCIEDADE DE CRÉDITO AO MICROEMPREENDEDOR E À EMPRESA DE PEQUENO P.";
                break;
            case "184":
                nomeBanco = "Banco Itaú BBA S.A.";
                break;
            case "188":
                nomeBanco = "ATIVA INVESTIMENTOS S.A. CORRETORA DE TÍTULOS, CÂMBIO E VALORES.";
                break;
            case "189":
                nomeBanco = "HS FINANCEIRA S/A CREDITO, FINANCIAMENTO E INVESTIMENTOS.";
                break;
            case "190":
                nomeBanco = "SERVICOOP - COOPERATIVA DE CRÉDITO DOS SERVIDORES PÚBLICOS ESTADUAIS DO RIO GRAN.";
                break;
            case "191":
                nomeBanco = "Nova Futura Corretora de Títulos e Valores Mobiliários Ltda.";
                break;
            case "194":
                nomeBanco = "PARMETAL DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "196":
                nomeBanco = "FAIR CORRETORA DE CAMBIO S.A.";
                break;
            case "197":
                nomeBanco = "Stone Pagamentos S.A.";
                break;
            case "208":
                nomeBanco = "Banco BTG Pactual S.A.";
                break;
            case "212":
                nomeBanco = "Banco Original S.A.";
                break;
            case "213":
                nomeBanco = "Banco Arbi S.A.";
                break;
            case "217":
                nomeBanco = "Banco John Deere S.A.";
                break;
            case "218":
                nomeBanco = "Banco BS2 S.A.";
                break;
            case "222":
                nomeBanco = "Banco Credit Agricole Brasil S.A.";
                break;
            case "224":
                nomeBanco = "Banco Fibra S.A.";
                break;
            case "233":
                nomeBanco = "Banco Cifra S.A.";
                break;
            // Worked example: "237" returns "Banco Bradesco S.A.". The four-character "0237" and "
            // 237", with a leading space, match nothing and fall to the default, because whole
            // strings are compared with no trimming.
            case "237":
                nomeBanco = "Banco Bradesco S.A.";
                break;
            case "241":
                nomeBanco = "Banco Clássico S.A.";
                break;
            case "243":
                nomeBanco = "Banco Máxima S.A.";
                break;
            case "246":
                nomeBanco = "Banco ABC Brasil S.A.";
                break;
            case "249":
                nomeBanco = "Banco Investcred Unibanco S.A.";
                break;
            case "250":
                nomeBanco = "BCV - Banco de Crédito e Varejo S.A.";
                break;
            case "253":
                nomeBanco = "Bexs Corretora de Câmbio S/A.";
                break;
            case "254":
                nomeBanco = "Paraná Banco S.A.";
                break;
            case "259":
                nomeBanco = "MONEYCORP BANCO DE CÂMBIO S.A.";
                break;
            // Lookup depends only on the code string and never on the kind of institution named.
            // Payment companies, brokers and cooperatives share one flat table with banks and are
            // returned the same way.
            case "260":
                nomeBanco = "Nu Pagamentos S.A.";
                break;
            case "265":
                nomeBanco = "Banco Fator S.A.";
                break;
            case "266":
                nomeBanco = "Banco Cédula S.A.";
                break;
            case "268":
                nomeBanco = "BARI COMPANHIA HIPOTECÁRIA.";
                break;
            case "269":
                nomeBanco = "HSBC Brasil S.A. - Banco de Investimento.";
                break;
            case "270":
                nomeBanco = "Sagitur Corretora de Câmbio Ltda.";
                break;
            case "271":
                nomeBanco = "IB Corretora de Câmbio, Títulos e Valores Mobiliários S.A.";
                break;
            case "272":
                nomeBanco = "AGK CORRETORA DE CAMBIO S.A.";
                break;
            case "273":
                nomeBanco = "Cooperativa de Crédito Rural de São Miguel do Oeste - Sulcredi/São Miguel.";
                break;
            case "274":
                nomeBanco = "MONEY PLUS SOCIEDADE DE CRÉDITO AO MICROEMPREENDEDOR E A EMPRESA DE PEQUENO PORT.";
                break;
            case "276":
                nomeBanco = "Senff S.A. - Crédito, Financiamento e Investimento.";
                break;
            case "278":
                nomeBanco = "Genial Investimentos Corretora de Valores Mobiliários S.A.";
                break;
            case "279":
                nomeBanco = "COOPERATIVA DE CREDITO RURAL DE PRIMAVERA DO LESTE.";
                break;
            case "280":
                nomeBanco = "Avista S.A. Crédito, Financiamento e Investimento.";
                break;
            case "281":
                nomeBanco = "Cooperativa de Crédito Rural Coopavel.";
                break;
            case "283":
                nomeBanco = "RB CAPITAL INVESTIMENTOS DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS LIMITADA.";
                break;
            case "285":
                nomeBanco = "Frente Corretora de Câmbio Ltda.";
                break;
            case "286":
                nomeBanco = "COOPERATIVA DE CRÉDITO RURAL DE OURO SULCREDI/OURO.";
                break;
            case "288":
                nomeBanco = "CAROL DISTRIBUIDORA DE TITULOS E VALORES MOBILIARIOS LTDA.";
                break;
            case "289":
                nomeBanco = "DECYSEO CORRETORA DE CAMBIO LTDA.";
                break;
            case "290":
                nomeBanco = "Pagseguro Internet S.A.";
                break;
            case "292":
                nomeBanco = "BS2 Distribuidora de Títulos e Valores Mobiliários S.A.";
                break;
            case "293":
                nomeBanco = "Lastro RDV Distribuidora de Títulos e Valores Mobiliários Ltda.";
                break;
            case "296":
                nomeBanco = "VISION S.A. CORRETORA DE CAMBIO.";
                break;
            case "298":
                nomeBanco = "Vip's Corretora de Câmbio Ltda.";
                break;
            case "299":
                nomeBanco = "SOROCRED CRÉDITO, FINANCIAMENTO E INVESTIMENTO S.A.";
                break;
            case "300":
                nomeBanco = "Banco de La Nacion Argentina.";
                break;
            case "301":
                nomeBanco = "BPP Instituição de Pagamento S.A.";
                break;
            case "306":
                nomeBanco = "PORTOPAR DISTRIBUIDORA DE TITULOS E VALORES MOBILIARIOS LTDA.";
                break;
            case "307":
                nomeBanco = "Terra Investimentos Distribuidora de Títulos e Valores Mobiliários Ltda.";
                break;
            case "309":
                nomeBanco = "CAMBIONET CORRETORA DE CÂMBIO LTDA.";
                break;
            case "310":
                nomeBanco = "VORTX DISTRIBUIDORA DE TITULOS E VALORES MOBILIARIOS LTDA.";
                break;
            case "315":
                nomeBanco = "PI Distribuidora de Títulos e Valores Mobiliários S.A.";
                break;
            case "318":
                nomeBanco = "Banco BMG S.A.";
                break;
            case "319":
                nomeBanco = "OM DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "320":
                nomeBanco = "China Construction Bank (Brasil) Banco Múltiplo S.A.";
                break;
            case "321":
                nomeBanco = "CREFAZ SOCIEDADE DE CRÉDITO AO MICROEMPREENDEDOR E A EMPRESA DE PEQUENO PORTE LT.";
                break;
            case "322":
                nomeBanco = "Cooperativa de Crédito Rural de Abelardo Luz - Sulcredi/Crediluz.";
                break;
            case "323":
                nomeBanco = "MERCADOPAGO.COM REPRESENTACOES LTDA.";
                break;
            case "325":
                nomeBanco = "Órama Distribuidora de Títulos e Valores Mobiliários S.A.";
                break;
            case "326":
                nomeBanco = "PARATI - CREDITO, FINANCIAMENTO E INVESTIMENTO S.A.";
                break;
            case "329":
                nomeBanco = "QI Sociedade de Crédito Direto S.A.";
                break;
            case "330":
                nomeBanco = "Banco Bari de Investimentos e Financiamentos S/A.";
                break;
            case "331":
                nomeBanco = "Fram Capital Distribuidora de Títulos e Valores Mobiliários S.A.";
                break;
            case "332":
                nomeBanco = "Acesso Soluções de Pagamento S.A.";
                break;
            case "335":
                nomeBanco = "Banco Digio S.A.";
                break;
            case "336":
                nomeBanco = "Banco C6 S.A.";
                break;
            case "340":
                nomeBanco = "Super Pagamentos e Administração de Meios Eletrônicos S.A.";
                break;
            // Worked example: "341" returns "Itaú Unibanco S.A.", while "652" further down returns
            // a different literal. Each code keeps its own entry even when names look related.
            case "341":
                nomeBanco = "Itaú Unibanco S.A.";
                break;
            case "342":
                nomeBanco = "Creditas Sociedade de Crédito Direto S.A.";
                break;
            case "343":
                nomeBanco = "FFA SOCIEDADE DE CRÉDITO AO MICROEMPREENDEDOR E À EMPRESA DE PEQUENO PORTE LTDA.";
                break;
            case "348":
                nomeBanco = "Banco XP S.A.";
                break;
            case "349":
                nomeBanco = "AMAGGI S.A. - CRÉDITO, FINANCIAMENTO E INVESTIMENTO.";
                break;
            case "352":
                nomeBanco = "TORO CORRETORA DE TÍTULOS E VALORES MOBILIÁRIOS LTDA.";
                break;
            case "354":
                nomeBanco = "NECTON INVESTIMENTOS S.A. CORRETORA DE VALORES MOBILIÁRIOS E COMMODITIES.";
                break;
            case "355":
                nomeBanco = "ÓTIMO SOCIEDADE DE CRÉDITO DIRETO S.A.";
                break;
            case "364":
                nomeBanco = "GERENCIANET PAGAMENTOS DO BRASIL LTDA.";
                break;
            case "365":
                nomeBanco = "SOLIDUS S.A. CORRETORA DE CAMBIO E VALORES MOBILIARIOS.";
                break;
            case "366":
                nomeBanco = "Banco Société Générale Brasil S.A.";
                break;
            case "367":
                nomeBanco = "VITREO DISTRIBUIDORA DE TÍTULOS E VALORES MOBILIÁRIOS S.A.";
                break;
            case "370":
                nomeBanco = "Banco Mizuho do Brasil S.A.";
                break;
            case "373":
                nomeBanco = "UP.P SOCIEDADE DE EMPRÉSTIMO ENTRE PESSOAS S.A.";
                break;
            case "376":
                nomeBanco = "Banco J. P. Morgan S.A.";
                break;
            case "389":
                nomeBanco = "Banco Mercantil do Brasil S.A.";
                break;
            case "394":
                nomeBanco = "Banco Bradesco Financiamentos S.A.";
                break;
            case "399":
                nomeBanco = "Kirton Bank S.A. - Banco Múltiplo.";
                break;
            // The gaps widen past this region: codes between "400" and "757" with no label here,
            // for example "500", return the default text.
            case "412":
                nomeBanco = "Banco Capital S.A.";
                break;
            case "422":
                nomeBanco = "Banco Safra S.A.";
                break;
            case "456":
                nomeBanco = "Banco MUFG Brasil S.A.";
                break;
            case "464":
                nomeBanco = "Banco Sumitomo Mitsui Brasileiro S.A.";
                break;
            case "473":
                nomeBanco = "Banco Caixa Geral - Brasil S.A.";
                break;
            case "477":
                nomeBanco = "Citibank N.A.";
                break;
            case "479":
                nomeBanco = "Banco ItauBank S.A.";
                break;
            case "487":
                nomeBanco = "Deutsche Bank S.A. - Banco Alemão.";
                break;
            case "488":
                nomeBanco = "JPMorgan Chase Bank.";
                break;
            case "492":
                nomeBanco = "ING Bank N.V.";
                break;
            case "495":
                nomeBanco = "Banco de La Provincia de Buenos Aires.";
                break;
            case "505":
                nomeBanco = "Banco Credit Suisse (Brasil) S.A.";
                break;
            case "545":
                nomeBanco = "SENSO CORRETORA DE CAMBIO E VALORES MOBILIARIOS S.A.";
                break;
            case "600":
                nomeBanco = "Banco Luso Brasileiro S.A.";
                break;
            case "604":
                nomeBanco = "Banco Industrial do Brasil S.A.";
                break;
            case "610":
                nomeBanco = "Banco VR S.A.";
                break;
            case "611":
                nomeBanco = "Banco Paulista S.A.";
                break;
            case "612":
                nomeBanco = "Banco Guanabara S.A.";
                break;
            case "613":
                nomeBanco = "Omni Banco S.A.";
                break;
            case "623":
                nomeBanco = "Banco PAN S.A.";
                break;
            case "626":
                nomeBanco = "Banco Ficsa S.A.";
                break;
            case "630":
                nomeBanco = "Banco Smartbank S.A.";
                break;
            case "633":
                nomeBanco = "Banco Rendimento S.A.";
                break;
            case "634":
                nomeBanco = "Banco Triângulo S.A.";
                break;
            case "637":
                nomeBanco = "Banco Sofisa S.A.";
                break;
            case "643":
                nomeBanco = "Banco Pine S.A.";
                break;
            case "652":
                nomeBanco = "Itaú Unibanco Holding S.A.";
                break;
            case "653":
                nomeBanco = "Banco Indusval S.A.";
                break;
            case "654":
                nomeBanco = "Banco A.J.Renner S.A.";
                break;
            case "655":
                nomeBanco = "Banco Votorantim S.A.";
                break;
            case "707":
                nomeBanco = "Banco Daycoval S.A.";
                break;
            case "712":
                nomeBanco = "Banco Ourinvest S.A.";
                break;
            case "739":
                nomeBanco = "Banco Cetelem S.A.";
                break;
            case "741":
                nomeBanco = "Banco Ribeirão Preto S.A.";
                break;
            case "743":
                nomeBanco = "Banco Semear S.A.";
                break;
            case "745":
                nomeBanco = "Banco Citibank S.A.";
                break;
            case "746":
                nomeBanco = "Banco Modal S.A.";
                break;
            case "747":
                nomeBanco = "Banco Rabobank International Brasil S.A.";
                break;
            case "748":
                nomeBanco = "Banco Cooperativo Sicredi S.A.";
                break;
            case "751":
                nomeBanco = "Scotiabank Brasil S.A. Banco Múltiplo.";
                break;
            case "752":
                nomeBanco = "Banco BNP Paribas Brasil S.A.";
                break;
            case "753":
                nomeBanco = "Novo Banco Continental S.A. - Banco Múltiplo.";
                break;
            case "754":
                nomeBanco = "Banco Sistema S.A.";
                break;
            case "755":
                nomeBanco = "Bank of America Merrill Lynch Banco Múltiplo S.A.";
                break;
            case "756":
                nomeBanco = "Banco Cooperativo do Brasil S.A. - BANCOOB.";
                break;
            // "757" is the highest listed code. Every three-digit string from "758" to "999"
            // reaches the default, as does "000", which has no case either.
            case "757":
                nomeBanco = "Banco KEB HANA do Brasil S.A.";
                break;
            // Catches the empty string, codes of the wrong length, codes with no label and any
            // non-digit text. For a non-null argument the method therefore always returns one of
            // the listed literals or the text below, and never throws.
            default:
                // A miss is signalled only by this literal. No flag, null or exception marks it,
                // so a caller that needs to know whether the code was recognised must compare the
                // result with this exact text, trailing period included.
                nomeBanco = "Banco Desconhecido.";
                break;
        }

        // This is the only exit, reached from every branch through break, so the returned value is
        // the one assigned by the single matching branch.
        return nomeBanco;
    }

    /**
     * Returns a category name for a one-character code. Labels cover "1" through "7" and "9"; "8"
     * has no case. Matching is exact, so "01", " 1" or any longer string return the default text,
     * and a null argument throws NullPointerException when the switch computes its hash. This
     * lookup shares nothing with getNameBancos and can be called on its own.
     */
    public static String getNameConvenios(String convenio)
    {
        // Assigned on every path below, which the compiler checks before it allows the return.
        String nomeConvenio;
        // Uses the same hash-then-equals string switch as the institution lookup. Label order has
        // no effect, and each input matches at most one case.
        switch (convenio)
        {
            // Worked example: getNameConvenios("1") matches here, assigns "Prefeituras", breaks
            // and returns it. The integer 1 cannot be passed, because the parameter is a String.
            case "1":
                nomeConvenio = "Prefeituras";
                break;
            case "2":
                nomeConvenio = "Saneamento";
                break;
            case "3":
                nomeConvenio = "Energia Elétrica e Gás";
                break;
            case "4":
                nomeConvenio = "Telecomunicações";
                break;
            case "5":
                nomeConvenio = "Órgãos Governamentais";
                break;
            // Unlike the other category names, this one ends with a period. The literal is
            // returned unchanged, so displays and text comparisons see that punctuation.
            case "6":
                nomeConvenio = "Órgãos identificados através do CNPJ.";
                break;
            case "7":
                nomeConvenio = "Multas de trânsito";
                break;
            // "8" is skipped between this case and the previous one, so getNameConvenios("8")
            // reaches the default and returns "Convênio Desconhecido".
            case "9":
                nomeConvenio = "Uso exclusivo do banco";
                break;
            // Handles the empty string, "0", "8", "10" and any non-digit text. For a non-null
            // argument the result is never null, and there is no way to tell a miss from a hit
            // except by comparing it with this literal.
            default:
                nomeConvenio = "Convênio Desconhecido";
                break;
        }

        // This is the only return, and its value is always one of nine fixed literals: eight from
        // the cases and one from the default.
        return nomeConvenio;
    }


}
