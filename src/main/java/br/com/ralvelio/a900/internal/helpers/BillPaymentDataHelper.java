/*
 * Holds bill payment fields and converts them to and from a type-length-value byte layout: one
 * type byte, a two-byte little-endian length, then the value as text bytes. The byte-array
 * constructor resets every field and then decodes the array. getFieldsFormatados encodes the
 * current fields back in type order 1 to 13. Numeric fields use -1 to mean not set and string
 * fields use null. Decoding and encoding errors are rethrown as a plain Exception whose message
 * starts with a method tag.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.enums.EntityType;
import br.com.ralvelio.a900.util.ArrayBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BillPaymentDataHelper {
	
	private String authentication;
	private String beneficiaryCpfCnpj;
	private String beneficiaryName;
	private long discount;
	private int dueDate;
	private long effectiveDate;
	private EntityType entityType;
	private long fine;
	private long interest;
	private String paymentNsu;
	private String receiptAccessProtocol;
	private String receiptAccessUrl;
	private String typeableLine;
	
	public BillPaymentDataHelper() {
		resetFields();
	}
	
	public BillPaymentDataHelper(byte[] extraData) throws Exception {
		resetFields();
		extrairFields(extraData);
	}
	
	/**
	 * Reads the two bytes at startIndex as an unsigned little-endian 16-bit length by padding them
	 * with two zero bytes into a 4-byte int. Example: 0x2C, 0x01 gives 300, and 0xFF, 0xFF gives
	 * 65535, never a negative value.
	 */
	private int bytesToShort(byte[] bArray, int startIndex) {
		ByteBuffer b1 = ByteBuffer.allocate(4);
		
		b1.order(ByteOrder.LITTLE_ENDIAN);
		b1.put(bArray[startIndex]);
		b1.put(bArray[startIndex + 1]);
		b1.put((byte) 0x00);
		b1.put((byte) 0x00);		
		
		return b1.getInt(0);
	}
	
	/**
	 * Walks the array one field at a time: type byte, length, then value. Example: bytes 01 03 00
	 * '1' '2' '5' set interest to 125 and end the loop at index 6.
	 */
	private void extrairFields(byte[] camposTLV) throws Exception {
		int extraDataSize;
		int fieldIndex;
		int fieldSize;
		
		String value;
		
		try {
			if (camposTLV == null) throw new Exception("NULL VALUE.");
			
			extraDataSize = camposTLV.length;
			if (extraDataSize < 1) throw new Exception("EMPTY VALUE.");
			
			fieldIndex = 0;
			do {
				byte tipo = camposTLV[fieldIndex];
				
				// The type byte and both length bytes must all lie inside the array, otherwise the
				// data is rejected.
				if ((fieldIndex + 3) > extraDataSize) throw new Exception("CONTEUDO RECEBIDO INVALIDO.");
				
				fieldIndex++;
				
				fieldSize = bytesToShort(camposTLV, fieldIndex);
				
				fieldIndex += 2;
				
				// The declared length may not run past the end of the array.
				if (fieldSize > (extraDataSize - fieldIndex)) throw new Exception("CONTEUDO RECEBIDO INVALIDO.");
				
				// A zero-length field carries no value, so its type is ignored and the loop reads
				// the next header.
				if (fieldSize > 0) {
					value = getField(camposTLV, fieldIndex, fieldSize);

					fieldIndex +=fieldSize;

					switch (tipo) {
						// Numeric values are parsed as decimal text. A non-numeric value throws
						// and aborts the whole decode.
						case 1: interest          = Long.parseLong(value); break;
						case 2: fine              = Long.parseLong(value); break;
						case 3: discount          = Long.parseLong(value); break;
						case 4: dueDate           = Integer.parseInt(value); break;
						case 5: typeableLine      = value; break;
						// Only "F" and "J" are accepted for type 6; any other value aborts
						// decoding.
						case 6:
							if (value.equals("F")) {
							    entityType = EntityType.TP_PESSOA_FISICA;
							}
							else if (value.equals("J")) {
							    entityType = EntityType.TP_PESSOA_JURIDICA;
							}
							else { 
							    throw new Exception("TIPO DE PESSOA INVALIDA. TP = " + value);
							}
							break;
						case 7: beneficiaryCpfCnpj = value; break;
						case 8: beneficiaryName    = value; break;
						case 9: authentication     = value; break;
						case 10: effectiveDate     = Integer.parseInt(value); break;
						case 11: receiptAccessUrl  = value; break;
						case 12: receiptAccessProtocol = value; break;
						case 13: paymentNsu = value; break;
						// Unknown types are skipped. Inside a do-while, continue jumps to the loop
						// condition, and the index has already moved past the value.
						default: continue;
					}
				}
			}
			while (fieldIndex < extraDataSize);
		} catch (Throwable ex) {
            // Every failure, including array index errors, is wrapped into one exception type with
            // the method tag prefixed.
            throw new Exception("<PgtoContas::extrairFields> - " + ex.getMessage());
		}
	}
	
	/**
	 * Copies len bytes starting at index and decodes them with the platform default charset.
	 */
	private String getField(byte[] data, int index, int len) {
		byte[] tmp = new byte[len];
		System.arraycopy(data, index, tmp, 0, len);
		
		return new String(tmp);
	}
	
	/**
	 * Builds one encoded field, or returns null for a null value. An empty value yields only three
	 * bytes: the type and a zero length. Example: key 4 with "15" gives 04 02 00 '1' '5'.
	 */
	private byte[] getFieldBytes(int key, String value) {
		byte[] fields = null;
		
		if (value != null) {
			// type(1)+size(2)=3+value_length
			byte[] valueBytes = value.getBytes();
			fields = new byte[3 + valueBytes.length];
			
			fields[0] = (byte) key;
			
			if (valueBytes.length > 0) {
				// Bytes [1-2]: tamanho (max 0xFFFF)
				System.arraycopy(shortToBytes(valueBytes.length), 0, fields, 1, 2);
				// Bytes [3-...]: valor
				System.arraycopy(valueBytes, 0, fields, 3, valueBytes.length);
			}
		}
		
		return fields;
	}
		
	/**
	 * Sets the not-set markers: -1 for numbers, null for strings and TP_PESSOA_INDEFINIDA for the
	 * entity type. getFieldsFormatados checks these markers to decide what to omit.
	 */
	private void resetFields() {
		interest = -1;
		fine = -1;
		discount = -1;
		dueDate = -1;
		typeableLine = null;
		entityType = EntityType.TP_PESSOA_INDEFINIDA;
		beneficiaryCpfCnpj = null;
		beneficiaryName = null;
		authentication = null;
		effectiveDate = -1;
		receiptAccessUrl = null;
		receiptAccessProtocol = null;
		paymentNsu = null;
	}
	
	/**
	 * Encodes only the low 16 bits of value, little-endian. Example: 300 gives 0x2C, 0x01.
	 */
	private byte[] shortToBytes(int value) {
		ByteBuffer b = ByteBuffer.allocate(2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short)value);
		
		byte[] buf = new byte[2];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = b.get(i);
		}
		
		return buf;
	}
	
	public String getAuthentication() {
		return authentication;
	}

	public String getBeneficiaryCpfCnpj() {
		return beneficiaryCpfCnpj;
	}

	public String getBeneficiaryName() {
		return beneficiaryName;
	}

	public long getDiscount() {
		return discount;
	}

	public int getDueDate() {
		return dueDate;
	}

	public long getEffectiveDate() {
		return effectiveDate;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * Encodes the set fields in type order into a builder created with 400 as its argument.
	 * Numbers below zero are left out.
	 */
	public byte[] getFieldsFormatados() throws Exception {
		try {
			ArrayBuilder formated = new ArrayBuilder(400);
			
			if (interest >= 0) {
				formated.put(getFieldBytes(1, Long.toString(interest)));
			}
			
			if (fine >= 0) {
				formated.put(getFieldBytes(2, Long.toString(fine)));
			}
			
			if (discount >= 0) {
				formated.put(getFieldBytes(3, Long.toString(discount)));
			}
			
			if (dueDate >= 0) {
				formated.put(getFieldBytes(4, Integer.toString(dueDate)));
			}
			
			formated.put(getFieldBytes(5, typeableLine));

			// An undefined entity type writes no type-6 field.
			if (entityType == EntityType.TP_PESSOA_FISICA) {
				formated.put(getFieldBytes(6, "F"));
			} else if (entityType == EntityType.TP_PESSOA_JURIDICA) {
				formated.put(getFieldBytes(6, "J"));				
			}  

			formated.put(getFieldBytes(7, beneficiaryCpfCnpj));
			formated.put(getFieldBytes(8, beneficiaryName));
			formated.put(getFieldBytes(9, authentication));

			if (effectiveDate >= 0) {
				formated.put(getFieldBytes(10, Long.toString(effectiveDate)));
			}
			
			formated.put(getFieldBytes(11, receiptAccessUrl));
			formated.put(getFieldBytes(12, receiptAccessProtocol));
			formated.put(getFieldBytes(13, paymentNsu));
			
			return formated.get();
		} catch (Throwable ex) {
			throw new Exception("<PgtoContas::getFieldsFormatados> - " + ex.getMessage());
		}
	}
	
	public long getFine() {
		return fine;
	}

	public long getInterest() {
		return interest;
	}

	public String getPaymentNsu() {
		return paymentNsu;
	}

	public String getReceiptAccessProtocol() {
		return receiptAccessProtocol;
	}
	
	public String getReceiptAccessUrl() {
		return receiptAccessUrl;
	}

	public String getTypeableLine() {
		return typeableLine;
	}	
	
	public void printFields() {
		System.out.println("JUROS               = " + interest);
		System.out.println("MULTA               = " + fine);
		System.out.println("DESCONTO            = " + discount);
		System.out.println("DATA VENCIMENTO     = " + dueDate);
		System.out.println("LINHA DIGITAVEL     = " + typeableLine);
		System.out.println("TIPO PESSOA         = " + entityType);
		System.out.println("CPF/CNPJ            = " + beneficiaryCpfCnpj);
		System.out.println("NOME BENEFICIARIO   = " + beneficiaryName);
		System.out.println("AUTENTICACAO        = " + authentication);
		System.out.println("DATA EFETIVACAO     = " + effectiveDate);
		System.out.println("URL ACESSO          = " + receiptAccessUrl);
		System.out.println("PROTOCOLO ACESSO    = " + receiptAccessProtocol);
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public void setBeneficiaryCpfCnpj(String beneficiaryCpfCnpj) {
		this.beneficiaryCpfCnpj = beneficiaryCpfCnpj;
	}

	public void setBeneficiaryName(String beneficiaryName) {
		this.beneficiaryName = beneficiaryName;
	}

	public void setDiscount(long discount) {
		this.discount = discount;
	}

	public void setDueDate(int dueDate) {
		this.dueDate = dueDate;
	}

	public void setEffectiveDate(long effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	public void setFine(long fine) {
		this.fine = fine;
	}

	public void setInterest(long interest) {
		this.interest = interest;
	}

	public void setPaymentNsu(String paymentNsu) {
		this.paymentNsu = paymentNsu;
	}

	public void setReceiptAccessProtocol(String receiptAccessProtocol) {
		this.receiptAccessProtocol = receiptAccessProtocol;
	}

	public void setReceiptAccessUrl(String receiptAccessUrl) {
		this.receiptAccessUrl = receiptAccessUrl;
	}

	public void setTypeableLine(String typeableLine) {
		this.typeableLine = typeableLine;
	}	
	
}
