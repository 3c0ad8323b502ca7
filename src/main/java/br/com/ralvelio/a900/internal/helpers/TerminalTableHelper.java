/*
 * Moves acquirer terminal tables between text, TerminalAcquirerTables objects and the database
 * through TerminalTableDbHelper. Database table indexes 1 to 4 hold the AID, brand, BIN and CAPK
 * tables, each with a version and content per acquirer. The read methods map rows onto those four
 * slots, and storeTables writes the four slots back as one row each. Two parsers split
 * length-prefixed strings: one groups tables by settlement type while stamping the acquirer id
 * into them, and the other splits table data into rows. Database failures are printed and
 * swallowed, so callers receive partial results instead of exceptions.
 */
package br.com.ralvelio.a900.internal.helpers;

import android.content.Context;
import android.util.SparseArray;

import br.com.ralvelio.a900.internal.dataaccess.entities.TerminalTableEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.TerminalTableDbHelper;
import br.com.ralvelio.a900.internal.models.TerminalAcquirerTables;

import java.util.ArrayList;
import java.util.List;

public class TerminalTableHelper {

    /**
     * Returns null for null input, input shorter than 7 characters or any parse failure. Otherwise
     * it returns a map from settlement type to the concatenated, rewritten tables of that type.
     */
    public static SparseArray<String> getAcquirersTablesContent(String tables, int acquirerId) {

        SparseArray<String> sparseArray = null;
        // Parsing starts at offset 2, and after each table it advances two characters past that
        // table's end, so the two characters before every table are skipped unread.
        int index = 2;
        if (tables != null && !tables.isEmpty() && tables.length() >= 4+3)
        {
            sparseArray = new SparseArray<>();
        }else{
            return null;
        }

        do {
            try
            {
                // lê 3 caracteres com o tamanho da tabela
                int tableSize = Integer.valueOf(tables.substring(index, index + 3));

                // valor total da tabela
                String table = tables.substring(index, index + tableSize);
                index += 2 + tableSize;

                // obtém o settlement_type nas posições 4 e 5 da tabela
                int settlementType = Integer.valueOf(table.substring(4, 6));

                // The settlement type at table positions 4 and 5 is replaced by the acquirer id as
                // two digits. For example, table "010A07xyzw" with acquirerId 3 becomes
                // "010A03xyzw" under key 7. An id of 100 or more prints three digits and lengthens
                // the table.
                StringBuilder tableWithAcquirerId = new StringBuilder();
                tableWithAcquirerId.append(table.substring(0,4));
                tableWithAcquirerId.append(String.format("%02d", acquirerId));
                tableWithAcquirerId.append(table.substring(6));

                // se já existir então concatena com o conteúdo anterior
                // referente ao settlementType.
                if (sparseArray.indexOfKey(settlementType) >= 0) {
                    // Earlier content stays in front, which keeps input order within each
                    // settlement type.
                    tableWithAcquirerId.insert(0, sparseArray.get(settlementType));
                }

                sparseArray.put(settlementType, tableWithAcquirerId.toString());

            }catch (Exception ex){
                // Any exception, such as a non-numeric size or a size that runs past the string,
                // discards the tables already parsed and returns null.
                return null;
            }
        } while (index < tables.length());

        return sparseArray;
    }

