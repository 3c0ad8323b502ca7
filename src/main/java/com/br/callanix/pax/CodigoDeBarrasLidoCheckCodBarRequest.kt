/*
 * Volley request for JSON that is fixed to POST and declares an application/json body; each send
 * carries an Authorization header with pax_auth as a bearer token.
 */
package com.br.callanix.pax

import br.com.jalnevel.utils.pax_auth

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class CodigoDeBarrasLidoCheckCodBarRequest : JsonObjectRequest {
    constructor(
        url: String?,
        jsonRequest: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) : super(
        Method.POST,
        url,
        jsonRequest,
        listener,
        errorListener
    )

    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // A fresh map is built on every call, so no header state is shared between requests.
        params["Authorization"] = "Bearer " + pax_auth
        return params
    }
    override fun getBodyContentType(): String {
        return "application/json"
    }
}
