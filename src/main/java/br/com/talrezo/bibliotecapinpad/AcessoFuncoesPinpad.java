package br.com.talrezo.bibliotecapinpad;

import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoCheckEvent;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoChipDirect;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoClose;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoEncryptBuffer;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoFinishChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfo;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetInfoEx;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGetPin;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoGoOnChip;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoOpen;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoRemoveCard;
import br.com.talrezo.bibliotecapinpad.entradas.EntradaComandoTableLoad;

/**
 * Esta classe possibilita o uso automatizado das funções dos Pinpads
 */
public abstract class AcessoFuncoesPinpad
{
	/**
	 * Finaliza uma transação Chip, cancelando a mesma
	 */
	public abstract void abort();

	/**
	 * O comando CKE permite capturar eventos ocorridos no pinpad, como a passagem de cartão, inserção de cartão e a aproximação de um cartão tipo CLESS.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void checkEvent(EntradaComandoCheckEvent comando, EntradaComandoCheckEvent.CheckEventCallback callback);

	/**
	 * O comando CHP tem a finalidade de realizar a comunicação direta com o cartão inserido em um dos slots do pinpad.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void chipDirect(EntradaComandoChipDirect comando, EntradaComandoChipDirect.ChipDirectCallback callback);

	/**
	 * Closes the communication started by open. Unlike most commands here it takes no callback, so
	 * this signature returns no completion result. GestaoBibliotecaPinpad creates implementations
	 * by reflection through a public no-argument constructor, so every concrete subclass must
	 * declare one.
	 */
	public abstract void close(EntradaComandoClose comando);

	/**
	 * O comando ENB permite que o pinpad encripte um texto com as Work Keys previamente gravadas e inseridas após abertura de uma transação via comando GOC.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void encryptBuffer(EntradaComandoEncryptBuffer comando, EntradaComandoEncryptBuffer.EncryptBufferCallback callback);

	/**
	 * O comando FNC finaliza uma transação chip.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void finishChip(EntradaComandoFinishChip comando, EntradaComandoFinishChip.FinishChipCallback callback);

	/**
	 * O comando GCD abre um menu no pinpad solicitando que o usuário aproxime seu cartão ou passe o mesmo pela leitura magnética ou através do slot inteligente.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void getCard(EntradaComandoGetCard comando, EntradaComandoGetCard.GetCardCallback callback);

	/**
	 * Obtém as informações do pinpad.
	 *
	 * @param comando entrada de dados para o comando
	 */
	public abstract void getInfo(EntradaComandoGetInfo comando);

	/**
	 * Obtém as informações estendidas do pinpad.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void getInfoEx(EntradaComandoGetInfoEx comando, EntradaComandoGetInfoEx.GetInfoExCallback callback);

	/**
	 * O comando GPN tem a finalidade de solicitar a entrada de senha do usuário.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void getPin(EntradaComandoGetPin comando, EntradaComandoGetPin.GetPinCallback callback);

	/**
	 * Dá inicio a uma transação Chip.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void goOnChip(EntradaComandoGoOnChip comando, EntradaComandoGoOnChip.GoOnChipCallback callback);

	/**
	 * Abre a comunicação com o pinpad.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void open(EntradaComandoOpen comando, EntradaComandoOpen.OpenCallback callback);

	/**
	 * O comando RMC tem a finalidade de solicitar a remoção do cartão.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void removeCard(EntradaComandoRemoveCard comando, EntradaComandoRemoveCard.RemoveCardCallback callback);

	/**
	 * O comando TBL tem a finalidade de fazer ou apenas verificar o load de uma ou mais tabelas previamente cadastradas no Pinpad através da chamada do comando DWL.
	 *
	 * @param comando entrada de dados para o comando
	 * @param callback callback do comando
	 */
	public abstract void tableLoad(EntradaComandoTableLoad comando, EntradaComandoTableLoad.TableLoadCallback callback);

	/**
	 * Informa o teclado virtual a ser utilizado para a captura do PIN.
	 *
	 * @param tecladoPINVirtual instancia de um objeto {@link TecladoPINVirtual}
	 * @return resultado do comando
	 */
	public abstract boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual);
}
