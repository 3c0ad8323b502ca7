/*
 * Prints a totals-summary receipt on the terminal's printer. It starts with a header (inverted
 * title, optional reprint banner, the current date, merchant name, address, terminal serial and
 * tax ID) and then prints one block per entry of the given list. Each block shows the entry's
 * period, item lines grouped by brand with a total per brand, totals per purchase type, and a
 * general total. While walking an entry's items, the item lines are first collected into one
 * StringBuilder per brand, and only afterwards printed in a fixed brand order, so the printed
 * order does not follow item order. Output is built up after init and released by the final start
 * call, whose status is returned; any exception yields 99.
 */
package br.com.ralvelio.a900.printer.general;

import android.content.Context;

import br.com.ralvelio.a900.R;
import br.com.ralvelio.a900.enums.Brand;
import br.com.ralvelio.a900.helpers.CardHelper;
import br.com.ralvelio.a900.helpers.FormatHelper;
import br.com.ralvelio.a900.root.RalvelioSdk;
import br.com.ralvelio.a900.util.DateUtilities;
import br.com.ralvelio.a900.util.Utilities;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryItemResponseData;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryResponseData;
import br.com.ralvelio.a900.vo.response.TransactionsSummaryTotalResponseData;

import com.pax.dal.IPrinter;
import com.pax.dal.entity.EFontTypeAscii;
import com.pax.dal.entity.EFontTypeExtCode;
import com.pax.dal.exceptions.PrinterDevException;

import java.util.Date;
import java.util.List;

/**
 * The formatting helpers called unqualified here (loadLogoBitmap, formatAddress,
 * formatPaymentLine, formatAmountLine, formatDescribedAmountLine, formatJustifiedCancelPair) come
 * from BaseGeneralPrinterReceipt, since nothing else in this class or its imports declares them.
 */
public class SalesSummaryPrinterReceiptHelper extends BaseGeneralPrinterReceipt {

