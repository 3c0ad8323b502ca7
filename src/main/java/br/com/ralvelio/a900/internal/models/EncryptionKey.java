/*
 * Serializable holder that describes one encryption key: its key type, encryption type, acquirer,
 * index, size and key text. It has plain accessors and no checks between fields, so size is stored
 * as given and never compared with the key string.
 */
package br.com.ralvelio.a900.internal.models;

import br.com.ralvelio.a900.enums.EncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryAcquirer;
import br.com.ralvelio.a900.enums.TerminalLibraryEncryptionType;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one, and instances
 * serialized before the change fail to deserialize after it.
 */
public class EncryptionKey implements Serializable {

	private TerminalLibraryEncryptionType encryptionType;
	private int index;
	/**
	 * Kept as text; its format is not checked here.
	 */
	private String key;
	private EncryptionKeyType keyType;
	/**
	 * Stored as given, with no range check and no link to key.
	 */
	private int size;
	private TerminalLibraryAcquirer terminalLibraryAcquirer;

	public TerminalLibraryEncryptionType getEncryptionType() {
		return encryptionType;
	}

	public int getIndex() {
		return index;
	}

	public String getKey() {
		return key;
	}

	public EncryptionKeyType getKeyType() {
		return keyType;
	}

	public int getSize() {
		return size;
	}

	public TerminalLibraryAcquirer getTerminalLibraryAcquirer() {
		return terminalLibraryAcquirer;
	}

	public void setEncryptionType(TerminalLibraryEncryptionType encryptionType) {
		this.encryptionType = encryptionType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setKeyType(EncryptionKeyType keyType) {
		this.keyType = keyType;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTerminalLibraryAcquirer(TerminalLibraryAcquirer terminalLibraryAcquirer) {
		this.terminalLibraryAcquirer = terminalLibraryAcquirer;
	}
}
