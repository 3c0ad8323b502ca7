/*
 * Turns a fixed 5-byte parameter block into a QrCodeData, mapping each byte position to one
 * setting: a cancel flag, then inquiry attempts, inquiry timeout, QR code expiration and the delay
 * before the first inquiry.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.models.QrCodeData;

public class QrCodeDataHelper
{

    public static QrCodeData extractReceivedParameters(byte[] receivedParams) throws Exception {

        // A null block or any length other than exactly 5 is rejected with an exception before an
        // object is created.
        if (receivedParams == null || receivedParams.length != 5)
        {
            throw new Exception("<QrCodeDataHelper::extractReceivedParameters> - PRMS INVALIDOS.");
        }

        QrCodeData qrCodeData = new QrCodeData();

        for (short i = 0; i < 5; i++)
        {
            switch (i) {
                case 0:
                    // Any nonzero byte, not just 1, enables cancelling.
                    if (receivedParams[i] == 0) {
                        qrCodeData.setCanCancelOperation(false);
                    }
                    else {
                        qrCodeData.setCanCancelOperation(true);
                    }
                    break;

                case 1:
                    // Values are passed as signed Java bytes, so a raw 0xC8 arrives as -56 rather
                    // than 200.
                    qrCodeData.setInquiryAttempts(receivedParams[i]);
                    break;

                case 2:
                    qrCodeData.setInquiryTimeoutInSeconds(receivedParams[i]);
                    break;

                case 3:
                    qrCodeData.setQrcodeExpirationInMinutes(receivedParams[i]);
                    break;

                case 4:
                    qrCodeData.setDelayBeforeFirstInquiryInSeconds(receivedParams[i]);
                    break;
            }
        }
        return qrCodeData;
    }
}