    /**
     * Builds one TerminalAcquirerTables per id from selectAllAcquirers, in that order. Acquirers
     * whose row lookup returns null are left out, and a null acquirer list gives an empty list.
     */
    public static List<TerminalAcquirerTables> getAllTables(Context context){

        List<TerminalAcquirerTables> listTerminalAcquirerTables = new ArrayList<>();

        try {
            TerminalTableDbHelper terminalTableDbHelper = new TerminalTableDbHelper(context);
            List<Integer> acquirersId = terminalTableDbHelper.selectAllAcquirers();
            if (acquirersId==null){
                return listTerminalAcquirerTables;
            }

            for (Integer acquirerId :acquirersId ) {

                List<TerminalTableEntity> terminalTableEntities = terminalTableDbHelper.selectByAcquirerId(acquirerId);

                if (terminalTableEntities==null){
                    continue;
                }

                TerminalAcquirerTables terminalAcquirerTables = new TerminalAcquirerTables();
                terminalAcquirerTables.setAcquirerId(acquirerId);

                for (TerminalTableEntity terminalTableEntity : terminalTableEntities) {
                    // Indexes other than 1 to 4 are ignored, and when an index repeats, the last
                    // row wins.
                    switch (terminalTableEntity.getTableIndex()){
                        case 1: {
                            terminalAcquirerTables.setAidVersion(terminalTableEntity.getVersion());
                            terminalAcquirerTables.setAidContent(terminalTableEntity.getContent());
                            break;
                        }
                        case 2: {
                            terminalAcquirerTables.setBrandVersion(terminalTableEntity.getVersion());
                            terminalAcquirerTables.setBrandContent(terminalTableEntity.getContent());
                            break;
                        }
                        case 3: {
                            terminalAcquirerTables.setBinVersion(terminalTableEntity.getVersion());
                            terminalAcquirerTables.setBinContent(terminalTableEntity.getContent());
                            break;
                        }
                        case 4:{
                            terminalAcquirerTables.setCapkVersion(terminalTableEntity.getVersion());
                            terminalAcquirerTables.setCapkContent(terminalTableEntity.getContent());
                            break;
                        }
                    }
                }
                listTerminalAcquirerTables.add(terminalAcquirerTables);
            }
        }
        catch (Exception ex){
            // After an exception the list built so far is returned, so it may hold fewer acquirers
            // than the database.
            ex.printStackTrace();
        }

        return listTerminalAcquirerTables;
    }

