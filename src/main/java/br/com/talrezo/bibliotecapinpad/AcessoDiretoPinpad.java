package br.com.talrezo.bibliotecapinpad;

/**
 * Esta classe deve ser herdada para realizar acesso direto ao PINPAD
 */
public abstract class AcessoDiretoPinpad
{
	/**
	 * Receives the pinpad notifications. It is set once by the constructor and read by subclasses.
	 */
	protected InterfaceUsuarioPinpad interfaceUsuarioPinpad;

	/**
	 * Subclasses need a public constructor taking only InterfaceUsuarioPinpad.
	 * GestaoBibliotecaPinpad creates them by reflection with exactly that signature.
	 */
	protected AcessoDiretoPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) {
		this.interfaceUsuarioPinpad = interfaceUsuarioPinpad;
	}

	/**
	 * Metodo responsavel por dar acesso direto ao PINPAD
	 * @param buffer comando a ser enviado
	 * @param bufferSize tamanho do comando enviado
	 * @return resultado do comando
	 * */
	public abstract int enviaComando(byte[] buffer, int bufferSize);

	/**
	 * Metodo responsavel por receber comandos caso nao haja mensagens o mesmo deve retornar 0, nao gerando
	 * nenhuma notificacao para o OS
	 * @param buffer comando recebido
	 * @param timeout valor maximo aguardado para receber menagem em milissegundos. Para um Timeout de 1 segundo, voce deve atribuir o valor 1000. O tempo de timeout nao pode ser inferior a 300ms.
	 * @return resultado da operacao
	 * */
	public abstract int recebeResposta(byte[] buffer, long timeout);

	/**
	 * Informa o teclado virtual a ser utilizado para a captura do PIN.
	 * @param tecladoPINVirtual instancia de um objeto {@link TecladoPINVirtual}
	 * @return resultado do comando
	 */
	public abstract boolean InformaTecladoPINVirtual(TecladoPINVirtual tecladoPINVirtual);
}
