/*
 * Parses a delimited text of AID complement records into entities and replaces the stored set with
 * them. It also reads one stored record back by AID index through AidTableComplementDbHelper.
 * Stored rows are replaced only when parsing succeeds and yields at least one record, so malformed
 * input leaves them in place.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.internal.dataaccess.entities.AidTableComplementEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.AidTableComplementDbHelper;

import java.util.ArrayList;
import java.util.List;

public class AidTableComplementHelper {
	
	private AidTableComplementDbHelper dbHelper;
	
	public AidTableComplementHelper(Context context) {
		dbHelper = new AidTableComplementDbHelper(context);
	}

	/**
	 * Parses records separated by ';'. Each record is a two-digit AID index followed by
	 * ','-separated fields, each made of a two-character id and its value. Example:
	 * "05011234,0299" gives index 5, target percentage "1234" and threshold value "99". Field ids
	 * outside 01 to 07 are ignored.
	 */
	private List<AidTableComplementEntity> read(String tlvXML) {
		AidTableComplementEntity entity;
		List<AidTableComplementEntity> result = null;
		List<AidTableComplementEntity> content;
		String fieldId;
		String fieldValue;		
		String[] apps = null;
		String[] fields = null;
		
		try {
			apps = tlvXML.split(";");
			if (apps.length > 0) {
				// APLICACOES
				content = new ArrayList<AidTableComplementEntity>(apps.length);
				for (String appData : apps) {
					entity = new AidTableComplementEntity();
					
					entity.setAidIndex(Integer.parseInt(appData.substring(0, 2))); // Tabela ID

					fields = appData.substring(2).split(",");
					// COMPLEMENTOS
					for (String appComplement : fields) {						
						fieldId = appComplement.substring(0, 2);
						fieldValue = appComplement.substring(2);
						
						switch (fieldId) {
							case "01":
								entity.setTargetPercentage(fieldValue);
								break;
								
							case "02":
								entity.setThresholdValue(fieldValue);
								break;
								
							case "03":
								entity.setMaxTargetPercentage(fieldValue);
								break;

							case "04":
								entity.setContactlessTerminalCapabilities(fieldValue);
								break;
								
							case "05":
								entity.setContactlessAdditionalTerminalCapabilities(fieldValue);
								break;

							case "06":
								entity.setSupportCardholderDeviceVerification(fieldValue);
								break;
								
							case "07":
								entity.setContactlessMobileTransactionLimit(fieldValue);
								break;	
								
						}
					}
					
					// Add result
					content.add(entity);
				}
				
				// Only a fully parsed list is returned
				result = content;
			}
		} catch (Throwable ex) {
		}		
		
		// Any exception while parsing, such as a null input, a short field or a non-numeric index,
		// is swallowed and leaves result null. Records parsed before the failure are discarded.
		return result;
	}
	
	public AidTableComplementEntity getAidTableComplement(int aidIndex) {
		return dbHelper.selectByAidTableIndex(aidIndex);
	}
	
	/**
	 * All stored complements are deleted only after read returns a non-empty list. Each parsed
	 * record is then inserted in input order.
	 */
	public void storeAidComplementTables(String tlvXML) throws Exception {
		List<AidTableComplementEntity> aidTableComplements;
		
        aidTableComplements = read(tlvXML);
        if (aidTableComplements != null && aidTableComplements.size() > 0) {
        	dbHelper.deleteAll();
        	
        	for (AidTableComplementEntity aidTableComplement : aidTableComplements) {
        		dbHelper.insert(aidTableComplement);
        	}
        }        
	}	
}
