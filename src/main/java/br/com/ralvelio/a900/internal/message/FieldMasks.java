/*
 * Builds, once per process, a table of 160 FieldLayout entries indexed by field number, each
 * describing the field's representation and its fixed or maximum length. getInstance creates the
 * single instance on its first call, and the constructor fills the static table through loadList.
 * getFieldMask and getFieldMax are static and read that table directly, so getInstance must have
 * run before getFieldMask is used, or the array is still null. Entries the table never configures
 * keep the FieldLayout defaults of NONE, NONE and length 0.
 */
package br.com.ralvelio.a900.internal.message;

import android.content.Context;

public class FieldMasks
{
	/**
	 * Created lazily by getInstance; later calls return it and ignore their Context argument.
	 */
	private static FieldMasks instance = null;	
	/**
	 * Static, so every lookup shares one array; only loadList fills it, during construction.
	 */
	private static FieldLayout [] fieldMasks;
	/**
	 * Handed to each FieldLayout so that set can build localized ValidationException messages.
	 */
	private Context context;
	
	/**
	 * Number of slots, so valid field numbers are 0 to 159; getFieldMask throws
	 * ArrayIndexOutOfBoundsException outside that range.
	 */
	private static final short FIELD_MAX = 160;
	
	/**
	 * Instances come only from getInstance. The table is filled before getInstance stores the
	 * instance, so a throwing set would leave instance null and the next call would try again.
	 */
	private FieldMasks (Context c) throws Exception 
	{
		this.context = c;	
		
		loadList();
	}
	
	/**
	 * Returns the shared FieldLayout itself, so any change a caller makes through its setters is
	 * seen by every later lookup.
	 */
	public static FieldLayout getFieldMask (int ai_fieldNumber)	{ return fieldMasks [ai_fieldNumber]; }
	
	public static short getFieldMax ()
	{
		return FIELD_MAX;
	}
	
	public static FieldMasks getInstance (Context c) throws Exception
	{		
		if (FieldMasks.instance == null)
			FieldMasks.instance = new FieldMasks (c);
    	
		return FieldMasks.instance;
	}
		