    /**
     * Always returns an object. When the lookup yields null the acquirer id is never set on it,
     * and an exception leaves only the fields filled before the failure.
     */
    public static TerminalAcquirerTables getByAcquirerId(Context context, int acquirerId ){

        TerminalAcquirerTables terminalAcquirerTables = new TerminalAcquirerTables();

        try {
            TerminalTableDbHelper terminalTableDbHelper = new TerminalTableDbHelper(context);
            List<TerminalTableEntity> terminalTableEntities = terminalTableDbHelper.selectByAcquirerId(acquirerId);

            if (terminalTableEntities==null){
                return terminalAcquirerTables;
            }

            terminalAcquirerTables.setAcquirerId(acquirerId);

            for (TerminalTableEntity terminalTableEntity : terminalTableEntities) {
                switch (terminalTableEntity.getTableIndex()){
                    case 1: {
                        terminalAcquirerTables.setAidVersion(terminalTableEntity.getVersion());
                        terminalAcquirerTables.setAidContent(terminalTableEntity.getContent());
                        break;
                    }
                    case 2: {
                        terminalAcquirerTables.setBrandVersion(terminalTableEntity.getVersion());
                        terminalAcquirerTables.setBrandContent(terminalTableEntity.getContent());
                        break;
                    }
                    case 3: {
                        terminalAcquirerTables.setBinVersion(terminalTableEntity.getVersion());
                        terminalAcquirerTables.setBinContent(terminalTableEntity.getContent());
                        break;
                    }
                    case 4:{
                        terminalAcquirerTables.setCapkVersion(terminalTableEntity.getVersion());
                        terminalAcquirerTables.setCapkContent(terminalTableEntity.getContent());
                        break;
                    }
                }
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return terminalAcquirerTables;
    }

    /**
     * Splits table data into rows, each starting with a three-digit length that counts those
     * digits, and keeps that prefix in each row; for example, "005ab004c" gives "005ab" and
     * "004c". Null data or data of 3 characters or fewer gives null.
     */
    public static List<String> getRowsFromTableData(String tableData){

        List<String> returnVector = null;

        if (tableData!=null && tableData.length()>(3))
        {
            returnVector = new ArrayList<>();
        }else {
            return returnVector;
        }

        int vectorIndex = 0;

        do {

            // If a row starts with three or fewer characters left, such as a trailing "003", the
            // whole result is null. A length that runs past the end makes substring throw
            // StringIndexOutOfBoundsException.
            if (vectorIndex+3 >= tableData.length()){
                return null;
            }

            // o tamanho lido já inclui os 3 caracteres do próprio tamanho
            int info1Length = Integer.valueOf(tableData.substring(vectorIndex, vectorIndex + 3));
            returnVector.add(tableData.substring(vectorIndex, vectorIndex + info1Length));
            vectorIndex+=info1Length;

        }while (vectorIndex < tableData.length());

        return returnVector;
    }

    /**
     * Writes the four table slots of one acquirer, indexes 1 to 4 in turn, updating the row when
     * selectByTableIndex finds one and inserting it otherwise.
     */
    public static void storeTables(Context context, TerminalAcquirerTables tables) {

        try {

            TerminalTableDbHelper terminalTableDbHelper = new TerminalTableDbHelper(context);

            TerminalTableEntity terminalTableEntityAid =new TerminalTableEntity();
            terminalTableEntityAid.setAcquirerId(tables.getAcquirerId());
            terminalTableEntityAid.setTableIndex(1);
            terminalTableEntityAid.setVersion(tables.getAidVersion());
            terminalTableEntityAid.setContent(tables.getAidContent());
            if (terminalTableDbHelper.selectByTableIndex(tables.getAcquirerId(), 1) != null){
                terminalTableDbHelper.update(terminalTableEntityAid);
            } else {
                terminalTableDbHelper.insert(terminalTableEntityAid);
            }

            TerminalTableEntity terminalTableEntityBrand =new TerminalTableEntity();
            terminalTableEntityBrand.setAcquirerId(tables.getAcquirerId());
            terminalTableEntityBrand.setTableIndex(2);
            terminalTableEntityBrand.setVersion(tables.getBrandVersion());
            terminalTableEntityBrand.setContent(tables.getBrandContent());
            if (terminalTableDbHelper.selectByTableIndex(tables.getAcquirerId(), 2) != null){
                terminalTableDbHelper.update(terminalTableEntityBrand);
            }else {
                terminalTableDbHelper.insert(terminalTableEntityBrand);
            }

            TerminalTableEntity terminalTableEntityBin =new TerminalTableEntity();
            terminalTableEntityBin.setAcquirerId(tables.getAcquirerId());
            terminalTableEntityBin.setTableIndex(3);
            terminalTableEntityBin.setVersion(tables.getBinVersion());
            terminalTableEntityBin.setContent(tables.getBinContent());
            if (terminalTableDbHelper.selectByTableIndex(tables.getAcquirerId(), 3) != null){
                terminalTableDbHelper.update(terminalTableEntityBin);
            }else {
                terminalTableDbHelper.insert(terminalTableEntityBin);
            }

            TerminalTableEntity terminalTableEntityCapk =new TerminalTableEntity();
            terminalTableEntityCapk.setAcquirerId(tables.getAcquirerId());
            terminalTableEntityCapk.setTableIndex(4);
            terminalTableEntityCapk.setVersion(tables.getCapkVersion());
            terminalTableEntityCapk.setContent(tables.getCapkContent());
            if (terminalTableDbHelper.selectByTableIndex(tables.getAcquirerId(), 4) != null){
                terminalTableDbHelper.update(terminalTableEntityCapk);
            }else {
                terminalTableDbHelper.insert(terminalTableEntityCapk);
            }
        } catch (Exception ex){
            // An exception, including one from a null tables argument, skips the remaining slots,
            // and this method does not undo the slots already written.
            ex.printStackTrace();
        }
    }
}
