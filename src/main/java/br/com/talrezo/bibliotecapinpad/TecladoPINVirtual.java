package br.com.talrezo.bibliotecapinpad;

import android.view.View;
import android.widget.Button;

import br.com.talrezo.bibliotecapinpad.definicoes.IdentificacaoTeclaPIN;

import java.util.Map;

/**
 * Esta classe possibilita o uso de teclas physicas para a captura do pin no lugar do teclado souft
 */
public abstract class TecladoPINVirtual
{
	/**
	 * referência para a view que possui o teclado virtual.
	 */
	protected View view;
	/**
	 * informação de identificação das teclas.
	 */
	protected Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId;

	/**
	 * Stores the view and map as given, without validation. Check them with validaMapaTeclas
	 * first, or create the instance through GestaoBibliotecaPinpad.criaInstanciaTecladoVirtual.
	 */
	public TecladoPINVirtual(View view, Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId)
	{
		this.view = view;
		this.identificacaoTeclasPorId = identificacaoTeclasPorId;
	}

	/**
	 * Obtém a view que possui o teclado virtual.
	 * @return view que possui o teclado virtual.
	 */
	public View ObtemView() { return this.view; }

	/**
	 * Obtém a informação de identificação das teclas.
	 * @return Mapa de id das teclas.
	 */
	public Map<IdentificacaoTeclaPIN, Integer> ObtemIdentificacaoTeclasPorId() { return this.identificacaoTeclasPorId; }

	/**
	 * Verifica se o mapa de teclas é válido para esta view.
	 * @param view View que é verificada a válidade do mapa de teclas.
	 * @param identificacaoTeclasPorId Mapa de id de teclas.
	 * @return TRUE se a informação é válida, FALSE caso contrário.
	 */
	public static boolean validaMapaTeclas(View view, Map<IdentificacaoTeclaPIN, Integer> identificacaoTeclasPorId)
	{
	
		// Every IdentificacaoTeclaPIN constant must map to a non-null id that finds a view. Extra
		// keys are ignored. A null map or view throws NullPointerException.
		for (IdentificacaoTeclaPIN tecla: IdentificacaoTeclaPIN.values()){
			if (!identificacaoTeclasPorId.containsKey(tecla)){
				return false;
			}
			else{
				Integer idTecla = identificacaoTeclasPorId.get(tecla);
				if (idTecla == null) 
					return false;
				else{
					// A view found with this id that is not a Button throws ClassCastException
					// instead of returning false.
					Button btTecla = (Button)view.findViewById(idTecla);
					if (btTecla == null)
						return false;
				}
			}
		}
		return true;
	}
}