	private void loadList() throws Exception
	{
		// Every slot first gets a default FieldLayout, so unconfigured numbers such as 0, 1, 37
		// and 139 to 159 return a layout rather than null, with getLength 0.
		FieldMasks.fieldMasks = new FieldLayout [FieldMasks.FIELD_MAX];
		
		for (int i=0; i<FieldMasks.FIELD_MAX; i++)
			FieldMasks.fieldMasks [i] = new FieldLayout (this.context); 		

		// Each set call validates before storing, and every FIXED entry below passes a non-zero
		// length, so none of these calls throws. Slot 2 is a 10-long HEX field.
		FieldMasks.fieldMasks	[2].set (FieldLayout.dataRepresentationAttr.HEX, FieldLayout.dataLengthAttr.FIXED, 10);
		// Every numeric entry passes the width that getLength derives from its type (1, 2, 4 or
		// 8), so the stored length and getLength agree.
		FieldMasks.fieldMasks	[3].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		// NUM_64BITS appears in slots 4, 7, 15, 58, 114, 115 and 127.
		FieldMasks.fieldMasks	[4].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks	[5].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks	[6].set (FieldLayout.dataRepresentationAttr.ANS, FieldLayout.dataLengthAttr.FIXED, 6);
		FieldMasks.fieldMasks	[7].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks	[8].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		// A VARIABLE field with maximum 0 passes validation because the zero check applies only to
		// FIXED, and getLength returns 0 for it. Slot 62 is set the same way.
		FieldMasks.fieldMasks	[9].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 0);
		// The only N field in the table, fixed at 6.
		FieldMasks.fieldMasks  [10].set (FieldLayout.dataRepresentationAttr.N, FieldLayout.dataLengthAttr.FIXED, 6);
		FieldMasks.fieldMasks  [11].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [12].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);		
		FieldMasks.fieldMasks  [13].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [14].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [15].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		// From here on, most AX fields are VARIABLE, with maxima of 99 or 999 in this block.
		FieldMasks.fieldMasks  [16].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [17].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [18].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [19].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [20].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [21].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [22].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [23].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [24].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [25].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [26].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [27].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);		
		FieldMasks.fieldMasks  [28].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);		
		FieldMasks.fieldMasks  [29].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		// Smaller variable maxima appear here: 30, then 99 three times, then 25 and 40 in slots 30
		// to 35.
		FieldMasks.fieldMasks  [30].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 30);
		FieldMasks.fieldMasks  [31].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [32].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [33].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [34].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 25);
		FieldMasks.fieldMasks  [35].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 40);
		FieldMasks.fieldMasks  [36].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		// Slot 37 is never set, so field 37 keeps the defaults of NONE, NONE and length 0. Slot 38
		// is the only AN field.
		FieldMasks.fieldMasks  [38].set (FieldLayout.dataRepresentationAttr.AN, FieldLayout.dataLengthAttr.FIXED, 6);
		FieldMasks.fieldMasks  [39].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		// 104 is the largest maximum below 999 in this table.
		FieldMasks.fieldMasks  [40].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 104);
		FieldMasks.fieldMasks  [41].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 30);
		FieldMasks.fieldMasks  [42].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 15);
		FieldMasks.fieldMasks  [43].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 20);
		FieldMasks.fieldMasks  [44].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [45].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 80);
		// NUM_32BITS occurs only in slots 46, 48 and 123.
		FieldMasks.fieldMasks  [46].set (FieldLayout.dataRepresentationAttr.NUM_32BITS, FieldLayout.dataLengthAttr.FIXED, 4);
		FieldMasks.fieldMasks  [47].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [48].set (FieldLayout.dataRepresentationAttr.NUM_32BITS, FieldLayout.dataLengthAttr.FIXED, 4);
		FieldMasks.fieldMasks  [49].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [50].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [51].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		// HEX fields are FIXED throughout the table, with lengths 8, 10 and 16 here, 10 in slot 2
		// and 18 in slot 90.
		FieldMasks.fieldMasks  [52].set (FieldLayout.dataRepresentationAttr.HEX, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks  [53].set (FieldLayout.dataRepresentationAttr.HEX, FieldLayout.dataLengthAttr.FIXED, 10);
		FieldMasks.fieldMasks  [54].set (FieldLayout.dataRepresentationAttr.HEX, FieldLayout.dataLengthAttr.FIXED, 16);			
		// ANS appears as FIXED 6 in slot 6, as VARIABLE with 999 here, and with 99 in slot 104.
		FieldMasks.fieldMasks  [55].set (FieldLayout.dataRepresentationAttr.ANS, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// Consecutive 8-bit numerics such as slots 56 and 57 each pass length 1.
		FieldMasks.fieldMasks  [56].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);				
		FieldMasks.fieldMasks  [57].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [58].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks  [59].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [60].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		// AX is not always variable: slots 61 and 72 are fixed at 2, 96 at 4, 118 at 8 and 125 at
		// 16.
		FieldMasks.fieldMasks  [61].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [62].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 0);
		FieldMasks.fieldMasks  [63].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [64].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [65].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [66].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [67].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [68].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [69].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);			
		FieldMasks.fieldMasks  [70].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [71].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [72].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [73].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [74].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [75].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [76].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [77].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [78].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [79].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);	
		FieldMasks.fieldMasks  [80].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [81].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);	
		FieldMasks.fieldMasks  [82].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// The smallest non-zero variable maximum in the table is 9.
		FieldMasks.fieldMasks  [83].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 9);
		FieldMasks.fieldMasks  [84].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [85].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks  [86].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// Slots 87 to 95 are all FIXED: 16-bit and 8-bit numerics, an 18-long HEX field, then more
		// 16-bit and 8-bit numerics.
		FieldMasks.fieldMasks  [87].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [88].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);	
		FieldMasks.fieldMasks  [89].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);	
		FieldMasks.fieldMasks  [90].set (FieldLayout.dataRepresentationAttr.HEX, FieldLayout.dataLengthAttr.FIXED, 18);
		FieldMasks.fieldMasks  [91].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [92].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks  [93].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);			
		FieldMasks.fieldMasks  [94].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [95].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [96].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.FIXED, 4);
		FieldMasks.fieldMasks  [97].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks  [98].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks  [99].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks [100].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		// 65000 is the largest maximum, shared by slots 101, 126 and 129; FieldLayout stores it as
		// a plain int.
		FieldMasks.fieldMasks [101].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 65000);
		FieldMasks.fieldMasks [102].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks [103].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks [104].set (FieldLayout.dataRepresentationAttr.ANS, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks [105].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		// Slots 106 to 112 are all AX VARIABLE with maximum 999.
		FieldMasks.fieldMasks [106].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [107].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [108].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [109].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [110].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [111].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [112].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// Slots 113 to 115 return to FIXED numerics: one 16-bit and two 64-bit widths.
		FieldMasks.fieldMasks [113].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2); 
		FieldMasks.fieldMasks [114].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks [115].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks [116].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [117].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [118].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.FIXED, 8); 
		FieldMasks.fieldMasks [119].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [120].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [121].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1); 		
		// Slots 121 to 124 hold 8-, 16-, 32- and 16-bit numerics, in that order.
		FieldMasks.fieldMasks [122].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks [123].set (FieldLayout.dataRepresentationAttr.NUM_32BITS, FieldLayout.dataLengthAttr.FIXED, 4);
		FieldMasks.fieldMasks [124].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks [125].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.FIXED, 16);		
		FieldMasks.fieldMasks [126].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 65000);
		FieldMasks.fieldMasks [127].set (FieldLayout.dataRepresentationAttr.NUM_64BITS, FieldLayout.dataLengthAttr.FIXED, 8);
		FieldMasks.fieldMasks [128].set (FieldLayout.dataRepresentationAttr.NUM_16BITS, FieldLayout.dataLengthAttr.FIXED, 2);
		FieldMasks.fieldMasks [129].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 65000);
		FieldMasks.fieldMasks [130].set (FieldLayout.dataRepresentationAttr.NUM_8BITS, FieldLayout.dataLengthAttr.FIXED, 1);
		FieldMasks.fieldMasks [131].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 99);
		FieldMasks.fieldMasks [132].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [133].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// Slots 132 to 138 are likewise AX VARIABLE with maximum 999.
		FieldMasks.fieldMasks [134].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [135].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [136].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		FieldMasks.fieldMasks [137].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
		// Slot 138 is the last one configured; slots 139 to 159 keep their defaults.
		FieldMasks.fieldMasks [138].set (FieldLayout.dataRepresentationAttr.AX, FieldLayout.dataLengthAttr.VARIABLE, 999);
	}
	
	/**
	 * Returns false at the first listed field number for which ai_msg.isFieldActive reports false,
	 * and true when all of them are active; an empty array gives true.
	 */
	@SuppressWarnings("unused")
	private boolean validateRequiredFields (ProtoMessage ai_msg, int [] ai_fieldNumber) throws Exception
	{
		for (int i=0; i<ai_fieldNumber.length; i++)
		{			
			if (ai_msg.isFieldActive (ai_fieldNumber [i]) == false)
				return false;
		}
		
		return true;
	}
	
	
}