    /**
     * Returns the status from printer.start() when the initial status is 0. Any other initial
     * status is returned unchanged and nothing is printed, and any thrown exception or error leads
     * to 99. salesSummary must not be null; an empty list prints only the header and the version
     * footer.
     */
    public static int print(Context context, List<TransactionsSummaryResponseData> salesSummary, boolean isReprinting) {
        try {
            IPrinter printer = RalvelioSdk.getInstance().getIdal(context).getPrinter();

            // Printing proceeds only on status 0, and this variable doubles as the return value,
            // later overwritten by start().
            int printerState = printer.getStatus();
            if (printerState == 0) {
                // init comes first so the gray level, logo and font settings that follow apply to
                // this job.
                printer.init();
                printer.setGray(4);
                printer.printBitmap(loadLogoBitmap(context));
                // The title is centered within 32 columns in this larger font. After the switch to
                // the smaller font below, every centered line uses 48 columns instead.
                printer.fontSet(EFontTypeAscii.FONT_16_24, EFontTypeExtCode.FONT_24_24);
                printer.invert(true);


                printer.printStr(Utilities.STRINGS.center("RESUMO DE TOTAIS", 32, ' ') + "\n", null);
                printer.invert(false);
                printer.fontSet(EFontTypeAscii.FONT_8_16, EFontTypeExtCode.FONT_16_16);

                // The reprint banner is inverted like the title but centered in 48 columns, since
                // it comes after the font switch.
                if (isReprinting) {
                    printer.invert(true);
                    printer.printStr(Utilities.STRINGS.center("REIMPRESSAO", 48, ' ') + "\n", null);
                    printer.invert(false);
                }

                printer.printStr("\n", null);
                // Uses the moment of printing, not any timestamp from the summary data.
                printer.printStr(Utilities.STRINGS.center(DateUtilities.buildLiteralRepresentation(new Date()), 48, ' ') + "\n", null);
                printer.printStr("------------------------------------------------\n", null);

                // The merchant name is uppercased and trimmed before centering; a null name from
                // the session would throw and end in the 99 result.
                printer.printStr(Utilities.STRINGS.center(RalvelioSdk.getInstance().getSession(context).getMerchantName().toUpperCase().trim(), 48, ' ') + "\n\n", null);
                printer.printStr(formatAddress(RalvelioSdk.getInstance().getSession(context)), null);
                // Terminal serial and the session's CPF/CNPJ are laid out as a pair on one line by
                // formatJustifiedCancelPair.
                printer.printStr(formatJustifiedCancelPair("TERMINAL:" + RalvelioSdk.getInstance().getSerialNumber(context), RalvelioSdk.getInstance().getSession(context).getCpfCnpj()), null);

                printer.printStr("\n", null);

                printer.printStr("------------------------------------------------", null);

                printer.printStr("\n", null);


                // One builder per brand, null until the first item of that brand appears in the
                // current entry; null means no section is printed for that brand. They are
                // declared outside the entry loop but reset at its end, so sections never carry
                // over from one entry to the next.
                StringBuilder visaTransactions = null;
                StringBuilder masterCardTransactions = null;
                StringBuilder eloTransactions = null;
                StringBuilder amexTransactions = null;
                StringBuilder goodCardTransactions = null;
                StringBuilder ticketLogTransactions = null;
                StringBuilder hipercardTransactions = null;
                StringBuilder ralvelioTransactions = null;
                StringBuilder pixTransactions = null;
                StringBuilder tecbanWithdrawalTransactions = null;

                // Each entry produces its own period block with brand sections, type totals and a
                // general total, followed by a separator.
                for (int i = 0; i < salesSummary.size(); i++) {

                    TransactionsSummaryResponseData transactionsSummaryResponseData = salesSummary.get(i);

                    String fromDate = FormatHelper.formatDateFromLong(transactionsSummaryResponseData.getInitialTimestamp());
                    String toDate = FormatHelper.formatDateFromLong(transactionsSummaryResponseData.getFinalTimestamp());

                    String fromTime = FormatHelper.formatTimeFromLong(transactionsSummaryResponseData.getInitialTimestamp());
                    String toTime = FormatHelper.formatTimeFromLong(transactionsSummaryResponseData.getFinalTimestamp());

                    // Chooses the period layout by comparing the formatted dates. Example: if both
                    // timestamps fall on the same day, two lines are printed, the date and then
                    // "de <start time>  até <end time>". If the days differ, a single line "De
                    // <d1> <t1>  até <d2> <t2>" is printed.
                    if (fromDate.equals(toDate)) {
                        printer.printStr("\n", null);
                        printer.printStr(Utilities.STRINGS.center(fromDate, 48, ' ') + "\n", null);
                        printer.printStr(Utilities.STRINGS.center("de " + fromTime + "  até " + toTime, 48, ' ') + "\n", null);
                    } else {
                        printer.printStr("\n", null);
                        printer.printStr(Utilities.STRINGS.center("De " + fromDate + " " + fromTime + "  até " + toDate + " " + toTime, 48, ' ') + "\n", null);
                    }

                    printer.printStr("\n", null);

                    // getItems() must not be null for any entry. An empty item list simply leaves
                    // every brand section unprinted.
                    for (int ii = 0; ii < transactionsSummaryResponseData.getItems().size(); ii++) {
                        TransactionsSummaryItemResponseData transactionsSummaryItemResponseData = transactionsSummaryResponseData.getItems().get(ii);
                        // Builder of the brand the current item was added to
                        StringBuilder brandTransactions;

                        // For each known brand, the first item creates the builder and writes a
                        // heading with the uppercased brand name from CardHelper. Every item,
                        // including the first, then appends one line built by formatPaymentLine
                        // from its payment method, count and amount.
                        if (transactionsSummaryItemResponseData.getBrand() == Brand.MASTERCARD) {
                            if (masterCardTransactions == null) {
                                masterCardTransactions = new StringBuilder();
                                masterCardTransactions.append(CardHelper.getBrandName(Brand.MASTERCARD).toUpperCase()).append("\n");
                            }
                            masterCardTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = masterCardTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.VISA) {
                            if (visaTransactions == null) {
                                visaTransactions = new StringBuilder();
                                visaTransactions.append(CardHelper.getBrandName(Brand.VISA).toUpperCase()).append("\n");
                            }
                            visaTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = visaTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.ELO) {
                            if (eloTransactions == null) {
                                eloTransactions = new StringBuilder();
                                eloTransactions.append(CardHelper.getBrandName(Brand.ELO).toUpperCase()).append("\n");
                            }
                            eloTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = eloTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.AMEX) {
                            if (amexTransactions == null) {
                                amexTransactions = new StringBuilder();
                                amexTransactions.append(CardHelper.getBrandName(Brand.AMEX).toUpperCase()).append("\n");
                            }
                            amexTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = amexTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.GOOD_CARD) {
                            if (goodCardTransactions == null) {
                                goodCardTransactions = new StringBuilder();
                                goodCardTransactions.append(CardHelper.getBrandName(Brand.GOOD_CARD).toUpperCase()).append("\n");
                            }
                            goodCardTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = goodCardTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.TICKET_LOG) {
                            if (ticketLogTransactions == null) {
                                ticketLogTransactions = new StringBuilder();
                                ticketLogTransactions.append(CardHelper.getBrandName(Brand.TICKET_LOG).toUpperCase()).append("\n");
                            }
                            ticketLogTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = ticketLogTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.HIPERCARD) {
                            if (hipercardTransactions == null) {
                                hipercardTransactions = new StringBuilder();
                                hipercardTransactions.append(CardHelper.getBrandName(Brand.HIPERCARD).toUpperCase()).append("\n");
                            }
                            hipercardTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = hipercardTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.RALVELIO) {
                            // The RALVELIO heading comes from a string resource rather than from
                            // CardHelper.getBrandName.
                            if (ralvelioTransactions == null) {
                                ralvelioTransactions = new StringBuilder();
                                ralvelioTransactions.append(context.getResources().getString(R.string.ralvelio_a920_sdk_channel_name).toUpperCase()).append("\n");
                            }
                            ralvelioTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), false));
                            brandTransactions = ralvelioTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.PIX) {
                            if (pixTransactions == null) {
                                pixTransactions = new StringBuilder();
                                pixTransactions.append(CardHelper.getBrandName(Brand.PIX).toUpperCase()).append("\n");
                            }
                            // PIX, and TECBAN_WITHDRAWAL below, pass true as the last
                            // formatPaymentLine argument, whereas the card brands above pass
                            // false.
                            pixTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), true));
                            brandTransactions = pixTransactions;

                        } else if (transactionsSummaryItemResponseData.getBrand() == Brand.TECBAN_WITHDRAWAL) {
                            if (tecbanWithdrawalTransactions == null) {
                                tecbanWithdrawalTransactions = new StringBuilder();
                                tecbanWithdrawalTransactions.append(CardHelper.getBrandName(Brand.TECBAN_WITHDRAWAL).toUpperCase()).append("\n");
                            }
                            tecbanWithdrawalTransactions.append(formatPaymentLine(transactionsSummaryItemResponseData.getPaymentMethod(), transactionsSummaryItemResponseData.getNumberOfTransactions(), transactionsSummaryItemResponseData.getTotalAmount(), true));
                            brandTransactions = tecbanWithdrawalTransactions;
                        } else {
                            // An item whose brand is none of the ten handled is dropped entirely,
                            // so the shared blank-line append below is skipped for it.
                            continue;
                        }
                        // brandTransactions is always assigned in every branch that reaches here,
                        // so each item line is followed by a blank line in its own brand's
                        // section.
                        brandTransactions.append("\n");
                    }

                    // Section heading with column labels: TIPO padded to 22, QTDE padded to 8,
                    // then VALOR.
                    printer.printStr("TOTAIS POR BANDEIRA" + "\n"
                            + Utilities.STRINGS.padRight("TIPO", ' ', 22)
                            + Utilities.STRINGS.padRight("QTDE", ' ', 8)
                            + "VALOR" + "\n\n", null);

                    // A missing totals object is replaced on the caller's entry with a new
                    // TransactionsSummaryTotalResponseData. This lets the total getters below be
                    // called safely, and the totals then come from that object's default values.
                    if (transactionsSummaryResponseData.getTotalData() == null) {
                        transactionsSummaryResponseData.setTotalData(new TransactionsSummaryTotalResponseData());
                    }

                    // Brand sections print in this fixed order (Visa, Mastercard, Elo, Amex,
                    // GoodCard, TicketLog, Hipercard, Ralvelio, Pix, Tecban withdrawal), not the
                    // order of the if-chain above nor of the items. Each TOTAL line takes its
                    // quantity and amount from the entry's totals object instead of summing the
                    // item lines printed just above.
                    if (visaTransactions != null) {
                        printer.printStr(visaTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getVisaQuantity(), transactionsSummaryResponseData.getTotalData().getVisaAmount()) + "\n\n", null);
                    }
                    if (masterCardTransactions != null) {
                        printer.printStr(masterCardTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getMasterQuantity(), transactionsSummaryResponseData.getTotalData().getMasterAmount()) + "\n\n", null);
                    }
                    if (eloTransactions != null) {
                        printer.printStr(eloTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getEloQuantity(), transactionsSummaryResponseData.getTotalData().getEloAmount()) + "\n\n", null);
                    }
                    if (amexTransactions != null) {
                        printer.printStr(amexTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getAmexQuantity(), transactionsSummaryResponseData.getTotalData().getAmexAmount()) + "\n\n", null);
                    }
                    if (goodCardTransactions != null) {
                        printer.printStr(goodCardTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getGoodcardQuantity(), transactionsSummaryResponseData.getTotalData().getGoodcardAmount()) + "\n\n", null);
                    }
                    if (ticketLogTransactions != null) {
                        printer.printStr(ticketLogTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getTicketlogQuantity(), transactionsSummaryResponseData.getTotalData().getTicketlogAmount()) + "\n\n", null);
                    }
                    if (hipercardTransactions != null) {
                        printer.printStr(hipercardTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getHipercardQuantity(), transactionsSummaryResponseData.getTotalData().getHipercardAmount()) + "\n\n", null);
                    }
                    if (ralvelioTransactions != null) {
                        printer.printStr(ralvelioTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getRalvelioQuantity(), transactionsSummaryResponseData.getTotalData().getRalvelioAmount()) + "\n\n", null);
                    }
                    if (pixTransactions != null) {
                        printer.printStr(pixTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getPixQuantity(), transactionsSummaryResponseData.getTotalData().getPixAmount()) + "\n\n", null);
                    }
                    // The same Tecban withdrawal quantity and amount appear again in the per-type
                    // section below as the Banco24Horas line.
                    if (tecbanWithdrawalTransactions != null) {
                        printer.printStr(tecbanWithdrawalTransactions.toString(), null);
                        printer.printStr(formatDescribedAmountLine("TOTAL", transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalQuantity(), transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalAmount()) + "\n\n", null);
                    }

                    printer.printStr("\n", null);
                    printer.printStr("------------------------------------------------", null);
                    printer.printStr("\n", null);


                    printer.printStr("\n", null);

                    // The per-type section reuses the column layout of the brand section heading.
                    printer.printStr("TOTAIS POR TIPO DE COMPRA" + "\n"
                            + Utilities.STRINGS.padRight("TIPO", ' ', 22)
                            + Utilities.STRINGS.padRight("QTDE", ' ', 8)
                            + "VALOR" + "\n\n", null);


                    // Each purchase-type line is printed only when its quantity is greater than
                    // zero. The label is padded to a width chosen per label (19 to 22 characters)
                    // before formatAmountLine adds the quantity and amount.
                    if (transactionsSummaryResponseData.getTotalData().getCreditQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Crédito à vista", ' ', 20), transactionsSummaryResponseData.getTotalData().getCreditQuantity(), transactionsSummaryResponseData.getTotalData().getCreditAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Parcelado sem juros", ' ', 22), transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestQuantity(), transactionsSummaryResponseData.getTotalData().getInstallmentsWithoutInterestAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Parcelado com juros", ' ', 22), transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestQuantity(), transactionsSummaryResponseData.getTotalData().getInstallmentsWithInterestAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getDebitQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Débito à vista", ' ', 20), transactionsSummaryResponseData.getTotalData().getDebitQuantity(), transactionsSummaryResponseData.getTotalData().getDebitAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getPreAuthorizationQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Pré-autorização", ' ', 19), transactionsSummaryResponseData.getTotalData().getPreAuthorizationQuantity(), transactionsSummaryResponseData.getTotalData().getPreAuthorizationAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getCardWithdrawQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Saque cartão", ' ', 21), transactionsSummaryResponseData.getTotalData().getCardWithdrawQuantity(), transactionsSummaryResponseData.getTotalData().getCardWithdrawAmount()) + "\n", null);
                    }
                    if (transactionsSummaryResponseData.getTotalData().getMobileWithdrawQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Saque conta digital", ' ', 22), transactionsSummaryResponseData.getTotalData().getMobileWithdrawQuantity(), transactionsSummaryResponseData.getTotalData().getMobileWithdrawAmount()) + "\n", null);
                    }

                    if (transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Pix à vista", ' ', 21), transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsQuantity(), transactionsSummaryResponseData.getTotalData().getPixNoInstallmentsAmount()) + "\n", null);
                    }

                    if (transactionsSummaryResponseData.getTotalData().getPixInInstallmentsQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Pix parcelado", ' ', 22), transactionsSummaryResponseData.getTotalData().getPixInInstallmentsQuantity(), transactionsSummaryResponseData.getTotalData().getPixInInstallmentsAmount()) + "\n", null);
                    }

                    if (transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalQuantity() > 0) {
                        printer.printStr(formatAmountLine(Utilities.STRINGS.padRight("Banco24Horas", ' ', 22), transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalQuantity(), transactionsSummaryResponseData.getTotalData().getTecbanWithdrawalAmount()) + "\n", null);
                    }

                    // The GERAL line is printed unconditionally, even when every count is zero or
                    // the totals object was just created empty.
                    printer.printStr(formatDescribedAmountLine("GERAL", transactionsSummaryResponseData.getTotalData().getGeneralQuantity(), transactionsSummaryResponseData.getTotalData().getGeneralAmount()), null);

                    printer.printStr("\n\n", null);

                    printer.printStr("------------------------------------------------", null);

                    printer.printStr("\n", null);

                    // Clearing the builders makes the next entry start with no brand sections;
                    // otherwise its lines would be appended under the previous entry's headings.
                    visaTransactions = null;
                    masterCardTransactions = null;
                    eloTransactions = null;
                    amexTransactions = null;
                    goodCardTransactions = null;
                    ticketLogTransactions = null;
                    hipercardTransactions = null;
                    ralvelioTransactions = null;
                    pixTransactions = null;
                    tecbanWithdrawalTransactions = null;
                }

                // Footer printed once after all entries: the app version name, padded with padLeft
                // to 48 columns.
                printer.printStr(Utilities.STRINGS.padLeft(RalvelioSdk.getInstance().getAppVersionNameReceipt(context), ' ', 48), null);

                // step runs just before start, so it comes after all the content queued above.
                printer.step(150);

                // start() sends the job, and its status replaces the earlier getStatus() value as
                // the method's result.
                printerState = printer.start();
            }

            return printerState;
        } catch (PrinterDevException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return 99;
    }


}
