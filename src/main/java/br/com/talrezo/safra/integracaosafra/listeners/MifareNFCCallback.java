/*
 * Callback that receives either the list of read Mifare block data or an integer error code.
 */
package br.com.talrezo.safra.integracaosafra.listeners;

import br.com.talrezo.safra.integracaosafra.entidades.MifareBlockData;

import java.util.List;

public interface MifareNFCCallback {
    void onSuccess(List<MifareBlockData> mifareBlockDataList);
    void onError(int errorCode);
}
