package br.com.jalnevel.utils

// API do backend (stubs/java/stubs/backend/BackendServer.java escuta nesta porta)
const val API_ENDPOINT = "http://127.0.0.1:8088/"

const val API_AUTH = "api/auth"
const val API_DATAVAREJO = "api/dataVarejo"
const val API_CHECKCODBAR = "api/checkCodBar"
const val API_GETPARCELAS = "api/getParcelas"
const val API_APPROVED = "api/approved"
const val API_PAYCASH = "api/payCash"
const val API_CONSULT = "api/consult"
const val API_BOLETO_CONSULTA = "api/boleto/consulta"
const val API_BOLETO_PAGAMENTO = "api/boleto/pagamento"

const val API_USERNAME = "callanix"
const val API_PASSWORD = "pax@2024"

// timeout de cada requisicao (ms)
const val API_DEFAULT_TIMEOUT = 30000

// token obtido em API_AUTH, enviado como "Authorization: Bearer"
var pax_auth: String = ""
