package br.com.talrezo.bibliotecapinpad;

/**
 * Esta biblioteca deve registrar todas as implementações dos Pinpad para poder ser possivel a obtencao da instancia
 */
public class RegistroBibliotecaPinpad
{
	/**
	 * Este método informa as classes concretas que implementam a aplicação
	 * @param acessoFuncoesPinpadClass Nome da classe de acesso as funções dos pinpados.
	 * @param acessoDiretoPinpadClass Nome da classe de acesso direto aos pinpads.
	 */
	public static void informaClassesBiblioteca(String acessoFuncoesPinpadClass, String acessoDiretoPinpadClass)
	{
		// This must run before any obtemInstancia call. The names are kept in static fields, so
		// the last registration applies to the whole process.
		GestaoBibliotecaPinpad.informaClassesAcessoPinpad(acessoFuncoesPinpadClass, acessoDiretoPinpadClass);
	}
}
