/*
 * Sends requests as broadcast intents with the action "StartServiceApi" on the given Context. Each
 * public method turns its input into a string payload and passes it, with an Eventos value, to the
 * package-private broadcast method. Transactions are serialized through InputParser annotations,
 * NFC requests through Gson, and receipt and exclusive-sale data go as the raw strings given. The
 * broadcast puts the payload under "Data" and the event under "Evento", wraps both in a Bundle
 * stored under "Bundle", and adds one extra only for the print and exclusive-sale events. Every
 * method returns nothing, and no reply is handled here.
 */
package br.com.talrezo.safra.integracaosafra.servico;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.talrezo.safra.integracaosafra.entidades.Eventos;
import br.com.talrezo.safra.integracaosafra.entidades.NFCRequest;
import br.com.talrezo.safra.integracaosafra.entidades.RequestApi;
import br.com.talrezo.safra.integracaosafra.parser.InputParser;
import br.com.talrezo.safra.integracaosafra.parser.ParseException;

import com.google.gson.Gson;

public class ServiceImpl {

    private final Context context;

    public ServiceImpl(Context context) {
        this.context = context;
    }

    private String montaMensagem(Object mensagem) throws ParseException {
        InputParser inputParser = new InputParser();
        inputParser.addObject(mensagem);
        return inputParser.toString();
    }

    public void realizaTransacao(RequestApi requestApi) throws ParseException {
        // The int argument is ignored for this event, so 0 is only a filler.
        callSafraPay(montaMensagem(requestApi), 0, Eventos.REQUEST_TRANSACT);
    }

    public void printReceiptEvent(String rawData, int grayLevel){
        callSafraPay(rawData, grayLevel, Eventos.PRINT_RECEIPT);
    }

    public void exclusiveSaleEvent(String rawData, boolean isActive){
        // The boolean travels as 1 or 0 in the shared int parameter and is decoded back to a
        // boolean when the bundle is built.
        callSafraPay(rawData, isActive ? 1 : 0, Eventos.REQUEST_EXCLUSIVE_SALE);
    }

    public void readMifareNFCBLocks(NFCRequest nfcRequest){
        Gson gson = new Gson();
        String rawData = gson.toJson(nfcRequest);
        callSafraPay(rawData, 0, Eventos.READ_NFC_MIFARE_CARD);
    }

    public void writeMifareNFCBLocks(NFCRequest nfcRequest){
        Gson gson = new Gson();
        String rawData = gson.toJson(nfcRequest);
        callSafraPay(rawData, 0, Eventos.WRITE_NFC_MIFARE_CARD);
    }

    public void cancelPrint(){
        // The cancel event carries an empty payload.
        callSafraPay("", 0, Eventos.CANCEL_PRINT);
    }

    void callSafraPay(final String mensagem, final int code, final Eventos evento){
        Intent i = new Intent("StartServiceApi");
        Bundle bundle = new Bundle();
        bundle.putString("Data", mensagem);
        bundle.putSerializable("Evento", evento);
        // The int is read only for these two events; for any other event it never reaches the
        // bundle.
        if (evento == Eventos.PRINT_RECEIPT){
            bundle.putInt("grayLevel", code);
        } else if (evento == Eventos.REQUEST_EXCLUSIVE_SALE){
            bundle.putBoolean("isActive", code == 1);
        }
        i.putExtra("Bundle", bundle);
        context.sendBroadcast(i);
    }
}
