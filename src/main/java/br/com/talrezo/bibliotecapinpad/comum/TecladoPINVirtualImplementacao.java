package br.com.talrezo.bibliotecapinpad.comum;

import android.view.View;

import br.com.talrezo.bibliotecapinpad.TecladoPINVirtual;
import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * Esta classe possibilita o uso de teclas physicas para a captura do pin no lugar do teclado souft
 */
public class TecladoPINVirtualImplementacao extends TecladoPINVirtual
{
	/**
	 * Adds no behaviour. GestaoBibliotecaPinpad instantiates this concrete type in place of the
	 * abstract TecladoPINVirtual.
	 */
	public TecladoPINVirtualImplementacao(View view, Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId)
	{
		super(view, identificacaoTeclasPorId);
	}
}
