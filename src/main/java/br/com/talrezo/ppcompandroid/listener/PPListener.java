/*
 * Implements every IPPCompListener callback as an empty method that ignores its argument and
 * returns at once. It can serve as a base class, so that a subclass overrides only the events it
 * handles.
 */
package br.com.talrezo.ppcompandroid.listener;

public class PPListener implements IPPCompListener {
    @Override
    public void OnOpen() {
    }

    @Override
    public void OnFinishChip(byte[] dados) {

    }

    @Override
    public void OnGetInfoResult(byte[] dados) {

    }

    @Override
    public void OnClose() {

    }

    @Override
    public void OnAbort() {
    }

    @Override
    public void OnEncryptResult(byte[] result) {
    }

    @Override
    public void OnRemoveCardEvent(byte[] data) {
    }

    @Override
    public void OnEvent(byte[] dados) {
    }

    @Override
    public void OnGetCardFinish(String dados) {

    }

    @Override
    public void OnGoOnChipFinish(String dados) {

    }

    @Override
    public void OnTableExpired() {

    }
}
