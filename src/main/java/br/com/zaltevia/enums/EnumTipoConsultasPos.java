/*
 * Maps POS query types to codes 0 to 2 and back, through getValue and getEnumValue.
 */
package br.com.zaltevia.enums;

public enum EnumTipoConsultasPos {

	NENHUMA(0),
	HISTORICO_TRANSACOES(1),
	SERASA(2);

	private final int tipoConsultaPos;

	EnumTipoConsultasPos(final int tipoConsulta) {
	   tipoConsultaPos = tipoConsulta;
	}
	
    /**
     * The receiver is ignored and the switch repeats the constructor codes. Any index other than
     * 0, 1 or 2 throws a checked Exception.
     */
    public EnumTipoConsultasPos getEnumValue(int index) throws Exception {
		
		switch(index) {
			case 0:{
				return NENHUMA;
			}
			case 1:{
				return HISTORICO_TRANSACOES;
			}
			case 2:{
				return SERASA;
			}
			default:{
				throw new Exception("<EnumTipoConsultasPos::getEnumValue> - INVALID VALUE.");
			}
		}
	}
   
  
    public int getValue() {
		return tipoConsultaPos;
	}
}
