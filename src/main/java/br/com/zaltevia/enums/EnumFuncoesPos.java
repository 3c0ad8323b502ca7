/*
 * Numbers the POS functions from 0 to 9. getValue gives the code, and getEnumValue maps a code
 * back to its constant.
 */
package br.com.zaltevia.enums;

public enum EnumFuncoesPos {
	
	NENHUM(0),
	COMPRA(1),
	CANCELAMENTO(2),
	DESFAZIMENTO(3),
	CONFIGURACOES(4),
	CONSULTAS(5),
	SAQUE(6),
	VENDA_TITULOS(7),
	TROCAR_LOJA(8),
	REIMPRESSAO_COMPROVANTE(9);
	
	private final int funcaoPos;
	
	private EnumFuncoesPos(final int func) {
		funcaoPos = func;
	}
	
	/**
	 * This is called on any constant and does not use the receiver. The switch repeats each
	 * constructor argument, so codes must be kept in step by hand. Any int other than 0..9, such
	 * as -1 or 10, throws a checked Exception.
	 */
	public EnumFuncoesPos getEnumValue(int func) throws Exception {
		
		switch(func) {
			case 0:{
				return NENHUM;
			}
			case 1:{
				return COMPRA;
			}
			case 2:{
				return CANCELAMENTO;
			} 
			case 3:{
				return DESFAZIMENTO;
			}
			case 4:{
				return CONFIGURACOES;
			}
			case 5:{
				return CONSULTAS;
			}
			case 6:{
				return SAQUE;
			}
			case 7:{
				return VENDA_TITULOS;
			}
			case 8:{
				return TROCAR_LOJA;
			}
			case 9:{
				return REIMPRESSAO_COMPROVANTE;
			}
			default:{
				throw new Exception("<EnumFuncoesPos::getEnumValue> - INVALID VALUE.");
			}
		}
	}
	
	public int getValue() {
		return funcaoPos;
	}
	
}
