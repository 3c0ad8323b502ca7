/*
 * Reads stored EMV tag lists from the local database and parses binary tag-list responses into
 * EmvTags records. Each stored list is keyed by acquirer, AID index and generate phase, which is
 * first or second and required or optional. The four public getters differ only in the AidTagsType
 * they pass to getTags. A session flag decides whether lookups use the real AID index or the
 * shared index 0. readList works on its own, without the database.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.AidTagsType;
import br.com.ralvelio.a900.internal.dataaccess.entities.EmvTagsEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.EmvTagsDbHelper;
import br.com.ralvelio.a900.internal.dataaccess.helpers.SessionDbHelper;
import br.com.ralvelio.a900.internal.models.EmvTags;

import java.util.ArrayList;
import java.util.List;

public class EmvTagsHelper {

    public static String getFirstGenerateOptionalTags(Context context, int acquirerLogicalIndex, int aidIndex) {

        return getTags(context, acquirerLogicalIndex, aidIndex, AidTagsType.OPTIONAL_FIRST_GENERATE);
    }

    public static String getFirstGenerateRequiredTags(Context context, int acquirerLogicalIndex, int aidIndex) {

        return getTags(context, acquirerLogicalIndex, aidIndex, AidTagsType.REQUIRED_FIRST_GENERATE);
    }

    public static String getSecondGenerateOptionalTags(Context context, int acquirerLogicalIndex, int aidIndex) {

        return getTags(context, acquirerLogicalIndex, aidIndex, AidTagsType.OPTIONAL_SECOND_GENERATE);
    }

    public static String getSecondGenerateRequiredTags(Context context, int acquirerLogicalIndex, int aidIndex) {

        return getTags(context, acquirerLogicalIndex, aidIndex, AidTagsType.REQUIRED_SECOND_GENERATE);
    }

    private static String getTags(Context context, int acquirerLogicalIndex, int aidIndex, AidTagsType aidTagsType) {

        SessionDbHelper sessionDbHelper = new SessionDbHelper(context);

        // When the session does not key tags by id, every lookup uses AID index 0, so the rows
        // stored under index 0 serve all AIDs.
        if (!sessionDbHelper.selectSession().isEmvTagsById()) {

            aidIndex = 0;
        }

        EmvTagsDbHelper emvTagsDbHelper = new EmvTagsDbHelper(context);
        EmvTagsEntity emvTagsEntity = emvTagsDbHelper.selectByAidIndexAndType(aidIndex, acquirerLogicalIndex, aidTagsType.getValue());

        if (emvTagsEntity != null) {
            return emvTagsEntity.getTags();
        }
        else {

            // When no row matches, callers get this fixed string rather than null.
            return "000";
        }
    }

    /**
     * Each record is one acquirer byte, one AID index byte and one length byte, followed by that
     * many tag bytes, which are stored as uppercase hex. For example, 01 02 02 9F 02 gives
     * acquirer 1, index 2 and tags "9F02".
     */
    public static List<EmvTags> readList(byte[] responseData) {

        if ((responseData == null))
            return null;

        int start, offset;

        List<EmvTags> emvTagsList = new ArrayList<EmvTags>();

        start = 0;

        // Acquirer
        int acquirerLogicalIndex;

        // AID Index
        int aidIndex;

        // Tags Length
        int length;

        String tags;

        // The do-while reads a record before checking the length, so a non-null input must hold at
        // least one full record.
        do {

            acquirerLogicalIndex = ConversionHelper.byteToInt(responseData[start]);
            start++;
            aidIndex = ConversionHelper.byteToInt(responseData[start]);
            start++;
            length = ConversionHelper.byteToInt(responseData[start]);
            start++;

            byte[] tagsData = ConversionHelper.getPartFromByteArray(responseData, start, length);
            // Advancing past the tag bytes puts start on the next record header. The loop ends
            // once start reaches or passes the end of the array.
            start += length;
            tags = ConversionHelper.byteArrayToHex(tagsData);

            EmvTags emvTags = new EmvTags();

            emvTags.setAcquirerId(acquirerLogicalIndex);
            emvTags.setIndex(aidIndex);
            emvTags.setTags(tags);

            emvTagsList.add(emvTags);

        } while (start < responseData.length);

        return emvTagsList;
    }
}
