/*
 * Bundles everything for one table load: the acquirer index, a timestamp string and the AID, CAPK
 * and revoked-certificate table lists. Each getter returns its value unchanged, and
 * TableLoadCallback receives the CodigosRetorno once the load ends.
 */
package br.com.talrezo.bibliotecapinpad.entradas;

import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;

import java.util.List;

public class EntradaComandoTableLoad {

    private int indiceAdquirente;
    private String timestamp;
    private List<TabelaAID> tabelasAID;
    private List<TabelaCAPK> tabelasCAPK;
    private List<TabelaCertificadosRevogados> tabelasCertificadosRevogados;

    /**
     * The list references are stored as given, with no copy and no null check. Changes the caller
     * makes to those lists later therefore show through the getters, and a null list comes back as
     * null.
     */
    public EntradaComandoTableLoad(int indiceAdquirente, String timestamp, List<TabelaAID> tabelasAID,
                                   List<TabelaCAPK> tabelasCAPK,
                                   List<TabelaCertificadosRevogados> tabelasCertificadosRevogados) {
        this.indiceAdquirente = indiceAdquirente;
        this.timestamp = timestamp;
        this.tabelasAID = tabelasAID;
        this.tabelasCAPK = tabelasCAPK;
        this.tabelasCertificadosRevogados = tabelasCertificadosRevogados;
    }

    public int obtemIndiceAdquirente() {
        return indiceAdquirente;
    }

    public String obtemTimestamp() {
        return timestamp;
    }

    public List<TabelaAID> obtemTabelasAID() {
        return tabelasAID;
    }

    public List<TabelaCAPK> obtemTabelasCAPK() {
        return tabelasCAPK;
    }

    public List<TabelaCertificadosRevogados> obtemTabelasCertificadosRevogados() {
        return tabelasCertificadosRevogados;
    }

    public interface TableLoadCallback {
        void comandoTableLoadEncerrado(CodigosRetorno codigosRetorno);
    }
}
