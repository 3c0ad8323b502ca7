/*
 * Lists connection identifiers, each with a numeric id, a type letter and display text. The letter
 * "A" or "S" decides which of isAssincronaConexao and isSincronaConexao returns true.
 * getEnumIdConexao maps an id back to its constant.
 */
package br.com.zaltevia.enums;

public enum EnumIdConexao {

	BRIDGE(0, "A", "BRIDGE"),
	SWISO8583_POS(1, "A", "SWISO8583_POS"),
	SWISO8583_PDV(2, "A", "SWISO8583_PDV"),
	HTTP_JSON(3, "A", "HTTP_JSON"),
	GLOBALPAYMENTS(4, "A", "TEF GLOBALPAYMENTS"),
	TEF_GLOBALPAYMENTS(5, "A", "TEF GLOBALPAYMENTS"),
	GATEWAY_PANAMERICANO(6, "S", "GATEWAY PANAMERICANO"),
	FIDELITY_PANAMERICANO(7, "S", "FIDELITY PANAMERICANO"),
	AUTORIZACAO_RECORRENTE(8, "S", "AUTORIZACAO RECORRENTE"),
	SWISO8583_STONE(9, "A", "SWISO8583_STONE"),
	TEF_STONE(10, "A", "TEF STONE"),
	TEF_COMPREMAX(11, "A", "TEF COMPREMAX"),
	COMPREMAX(12, "A", "COMPREMAX"),
	CARGA_TABELAS_ADQ(13, "S", "CARGA TABELAS ADQUIRENTES"),
	TEF_INFOX(14, "A", "INFOX"),
	TEF_MAXXVAN(15, "A", "TEF MAXXVAN"),
	MAXXVAN(16, "A", "MAXXVAN"),
	TEF_ADIQ(17, "A", "TEF ADIQ"),
	ADIQ(18, "A", "ADIQ"),
	SWIHTTP_MPOS(19, "A", "SWIHTTP_MPOS");
	
	private final int value;
	private final String tipoConexao;
	/**
	 * This is display text only; GLOBALPAYMENTS and TEF_GLOBALPAYMENTS share the same text, so it
	 * cannot identify a constant.
	 */
	private final String descricao;
	
	EnumIdConexao(final int id, final String type, final String des) {
		value = id;
		tipoConexao = type;
		descricao = des;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * The scan walks values() in declaration order and stops early once a constant's id exceeds
	 * the one sought, so it depends on ids being declared in ascending order. It returns the match
	 * when found. An id below every declared id, such as -1, gets null, because BRIDGE's 0 is
	 * already larger. Only an id above every declared id, such as 20, reaches the throw.
	 */
	public EnumIdConexao getEnumIdConexao(final int id) throws Exception {
		
		EnumIdConexao[] conexoes = EnumIdConexao.values();
		
		for(int i = 0; i < conexoes.length; i++) {
			if( conexoes[i].getValue() == id )
				return conexoes[i];
			if( conexoes[i].getValue() > id )
				return null;
		}
		
		throw new Exception("ENUM ID CONEXAO INVALIDO. ID = " + id);
	}
	
	public int getValue() {
		return value;
	}
	
	public boolean isAssincronaConexao() {
		if( tipoConexao.equals("A") )
			return true;
		
		return false;
	}
	
	public boolean isSincronaConexao() {
		if( tipoConexao.equals("S") )
			return true;
		
		return false;
	}
}
