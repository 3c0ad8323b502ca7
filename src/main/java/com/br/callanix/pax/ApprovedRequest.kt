/*
 * Sends an authorized JSON POST: every request carries a bearer token built from pax_auth, and
 * PixTransactionCallback uses it to report an approved Pix payment.
 */
package com.br.callanix.pax

import br.com.jalnevel.utils.pax_auth
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class ApprovedRequest(url: String?, jsonRequest: JSONObject?, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?)
    : JsonObjectRequest(Method.POST, url, jsonRequest, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {

        val map: MutableMap<String, String> = HashMap()
        map["Authorization"] = "Bearer "+ pax_auth
        return map
    }

    /**
     * Returns plain "application/json" with no charset parameter, replacing Volley's default body
     * type.
     */
    override fun getBodyContentType(): String {
        return "application/json"
    }
}
