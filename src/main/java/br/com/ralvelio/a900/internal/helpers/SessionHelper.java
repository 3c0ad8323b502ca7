/*
 * Formats a session's merchant id, channel id and acquirer merchant id as one semicolon-separated
 * string, falling back to "0;0;0" when the session is null.
 */
package br.com.ralvelio.a900.internal.helpers;

import br.com.ralvelio.a900.internal.dataaccess.entities.SessionEntity;

public class SessionHelper {

    public static String getSessionDataFormatted(SessionEntity session) {
        if (session != null) {
            return String.valueOf(session.getMerchantId()) + ";" + session.getChannelId() + ";" + session.getAcquirerMerchantId();
        }
        else {
            return "0;0;0";
        }
    }

}
