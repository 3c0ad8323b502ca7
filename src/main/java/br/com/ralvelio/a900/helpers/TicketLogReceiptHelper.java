package br.com.ralvelio.a900.helpers;

import android.content.Context;

import br.com.ralvelio.a900.internal.dataaccess.entities.BinProductEntity;
import br.com.ralvelio.a900.internal.dataaccess.entities.ProductParametersEntity;
import br.com.ralvelio.a900.internal.dataaccess.helpers.BinProductDbHelper;
import br.com.ralvelio.a900.internal.helpers.BinProductHelper;
import br.com.ralvelio.a900.vo.TicketLogReceiptData;

import java.util.ArrayList;

/**
 * Utilitário para manipulação dos recibos provenientes dos parâmetros do Ticket Log.
 */
public class TicketLogReceiptHelper
{
    /**
     * Indica se o PAN informado pertence a um cartão que deve usar os recibos do Ticket Log.
     */
    public static boolean isTicketLogReceipt(Context context, long pan)
    {
        // A PAN with no matching BIN product entry yields false.
        BinProductDbHelper binProductDbHelper = new BinProductDbHelper(context);
        BinProductEntity binProductEntity = binProductDbHelper.selectByBin(pan);

        if (binProductEntity != null)
        {
            BinProductHelper binProductHelper = new BinProductHelper(context);
            ArrayList<ProductParametersEntity> productParametersList = binProductHelper.getProductParameters(binProductEntity);
            return isTicketLogReceipt(productParametersList);
        }

        return false;
    }

    /**
     * Indica se algum produto da lista de parâmetros não utiliza o recibo do RalveLio.
     */
    public static boolean isTicketLogReceipt(ArrayList<ProductParametersEntity> productParametersList)
    {
        if (productParametersList != null)
        {
            for (ProductParametersEntity productParametersEntity : productParametersList)
            {
                if (!productParametersEntity.isShouldUseRalvelioReceipt())
                {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * Preenche a estrutura de dados com o conteúdo do recibo gerado pela automação.
     */
    public static TicketLogReceiptData parse(String emvReceipt)
    {
        if (emvReceipt == null)
        {
            return null;
        }

        int length = emvReceipt.length();

        if (length < 3)
        {
            return null;
        }

        TicketLogReceiptData receiptData = null;

        // A parse failure is only logged. The partly filled object is returned, not null.
        try
        {
            receiptData = new TicketLogReceiptData();

            receiptData.setNumberOfCopies(Short.parseShort(emvReceipt.substring(0, 1)));

            int headerLength = Integer.parseInt(emvReceipt.substring(1, 3));
            int headerEndIndex = (headerLength + 3);
            receiptData.setHeader(emvReceipt.substring(3, headerEndIndex));

            receiptData.setContent(emvReceipt.substring(headerEndIndex).split("\\r?\\n"));
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

        return receiptData;
    }

}
