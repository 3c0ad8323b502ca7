/*
 * Parses two semicolon-separated, fixed-width text tables into transaction operations and the
 * input steps they need, and encodes and decodes a starred additional-info string. getOperations
 * drives the main path. readBinGeneralTable turns the first table into items, and
 * getBinGeneralTableOperations pulls out the operation items and removes them from that same list.
 * getStepsItems then builds steps from what remains, and getCardGroupTableOperations keeps only
 * the operations named in the card-group table, attaching extra steps to them. Linked steps are
 * resolved recursively by identifier into trees whose nodes point back to their parent, and the
 * table readers return null instead of throwing on a malformed record.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.enums.TicketLogTransactionAdditionalInfo;
import br.com.ralvelio.a900.enums.TicketLogTransactionDataType;
import br.com.ralvelio.a900.enums.TicketLogTransactionParameter;
import br.com.ralvelio.a900.helpers.TicketLogHelper;
import br.com.ralvelio.a900.internal.models.TicketLogBinGeneralTableItem;
import br.com.ralvelio.a900.internal.models.TicketLogCardGroupTableItem;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionOperation;
import br.com.ralvelio.a900.internal.models.TicketLogTransactionStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class TicketLogTransactionHelper {

    /**
     * Writes each entry as an asterisk, the key's code, the value length zero-padded to three
     * digits, then the value; for the value "12345" the length part is "005". Entries follow
     * HashMap iteration order, so the order of records in the output is not fixed. A null map
     * gives null and an empty map gives an empty string.
     */
    public static String generateAdditionalInfo(HashMap<TicketLogTransactionAdditionalInfo, String> data) {

        if (data == null)
            return null;

        StringBuilder additionalInfoBuilder = new StringBuilder();
        Iterator iterator = data.entrySet().iterator();

        while (iterator.hasNext()) {

            HashMap.Entry<TicketLogTransactionAdditionalInfo, String> entry =
                    (HashMap.Entry<TicketLogTransactionAdditionalInfo, String>) iterator.next();

            TicketLogTransactionAdditionalInfo key = entry.getKey();
            String value = entry.getValue();

            String valueLength = StringUtils.leftPad(String.valueOf(value.length()), 3, "0");
            additionalInfoBuilder.append("*" + key.getValue() + valueLength + value);
        }

        return additionalInfoBuilder.toString();
    }

    /**
     * Builds operations from items whose data type is OPERATION, resolving each one's linked steps
     * from the full list before removing that item from it. The caller's list is changed:
     * afterwards it holds only the non-operation items, which getOperations relies on before
     * building steps. Returns null for a null list or when no operation item exists.
     */
    private static List<TicketLogTransactionOperation> getBinGeneralTableOperations(List<TicketLogBinGeneralTableItem> binGeneralTableItems) {

        if (binGeneralTableItems == null)
            return null;

        List<TicketLogBinGeneralTableItem> operations = new ArrayList<>();

        for (TicketLogBinGeneralTableItem item : binGeneralTableItems) {

            if (item.getDataType() == TicketLogTransactionDataType.OPERATION)
                operations.add(item);
        }

        if (operations.size() == 0)
            return null;

        List<TicketLogTransactionOperation> result = new ArrayList<>();

        for (int i = 0; i < operations.size(); i++) {

            TicketLogTransactionOperation transactionOperation = new TicketLogTransactionOperation();
            TicketLogBinGeneralTableItem item = operations.get(i);

            transactionOperation.setIdentifier(item.getIdentifier());
            transactionOperation.setLabel(item.getLabel());
            transactionOperation.setProcessingCode(
                    TicketLogHelper.getParameterValue(item.getParameters(), TicketLogTransactionParameter.TRANSACTION_PROCESSING_CODE)
            );
            // Operations handled earlier in this loop are already removed from the list, so a link
            // to one of them does not resolve and is skipped.
            transactionOperation.setLinkedSteps(getLinkedSteps(binGeneralTableItems, item.getLinkedStepsIdentifiers(), null));

            binGeneralTableItems.remove(item);
            result.add(transactionOperation);
        }

        return result;
    }

    /**
     * Walks the card-group records in table order, finds the operation with the same identifier
     * and, if the record names additional steps, sets them on that operation object itself, so the
     * objects in operations are changed in place. Step identifiers with no matching step are
     * dropped, and if none match, the additional steps are set to null. Records naming an unknown
     * operation are skipped; two records for one operation add the same object twice, the second
     * record's steps overwriting the first's. Returns null when operations or steps are null or
     * empty, or the card-group table cannot be read.
     */
    private static List<TicketLogTransactionOperation> getCardGroupTableOperations(List<TicketLogTransactionOperation> operations, List<TicketLogTransactionStep> steps, String cardGroupTable) {

        if (operations == null || operations.size() == 0 || steps == null || steps.size() == 0)
            return null;

        // Gera as configurações das operações por grupo de cartão
        List<TicketLogCardGroupTableItem> cardGroupTableItems = readCardGroupTable(cardGroupTable);

        if (cardGroupTableItems == null)
            return null;

        List<TicketLogTransactionOperation> result = new ArrayList<>();
        TicketLogTransactionOperation transactionOperation;

        // Itera as configurações das operações por grupo de cartão
        for (TicketLogCardGroupTableItem cardGroupItem : cardGroupTableItems) {

            // Encontra a operação
            for (TicketLogTransactionOperation operation : operations) {

                if (cardGroupItem.getOperationIdentifier().equals(operation.getIdentifier())) {

                    transactionOperation = operation;

                    // Cria os dados adicionais
                    if (cardGroupItem.getAdditionalSteps() != null) {

                        List<TicketLogTransactionStep> additionalSteps = null;

                        for (String stepIdentifier : cardGroupItem.getAdditionalSteps()) {

                            for (TicketLogTransactionStep step : steps) {

                                if (stepIdentifier.equals(step.getIdentifier())) {

                                    if (additionalSteps == null)
                                        additionalSteps = new ArrayList<>();

                                    additionalSteps.add(step);
                                    break;
                                }
                            }
                        }

                        transactionOperation.setAdditionalSteps(additionalSteps);
                    }

                    result.add(transactionOperation);
                    break;
                }
            }
        }

        return result;
    }

    private static TicketLogBinGeneralTableItem getItemByIdentifier(List<TicketLogBinGeneralTableItem> binGeneralTableItems, String identifier) {

        for (TicketLogBinGeneralTableItem item : binGeneralTableItems) {

            if (item.getIdentifier().equals(identifier))
                return item;
        }

        return null;
    }

    /**
     * Recursively turns identifiers into step objects marked as linked, each pointing to
     * parentLinkedStep and carrying its own linked children. Unknown identifiers are skipped, so
     * the result can be an empty list; only a null or empty identifier list gives null. Each call
     * creates new objects, so an item linked from two places appears as two separate steps.
     */
    private static List<TicketLogTransactionStep> getLinkedSteps(List<TicketLogBinGeneralTableItem> binGeneralTableItems, List<String> linkedStepsIdentifiers, TicketLogTransactionStep parentLinkedStep) {

        List<TicketLogTransactionStep> result = new ArrayList<>();

        if (linkedStepsIdentifiers == null || linkedStepsIdentifiers.size() == 0)
            return null;

        for (String identifier : linkedStepsIdentifiers) {

            TicketLogBinGeneralTableItem item = getItemByIdentifier(binGeneralTableItems, identifier);

            if (item == null)
                continue;

            TicketLogTransactionStep step = new TicketLogTransactionStep();

            step.setIdentifier(item.getIdentifier());
            step.setLabel(item.getLabel());
            step.setDataType(item.getDataType());
            step.setValueMinimumLength(item.getValueMinimumLength());
            step.setValueMaximumLength(item.getValueMaximumLength());
            step.setIsoField(item.getResponseIsoField());
            step.setParameters(item.getParameters());
            step.setLinked(true);
            step.setParentLinkedStep(parentLinkedStep);

            if (item.getLinkedStepsIdentifiers() != null && item.getLinkedStepsIdentifiers().size() > 0)
                step.setLinkedSteps(getLinkedSteps(binGeneralTableItems, item.getLinkedStepsIdentifiers(), step));

            result.add(step);
        }

        return result;
    }

    /**
     * Returns null when the BIN table is empty or malformed, when it has no operation or no step
     * items, or when the card-group table is empty or malformed.
     */
    public static List<TicketLogTransactionOperation> getOperations(String binGeneralTable, String cardGroupTable) {

        List<TicketLogBinGeneralTableItem> binGeneralTableItems = readBinGeneralTable(binGeneralTable);

        if (binGeneralTableItems == null)
            return null;

        // Operations are extracted first; this removes them from the list before the steps are built
        List<TicketLogTransactionOperation> binGeneralTableOperations = getBinGeneralTableOperations(binGeneralTableItems);
        List<TicketLogTransactionStep> stepsItems = getStepsItems(binGeneralTableItems);

        // Only operations named in the card-group table come back, in that table's order.
        return getCardGroupTableOperations(binGeneralTableOperations, stepsItems, cardGroupTable);
    }

    /**
     * Creates one unlinked top-level step per remaining item, in list order, with its resolved
     * linked-step tree under it. An item also linked from another item therefore appears both here
     * and inside that tree as a different object.
     */
    public static List<TicketLogTransactionStep> getStepsItems(List<TicketLogBinGeneralTableItem> binGeneralTableItems) {

        if (binGeneralTableItems == null)
            return null;

        List<TicketLogTransactionStep> result = new ArrayList<>();
        int size = binGeneralTableItems.size();

        for (int i = 0; i < size; i++) {

            TicketLogBinGeneralTableItem item = binGeneralTableItems.get(i);

            if (item.getIdentifier().equals(TicketLogTransactionDataType.OPERATION.getValue()))
                continue;

            TicketLogTransactionStep step = new TicketLogTransactionStep();

            step.setIdentifier(item.getIdentifier());
            step.setLabel(item.getLabel());
            step.setDataType(item.getDataType());
            step.setValueMinimumLength(item.getValueMinimumLength());
            step.setValueMaximumLength(item.getValueMaximumLength());
            step.setIsoField(item.getResponseIsoField());
            step.setParameters(item.getParameters());
            step.setLinked(false);

            if (item.getLinkedStepsIdentifiers() != null && item.getLinkedStepsIdentifiers().size() > 0)
                step.setLinkedSteps(getLinkedSteps(binGeneralTableItems, item.getLinkedStepsIdentifiers(), step));

            result.add(step);
        }

        return result;
    }

    /**
     * Picks steps in the order of the three-character identifiers in complementaryStepsData;
     * "004001" gives step "004" then step "001". Identifiers with no step are skipped, and a
     * repeated identifier adds the same step object again. Returns null for empty input or when
     * the data cannot be cut into three-character identifiers.
     */
    public static List<TicketLogTransactionStep> getTransactionComplementarySteps(List<TicketLogTransactionStep> stepsItems, String complementaryStepsData) {

        List<TicketLogTransactionStep> result = null;

        if (stepsItems == null || stepsItems.size() == 0 || complementaryStepsData == null || complementaryStepsData.isEmpty())
            return null;

        List<String> complementaryStepsIdentifiers = readTransactionComplementarySteps(complementaryStepsData);

        if (complementaryStepsIdentifiers == null)
            return null;

        result = new ArrayList<>();

        for (String identifier : complementaryStepsIdentifiers) {

            for (TicketLogTransactionStep step : stepsItems) {

                if (step.getIdentifier().equals(identifier)) {

                    result.add(step);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Reads the generateAdditionalInfo format: the first three characters of each segment are the
     * key code, the next three a decimal length, and that many characters from position 6 the
     * value, so a key code followed by "005hello" yields "hello". Segments shorter than three
     * characters, including the empty one before a leading asterisk, are skipped, and a repeated
     * key overwrites the earlier value.
     */
    public static HashMap<TicketLogTransactionAdditionalInfo, String> readAdditionalInfo(String data) {

        if (data == null || data.isEmpty())
            return null;

        HashMap<TicketLogTransactionAdditionalInfo, String> result = new HashMap<>();
        // split takes a regular expression and a bare "*" is not a valid one, so the asterisk is
        // quoted to match literally.
        String[] entries = data.split(Pattern.quote("*"));

        for (String entry : entries) {

            if (entry.isEmpty() || entry.length() < 3)
                continue;

            String key = entry.substring(0, 3);
            String value = entry.substring(6, Integer.valueOf(entry.substring(3, 6)) + 6);

            result.put(TicketLogTransactionAdditionalInfo.fromValue(key), value);
        }

        return result;
    }

    /**
     * Parses semicolon-separated records of fixed-width fields: 3-character identifier, 2-digit
     * label length and label, 3-character data type code, 2-digit minimum and maximum value
     * lengths, 3-digit response ISO field, 2-digit linked-steps length and linked identifiers,
     * 2-digit parameters length and parameters text. Each item gets its zero-based record position
     * as its index. One malformed record, too short or with a non-numeric length, makes the whole
     * result null.
     */
    public static List<TicketLogBinGeneralTableItem> readBinGeneralTable(String binGeneralTable) {

        if (binGeneralTable == null || binGeneralTable.isEmpty())
            return null;

        List<TicketLogBinGeneralTableItem> result = new ArrayList<>();

        try {

            int binGeneralTableItemIndex = 0;
            String[] binGeneralTableItems = binGeneralTable.split(";");

            for (String binGeneralTableItem : binGeneralTableItems) {

                TicketLogBinGeneralTableItem item = new TicketLogBinGeneralTableItem();
                // Each offset += n inside a substring call moves the cursor past the field just
                // read, so the order of these calls must match the record layout exactly.
                int offset = 0;

                item.setIndex(binGeneralTableItemIndex);
                item.setIdentifier(binGeneralTableItem.substring(offset, (offset += 3)));
                item.setLabelLength(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 2))));
                item.setLabel(binGeneralTableItem.substring(offset, (offset += item.getLabelLength())));
                item.setDataType(TicketLogTransactionDataType.fromValue(binGeneralTableItem.substring(offset, (offset += 3))));
                item.setValueMinimumLength(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 2))));
                item.setValueMaximumLength(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 2))));
                item.setResponseIsoField(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 3))));
                item.setLinkedStepsLength(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 2))));

                if (item.getLinkedStepsLength() > 0) {

                    String linkedSteps = binGeneralTableItem.substring(offset, (offset += item.getLinkedStepsLength()));
                    List<String> linkedStepsIdentifiers = new ArrayList<>();

                    // Cuts the linked steps into three-character identifiers; Math.min keeps a
                    // shorter last piece, so "001002" gives "001" and "002" while "00100" gives
                    // "001" and "00".
                    for (int i = 0; i < linkedSteps.length(); i += 3) {
                        linkedStepsIdentifiers.add(linkedSteps.substring(i, Math.min(linkedSteps.length(), i + 3)));
                    }

                    item.setLinkedStepsIdentifiers(linkedStepsIdentifiers);
                }

                item.setParametersContentLength(Short.valueOf(binGeneralTableItem.substring(offset, (offset += 2))));
                item.setParameters(binGeneralTableItem.substring(offset, (offset += item.getParametersContentLength())));

                result.add(item);
                binGeneralTableItemIndex++;
            }

            return result;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads records of a 3-character operation identifier, a 2-digit length and that many
     * characters of three-character step identifiers; "00106002003" gives operation "001" with
     * steps "002" and "003". A length not divisible by three makes the last substring throw, which
     * like any malformed record turns the whole result into null. Records with length "00" get no
     * additional-steps list.
     */
    private static List<TicketLogCardGroupTableItem> readCardGroupTable(String cardGroupTable) {

        if (cardGroupTable == null || cardGroupTable.isEmpty())
            return null;

        List<TicketLogCardGroupTableItem> result = new ArrayList<>();

        try {

            String[] cardGroupTableItems = cardGroupTable.split(";");

            for (String cardGroupTableItem : cardGroupTableItems) {

                TicketLogCardGroupTableItem item = new TicketLogCardGroupTableItem();
                int offset = 0;

                item.setOperationIdentifier(cardGroupTableItem.substring(offset, (offset += 3)));

                int additionalStepsLength = Integer.valueOf(cardGroupTableItem.substring(offset, (offset += 2)));

                if (additionalStepsLength > 0) {

                    String additionalSteps = cardGroupTableItem.substring(offset, (offset += additionalStepsLength));
                    List<String> additionalStepsIdentifiers = new ArrayList<>();

                    for (int i = 0; i < additionalStepsLength; i += 3) {
                        additionalStepsIdentifiers.add(additionalSteps.substring(i, i + 3));
                    }

                    item.setAdditionalSteps(additionalStepsIdentifiers);
                }

                result.add(item);
            }

            return result;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * A string shorter than three characters gives null, and a length not divisible by three
     * throws on the last piece, which is caught and also gives null.
     */
    private static List<String> readTransactionComplementarySteps(String complementaryStepsData) {

        if (complementaryStepsData == null || complementaryStepsData.length() < 3)
            return null;

        List<String> result = new ArrayList<>();

        try {

            for (int i = 0; i < complementaryStepsData.length(); i += 3) {
                result.add(complementaryStepsData.substring(i, i + 3));
            }

            return result;
        }
        catch (Exception e) {
            return null;
        }
    }
}
