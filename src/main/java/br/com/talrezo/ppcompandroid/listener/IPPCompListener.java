/*
 * Callbacks a pinpad client implements to hear of open, close, abort and table expiry, and to get
 * chip, info, encryption, card-removal and event results as raw bytes or text.
 */
package br.com.talrezo.ppcompandroid.listener;

public interface IPPCompListener {
    void OnOpen();
    void OnFinishChip(byte [] dados);
    void OnGetInfoResult(byte [] dados);
    void OnClose();
    void OnAbort();
    void OnEncryptResult(byte [] result);
    void OnRemoveCardEvent(byte [] data);
    void OnEvent (byte [] dados);
    void OnGetCardFinish(String dados);
    void OnGoOnChipFinish(String dados);
    void OnTableExpired();
}
