/*
 * Mutable holder for a menu's title, option list, timeout and the callback that receives the
 * chosen option, each set and read through its own informa/obtem pair. Nothing is validated, and
 * unset fields read back as null or 0.
 */
package br.com.talrezo.bibliotecapinpad.definicoes;

import java.util.List;

public class Menu {

    private String tituloMenu;
    private List<String> opcoesMenu;
    private int timeout;

    private MenuCallback menuCallback;

    public String obtemTituloMenu() {
        return tituloMenu;
    }

    public void informaTituloMenu(String tituloMenu) {
        this.tituloMenu = tituloMenu;
    }

    public List<String> obtemOpcoesMenu() {
        return opcoesMenu;
    }

    public void informaOpcoesMenu(List<String> opcoesMenu) {
        this.opcoesMenu = opcoesMenu;
    }

    public int obtemTimeout() {
        return timeout;
    }

    public void informaTimeout(int timeout) {
        this.timeout = timeout;
    }

    public MenuCallback obtemMenuCallback() {
        return menuCallback;
    }

    public void informaMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    /**
     * Has a single method, so a lambda can implement it.
     */
    public interface MenuCallback {
        void informaOpcaoSelecionada(int opcaoSelecionada);
    }
}
