package br.com.talrezo.bibliotecapinpad;

import android.view.View;

import br.com.talrezo.bibliotecapinpad.comum.TecladoPINVirtualImplementacao;
import br.com.talrezo.bibliotecapinpad.definicoes.BibliotecaPinpadNaoEncontradaExcecao;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * Esta classe possibilita a obtencao das instancias de acesso as API
 */
public class GestaoBibliotecaPinpad
{
	/**
	 * These hold the fully qualified class names set through RegistroBibliotecaPinpad. While null,
	 * obtaining an instance fails with BibliotecaPinpadNaoEncontradaExcecao.
	 */
	private static String acessoFuncoesPinpadClass;
	private static String acessoDiretoPinpadClass;

	/**
	 * This is package-private, so registration goes through RegistroBibliotecaPinpad. Each call
	 * replaces both names.
	 */
	static void informaClassesAcessoPinpad(String implementacaoAcessoFuncoes, String implementacaoAcessoDireto)
	{		
		acessoFuncoesPinpadClass = implementacaoAcessoFuncoes;
		acessoDiretoPinpadClass = implementacaoAcessoDireto;
	}
	/**
	 * Este metodo obtem o valor da instancia do objeto de acesso as funcoes principais dos Pinpads
	 * @throws BibliotecaPinpadNaoEncontradaExcecao excecao caso nao haja nenhum biblioteca de Pinpad implementada
	 * */
	public static AcessoFuncoesPinpad obtemInstanciaAcessoFuncoesPinpad() throws BibliotecaPinpadNaoEncontradaExcecao
	{
		AcessoFuncoesPinpad mAcessoFuncoesPinpad;
		try {
			// Each call creates a new instance. Any failure, including an unknown name, no public
			// no-argument constructor or the wrong type, becomes
			// BibliotecaPinpadNaoEncontradaExcecao without the original exception attached.
			mAcessoFuncoesPinpad = (AcessoFuncoesPinpad) Class.forName(acessoFuncoesPinpadClass).getConstructor().newInstance();
		} catch (Exception exc) {
			throw new BibliotecaPinpadNaoEncontradaExcecao("Nenhuma implementa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo da biblioteca de Pinpad foi encontrada!");
		}
				
		return mAcessoFuncoesPinpad;
	}

	/**
	 * Este metodo obtem o valor da instancia do objeto de acesso as funcoes secundarias dos Pinpad
	 * @throws BibliotecaPinpadNaoEncontradaExcecao excecao caso nao haja nenhum biblioteca de Pinpad implementada
	 * */
	public static AcessoDiretoPinpad obtemInstanciaAcessoDiretoPinpad(InterfaceUsuarioPinpad interfaceUsuarioPinpad) throws BibliotecaPinpadNaoEncontradaExcecao
	{
		AcessoDiretoPinpad mAcessoDiretoPinpad;
		try {
			// The class needs a public constructor taking InterfaceUsuarioPinpad.
			mAcessoDiretoPinpad = (AcessoDiretoPinpad)Class.forName(acessoDiretoPinpadClass).getConstructor(InterfaceUsuarioPinpad.class).newInstance(interfaceUsuarioPinpad);
		} catch (Exception exc) {
			throw new BibliotecaPinpadNaoEncontradaExcecao("Nenhuma implementa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo da biblioteca de acesso direto" +
					"de Pinpad foi encontrada!");
		}
		return mAcessoDiretoPinpad;
	}

	/**
	 * Returns null, not an exception, when the key map fails validaMapaTeclas.
	 */
	public static TecladoPINVirtual criaInstanciaTecladoVirtual(View view, Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId)
	{
		if (!TecladoPINVirtual.validaMapaTeclas(view, identificacaoTeclasPorId))
		{
			return null;
		}
		else
		{
			return new TecladoPINVirtualImplementacao(view, identificacaoTeclasPorId);
		}
	}
}
