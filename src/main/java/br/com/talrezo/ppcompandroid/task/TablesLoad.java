/*
 * Loads the acquirer's EMV tables into the pinpad in the background. Every AID, CAPK and
 * revoked-certificate record is built first, then sent between a TableLoadInit and a TableLoadEnd.
 * The mapped result goes to the TableLoadCallback on the main thread. Because the records are
 * built before the first pinpad call, an exception while building them happens before any load is
 * started.
 */
package br.com.talrezo.ppcompandroid.task;

import android.os.AsyncTask;

import br.com.talrezo.bibliotecapinpad.definicoes.TabelaAID;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCAPK;
import br.com.talrezo.bibliotecapinpad.definicoes.TabelaCertificadosRevogados;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;
import br.com.talrezo.ppcompandroid.PPCompAndroid;
import br.com.talrezo.ppcompandroid.PPCompDevice;
import br.com.talrezo.ppcompandroid.helper.TableHelper;
import br.com.talrezo.ppcompandroid.util.RetornoPinpad;

import java.util.ArrayList;
import java.util.List;

public class TablesLoad extends AsyncTask<EntradaComandoTableLoad, Void, Integer> {
    private EntradaComandoTableLoad.TableLoadCallback tableLoadCallback;
    private PPCompAndroid ppCompAndroid = PPCompDevice.getPPCompAndroid();

    public TablesLoad(EntradaComandoTableLoad.TableLoadCallback tableLoadCallback) {
        this.tableLoadCallback = tableLoadCallback;
    }

    /*
    **    Grava as tabelas: TLI com o adquirente e o timestamp, um TLR por registro e TLE.
    **    Cada registro leva a sua posicao na lista (a partir de 1), que o GetCard devolve.
     */
    @Override
    protected Integer doInBackground(EntradaComandoTableLoad... entradaComandoTableLoad) {
        EntradaComandoTableLoad tabelas = entradaComandoTableLoad[0];
        TableHelper tableHelper = new TableHelper();
        List<String> registros = new ArrayList<>();

        if (tabelas.obtemTabelasAID() != null) {
            // Each list restarts its index at 1: with two AIDs and one CAPK, the records carry 1,
            // 2 and 1. A null list adds nothing.
            int indice = 1;
            for (TabelaAID tabelaAID : tabelas.obtemTabelasAID()) {
                registros.add(tableHelper.montaTabelaAid(tabelaAID, indice++));
            }
        }
        if (tabelas.obtemTabelasCAPK() != null) {
            int indice = 1;
            for (TabelaCAPK tabelaCAPK : tabelas.obtemTabelasCAPK()) {
                registros.add(tableHelper.montaTabelaCapk(tabelaCAPK, indice++));
            }
        }
        if (tabelas.obtemTabelasCertificadosRevogados() != null) {
            int indice = 1;
            for (TabelaCertificadosRevogados revogado : tabelas.obtemTabelasCertificadosRevogados()) {
                registros.add(tableHelper.montaTabelaRevogados(revogado, indice++));
            }
        }

        int ret = ppCompAndroid.PP_TableLoadInit(tableHelper.montaTLI(tabelas.obtemIndiceAdquirente(), tabelas.obtemTimestamp()));
        // Stops at the first non-zero return: if the second of three records fails, the third is
        // not sent and that error is the result.
        for (int i = 0; ret == 0 && i < registros.size(); i++) {
            ret = ppCompAndroid.PP_TableLoadRec(registros.get(i));
        }
        // TableLoadEnd runs only after TLI and every TLR succeeded; with no records at all it
        // follows TLI directly.
        if (ret == 0) {
            ret = ppCompAndroid.PP_TableLoadEnd();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Integer tableLoadResult) {
        tableLoadCallback.comandoTableLoadEncerrado(RetornoPinpad.parseCodigoRetorno(tableLoadResult));
    }
}
