/*
 * Resumes a card read after the pinpad finishes loading tables. On OK it repeats getCard on the
 * parent's provider and context. Otherwise it ends the read with ERROR_READING_CARD_DATA and the
 * helper's description of the return code.
 */
package br.com.ralvelio.a900.providers;

import br.com.ralvelio.a900.helpers.BcErrorDescriptionHelper;
import br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;

/**
 * Callback do EntradaComandoTableLoad.
 */
class ReadCardProviderTableLoadCallback implements EntradaComandoTableLoad.TableLoadCallback {

	final ReadCardProviderGetCardCallback parent;

	/**
	 * Construtor.
	 * 
	 * @param parent Callback do getCard que disparou o carregamento das tabelas.
	 */
	ReadCardProviderTableLoadCallback(ReadCardProviderGetCardCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public void comandoTableLoadEncerrado(CodigosRetorno retorno) {
		// Marked before checking the result, so the flag is set even when the load failed.
		this.parent.provider.expiredTablesLoaded = true;

		if (retorno == br.com.talrezo.bibliotecapinpad.definicoes.CodigosRetorno.OK) {
			this.parent.provider.callBcGetCardProcessing(this.parent.context);
		} else {
			this.parent.provider.closeAndCallError(br.com.ralvelio.a900.enums.Error.ERROR_READING_CARD_DATA, BcErrorDescriptionHelper.getErrorDescription(retorno));
		}
	}

}
