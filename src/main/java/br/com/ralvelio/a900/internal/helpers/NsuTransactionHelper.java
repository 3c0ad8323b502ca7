/*
 * Keeps a persistent transaction sequence number in one database row and hands out the next value,
 * cycling through 1..99999. The first call inserts the row with 1 and returns 1. Later calls read
 * the stored value, increment it, wrap it when needed, and write it back.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;

import br.com.ralvelio.a900.internal.dataaccess.entities.NsuTransactionEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.NsuTransactionDbHelper;

public class NsuTransactionHelper {

    private NsuTransactionDbHelper dbHelper;

    public NsuTransactionHelper(Context context) {

        dbHelper = new NsuTransactionDbHelper(context);
    }

    public int getNextNsuTransaction() {

        NsuTransactionEntity transactionEntity = dbHelper.selectCurrentNsuTransaction();

        if(transactionEntity == null) {

            transactionEntity = new NsuTransactionEntity();
            transactionEntity.setId(1);
            transactionEntity.setNsuTransaction(1);

            // If the insert fails, the error is only printed and 1 is still returned, so the next
            // call may issue 1 again.
            try {

                dbHelper.insert(transactionEntity);

            } catch (Exception e) {

                e.printStackTrace();
            }

            return transactionEntity.getNsuTransaction();
        }

        int nsuTransaction = transactionEntity.getNsuTransaction();
        nsuTransaction++;

        // For example, 99999 increments to 100000 and wraps to 1, so 0 is never issued.
        if(nsuTransaction > 99999) {

            nsuTransaction = 1;
        }

        transactionEntity.setNsuTransaction(nsuTransaction);

        // As with the insert, an update failure is only printed, and the new number is returned
        // even though it was not stored.
        try {

            dbHelper.update(transactionEntity);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return nsuTransaction;
    }
}
