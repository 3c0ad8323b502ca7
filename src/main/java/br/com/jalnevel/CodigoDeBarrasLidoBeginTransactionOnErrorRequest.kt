/*
 * Posts jsonBody to url as a Volley JsonObjectRequest, passing the parsed JSON reply to listener
 * or any failure to errorListener, and sends a bearer Authorization header with a JSON body type.
 */
package br.com.jalnevel

import br.com.jalnevel.utils.pax_auth

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import java.util.HashMap

import org.json.JSONObject

class CodigoDeBarrasLidoBeginTransactionOnErrorRequest(
    url: String?, jsonBody: JSONObject?,
    listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(Method.POST, url, jsonBody, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headerParam = HashMap<String, String>()
        // pax_auth is read each time getHeaders runs, so the header carries its value at send
        // time, not at construction.
        headerParam["Authorization"]="Bearer " + pax_auth
        return headerParam
    }
    override fun getBodyContentType(): String {
        return "application/json"
    }
}
