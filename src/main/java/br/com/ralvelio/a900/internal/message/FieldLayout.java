/*
 * Holds one field's description: how its data is represented, whether its length is fixed or
 * variable, and a length that is either the fixed size or the maximum. set validates and stores
 * all three, and getLength derives the size of numeric types from the type alone.
 */
package br.com.ralvelio.a900.internal.message;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.internal.exceptions.ValidationException;

public class FieldLayout
{

	private Context context;
	private dataRepresentationAttr dataType;
	private dataLengthAttr dataLengthType;
	private int length;				// fixed length, or maximum length if variable
	
	/**
	 * Byte widths that match what getLength returns for NUM_8BITS through NUM_64BITS.
	 */
	public static final int LENGTH_8_BITS  = 1;
	public static final int LENGTH_16_BITS = 2;
	public static final int LENGTH_32_BITS = 4;
	public static final int LENGTH_64_BITS = 8;
	public static final int VARIABLE_FIELD_LENGTH = 2;
	
	public enum dataRepresentationAttr //USE NUMBERS IF FIELD LENGTH REPRESENTS NUMERIC
	{
		NONE,
		NUM_8BITS,
		NUM_16BITS,
		NUM_32BITS,
		NUM_64BITS,
		HEX,				// HEXADECIMAL
		A,
		N,
		AN, 				// ALPHABETIC & NUMERIC
		ANS,				// ALPHABETIC & NUMERIC & SYMBOLS
		AX,			  		// ALPHABETIC & NUMERIC & SYMBOLS (ASCII)
	}

	public enum dataLengthAttr
	{
		NONE,
		FIXED,
		VARIABLE,
	}
	
	public FieldLayout (Context ai_c)
	{
		this.context = ai_c;
		
		this.dataType = dataRepresentationAttr.NONE;
		this.dataLengthType = dataLengthAttr.NONE;
		
		this.length = 0;
	}
	
	public dataLengthAttr getDataLengthType() { return dataLengthType; }

	public dataRepresentationAttr getDataType() { return dataType; }

	/*************************************************************************
	 * If dataLengthType is VARIABLE then length is the maximum field length
	 * allowed
	 *************************************************************************/

	public int getLength()
	{
		// Numeric types ignore the stored length: a NUM_16BITS field set with length 10 still
		// reports 2.
		switch (dataType)
		{

			case NUM_8BITS  : return 1;
			case NUM_16BITS : return 2;
			case NUM_32BITS : return 4;
			case NUM_64BITS : return 8;
			default : return (length);

		}
	}

	public void set (dataRepresentationAttr ai_dataType, dataLengthAttr ai_dataLengthType, int ai_length) throws ValidationException
	{
		// Only FIXED fields need a non-zero length; VARIABLE with 0 is accepted, and negative
		// values are not checked. The check runs before any setter, so a rejected call leaves the
		// previous values in place.
		if (ai_dataLengthType == dataLengthAttr.FIXED)
		{
			if (ai_length == 0)
				throw new ValidationException(
						this.context.getString(R.string.ralvelio_a920_sdk_internal_error_field_must_have_defined_length));
		}

		setDataType (ai_dataType); 
		setDataLengthType (ai_dataLengthType);
		setLength (ai_length);
	}


	public void setDataLengthType(dataLengthAttr type)
	{
		this.dataLengthType = type;
	}

	public void setDataType(dataRepresentationAttr type)
	{
		this.dataType = type;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

}
