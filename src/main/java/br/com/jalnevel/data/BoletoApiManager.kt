/*
 * Sends the two boleto calls, consultation and payment, as JSON POST requests to the backend. Both
 * public methods hand their path and retry count to enviar. enviar attaches the bearer token, sets
 * the timeout and retry policy, and puts the request on the app-wide Volley queue. Results
 * therefore arrive later through onSuccess or onError, not as a return value.
 */
package br.com.jalnevel.data

import android.content.Context
import br.com.jalnevel.utils.API_BOLETO_CONSULTA
import br.com.jalnevel.utils.API_BOLETO_PAGAMENTO
import br.com.jalnevel.utils.API_DEFAULT_TIMEOUT
import br.com.jalnevel.utils.API_ENDPOINT
import br.com.jalnevel.utils.VolleySingleton
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

// Chamadas da API de boletos bancarios (consulta e pagamento)
class BoletoApiManager(private val context: Context) {

    // Consulta o boleto: linha digitavel, valor, vencimento e parcelas (ou tarifa Pix)
    fun enviarPostComBearer(token: String, json: JSONObject, onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        enviar(API_ENDPOINT + API_BOLETO_CONSULTA, token, json, 5, onSuccess, onError)
    }

    // Registra o pagamento do boleto e devolve o comprovante
    fun enviarPagamentoBoleto(token: String, json: JSONObject, onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        // No retries, so a payment POST that times out is reported once to onError and Volley does
        // not send it again.
        enviar(API_ENDPOINT + API_BOLETO_PAGAMENTO, token, json, 0, onSuccess, onError)
    }

    private fun enviar(url: String, token: String, json: JSONObject, tentativas: Int,
                       onSuccess: (JSONObject) -> Unit, onError: (String) -> Unit) {
        val jsonRequest: JsonObjectRequest = object : JsonObjectRequest(
            Method.POST, url, json,
            Response.Listener { response -> onSuccess(response) },
            Response.ErrorListener { error ->
                val body = error.networkResponse?.data
                onError(if (body != null) String(body) else error.toString())
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = "Bearer " + token
                return params
            }

            override fun getBodyContentType(): String {
                return "application/json"
            }
        }
        // Each retry lengthens the timeout by the default backoff multiplier. With 5 retries the
        // consultation can be sent up to 6 times.
        jsonRequest.retryPolicy = DefaultRetryPolicy(
            API_DEFAULT_TIMEOUT,
            tentativas,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        VolleySingleton.getInstance(context).addToRequestQueue(jsonRequest)
    }
}
