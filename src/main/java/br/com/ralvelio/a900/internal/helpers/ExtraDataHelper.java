/*
 * Reads the single extra-data configuration row and converts it into an ExtraData model, or
 * returns null when no row exists.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.enums.ExtraDataType;
import br.com.ralvelio.a900.internal.dataaccess.entities.ExtraDataEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.ExtraDataDbHelper;
import br.com.ralvelio.a900.internal.models.ExtraData;

public class ExtraDataHelper {

    public static ExtraData getExtraData(Context context) {

        ExtraData extraData = null;

        ExtraDataDbHelper extraDataDbHelper = new ExtraDataDbHelper(context);
        ExtraDataEntity extraDataEntity = extraDataDbHelper.selectExtraData();

        if (extraDataEntity != null) {

            extraData = new ExtraData();
            extraData.setFieldSize(extraDataEntity.getFieldSize());
            // Only the field type is converted, from its stored number through
            // ExtraDataType.fromValue. The size, title and subtitle are copied as stored.
            extraData.setType(ExtraDataType.fromValue(extraDataEntity.getFieldType()));
            extraData.setTitle(extraDataEntity.getTitle());
            extraData.setSubtitle(extraDataEntity.getSubtitle());
        }

        return extraData;
    }
}
