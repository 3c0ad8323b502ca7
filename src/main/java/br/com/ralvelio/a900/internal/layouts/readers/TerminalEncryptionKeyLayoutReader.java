/*
 * Parses a counted list of terminal key entries. Each entry is a run of one-byte codes mapped to
 * enums, followed by a length-prefixed key and a length-prefixed KSN.
 */
package br.com.ralvelio.a900.internal.layouts.readers;

import android.content.Context;

import br.com.ralvelio.a900.enums.AcquirerLogicalIndex;
import br.com.ralvelio.a900.enums.AcquirerPhysicalIndex;
import br.com.ralvelio.a900.enums.TerminalEncryptionKeyAlgorithm;
import br.com.ralvelio.a900.enums.TerminalEncryptionKeyType;
import br.com.ralvelio.a900.enums.TerminalLibraryAcquirer;
import br.com.ralvelio.a900.internal.layouts.TerminalEncryptionKeyLayout;

import java.util.ArrayList;
import java.util.List;

public class TerminalEncryptionKeyLayoutReader extends BaseLayoutReader<TerminalEncryptionKeyLayout> {
	public TerminalEncryptionKeyLayoutReader(Context context) {
		super(context);
	}

	@Override
	public TerminalEncryptionKeyLayout getLayoutInstance() {
		// Not used
		return null;
	}

	@Override
	public void setFieldValue(TerminalEncryptionKeyLayout obj, byte[] bytes, int fieldId, int fieldType, int fieldSize) throws Exception {
		// Not used
	}

	/**
	 * The entry count is one signed byte, so a value above 127 reads as negative and yields an
	 * empty list. The cursor is not reset first.
	 */
	@Override
	public List<TerminalEncryptionKeyLayout> readList(byte[] data) {
		final List<TerminalEncryptionKeyLayout> list = new ArrayList<TerminalEncryptionKeyLayout>();
		final byte entries = readByte(data);

		for (int i = 0; i < entries; i++) {
			final TerminalEncryptionKeyLayout obj = new TerminalEncryptionKeyLayout();
			// Seven code bytes in fixed order: first and second working-key acquirer, acquirer,
			// logical index, physical index, key type and algorithm. Each is passed to that enum's
			// fromValue.
			obj.setFirstWorkingKeyAcquirer(TerminalLibraryAcquirer.fromValue(readByte(data)));
			obj.setSecondWorkingKeyAcquirer(TerminalLibraryAcquirer.fromValue(readByte(data)));
			obj.setAcquirer(TerminalLibraryAcquirer.fromValue(readByte(data)));
			obj.setLogicalIndex(AcquirerLogicalIndex.fromValue(readByte(data)));
			obj.setPhysicalIndex(AcquirerPhysicalIndex.fromValue(readByte(data)));
			obj.setKeyType(TerminalEncryptionKeyType.fromValue(readByte(data)));
			obj.setAlgorithm(TerminalEncryptionKeyAlgorithm.fromValue(readByte(data)));

			// Each length byte comes right before its data, so an entry takes 9 bytes plus the key
			// and KSN lengths; a 16-byte key and a 10-byte KSN give 35 bytes.
			final byte keySize = readByte(data);
			obj.setKeySize(keySize);
			obj.setKey(readBytes(data, obj.getKeySize()));

			final byte ksnSize = readByte(data);
			obj.setKsnSize(ksnSize);
			obj.setKsn(readBytes(data, obj.getKsnSize()));

			list.add(obj);
		}

		return list;
	}
}
