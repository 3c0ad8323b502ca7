/*
 * Gives each log channel a fixed integer id through getValue.
 */
package br.com.zaltevia.enums;

public enum EnumIdLog {

	LOGSYSTEM(0),
	LOGRECEIVED(1),
	LOGSENT(2),
	LOGVERIFICADORTRANSVR(3);
	
	private final int value;
	
	EnumIdLog(final int id) {
		value = id;
	}
	
	public int getValue() {
		return value;
	}
}
