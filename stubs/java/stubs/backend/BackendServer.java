/*
 * Stand-in for the app's backend API server (cannot be had): answers the app's POST JSON calls (API_AUTH,
 * API_DATAVAREJO, API_CHECKCODBAR, API_GETPARCELAS, API_APPROVED, API_PAYCASH, API_CONSULT and the two boleto
 * calls of BoletoApiManager) on 127.0.0.1, from the request and from the data file stubs/backend-data.json.
 * Payments are kept in memory. Start: main(port) or new BackendServer(port, dataFile).start(); stop().
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    /** Port of API_ENDPOINT (br.com.jalnevel.utils.Constantes.kt). */
    public static final int DEFAULT_PORT = 8088;
    public static final String DEFAULT_DATA = "stubs/backend-data.json";

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private final BackendData data;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = new HashSet<>();
    /** Paid bills by 44-digit bar code → receipt answered (null for the sample bills paid elsewhere). */
    private final Map<String, JsonObject> paid = new HashMap<>();
    private final Map<Integer, BoletoQuery> boletoQueries = new HashMap<>();

    private static final class BoletoQuery {
        String barcode;
        double valor;
        double valorAtualizado;
    }

    public BackendServer(int port) throws IOException {
        this(port, Paths.get(System.getProperty("backend.data", DEFAULT_DATA)));
    }

    public BackendServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, BackendData.class);
        }
        for (BackendData.Bill bill : data.bills) {
            if (bill.paid) {
                paid.put(bill.barcode, null);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", DEFAULT_PORT);
        BackendServer backend = new BackendServer(port).start();
        System.out.println("Backend em http://127.0.0.1:" + backend.getPort() + "/");
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Registers one more terminal (serial as sent in serialPax). */
    public synchronized void addTerminal(String serial, String isPix, String isDebito, String isCash,
                                         String isCredito, String passAuth) {
        BackendData.Terminal t = new BackendData.Terminal();
        t.serial = serial;
        t.isPix = isPix;
        t.isDebito = isDebito;
        t.isCash = isCash;
        t.isCredito = isCredito;
        t.passAuth = passAuth;
        data.terminals.add(t);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int http = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                http = 405;
                out = error(405, "Use POST.");
            } else {
                JsonObject in = JsonParser.parseString(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (path.equals("/api/auth")) {
                    out = auth(in);
                } else if (!authorized(ex)) {
                    http = 401;
                    out = error(401, "Token inválido ou ausente.");
                } else {
                    switch (path) {
                        case "/api/dataVarejo": out = dataVarejo(in); break;
                        case "/api/checkCodBar": out = checkCodBar(in); break;
                        case "/api/getParcelas": out = getParcelas(in); break;
                        case "/api/approved": out = approved(in); break;
                        case "/api/payCash": out = payCash(in); break;
                        case "/api/consult":
                            out = consult(in);
                            http = out.has("status") ? out.get("status").getAsInt() : 200;
                            break;
                        case "/api/boleto/consulta": out = boletoConsulta(in); break;
                        case "/api/boleto/pagamento": out = boletoPagamento(in); break;
                        default:
                            http = 404;
                            out = error(404, "Rota não encontrada: " + path);
                    }
                }
            }
        } catch (RuntimeException e) { // malformed JSON or field
            http = 400;
            out = error(400, "Requisição inválida: " + e.getMessage());
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private boolean authorized(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") && tokens.contains(header.substring(7).trim());
    }

    // ---- endpoints ----

    private JsonObject auth(JsonObject in) {
        for (BackendData.User user : data.users) {
            if (user.username.equals(str(in, "username")) && user.password.equals(str(in, "password"))) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                String token = hex(bytes);
                tokens.add(token);
                JsonObject out = ok();
                out.addProperty("access_token", token);
                out.addProperty("token_type", "Bearer");
                return out;
            }
        }
        JsonObject out = error(401, "Usuário ou senha inválidos.");
        out.addProperty("access_token", "");
        return out;
    }

    private JsonObject dataVarejo(JsonObject in) {
        BackendData.Terminal t = terminal(str(in, "serialPax"));
        if (t == null) {
            return error(404, "Terminal " + str(in, "serialPax") + " não cadastrado. Procure o suporte.");
        }
        JsonObject flags = new JsonObject();
        flags.addProperty("isPix", t.isPix);
        flags.addProperty("isDebito", t.isDebito);
        flags.addProperty("isCash", t.isCash);
        flags.addProperty("isCredito", t.isCredito);
        flags.addProperty("passAuth", t.passAuth);
        JsonObject out = ok();
        out.add("data", flags);
        return out;
    }

    private JsonObject checkCodBar(JsonObject in) {
        String bc = Febraban.barcodeFromLine(onlyDigits(str(in, "linha")));
        if (bc == null) {
            return error(400, "Código de barras inválido.");
        }
        BackendData.Company company = company(bc);
        JsonObject d = new JsonObject();
        d.addProperty("isPos", company == null ? "0" : company.isPos);
        d.addProperty("isPago", paid.containsKey(bc) ? 1 : 0);
        d.addProperty("isPosCash", company == null ? "0" : company.isPosCash);
        d.addProperty("isPosPix", company == null ? "0" : company.isPosPix);
        d.addProperty("tarifaPix", plain(data.fees.tarifaPix));
        JsonObject out = ok();
        out.add("data", d);
        return out;
    }

    private JsonObject getParcelas(JsonObject in) {
        String bc = Febraban.barcodeFromLine(onlyDigits(str(in, "linha")));
        if (bc == null) {
            return error(400, "Código de barras inválido.");
        }
        double value = in.has("value") ? in.get("value").getAsDouble() : Febraban.arrecadacaoCents(bc) / 100.0;
        JsonArray options = installments(str(in, "bandeira"), value);
        if (options == null) {
            return error(400, "Bandeira não aceita: " + str(in, "bandeira"));
        }
        JsonObject parcelas = new JsonObject();
        for (JsonElement o : options) {
            parcelas.add(o.getAsJsonObject().get("parcela").getAsString(), o);
        }
        JsonObject out = ok();
        out.add("parcelas", parcelas);
        return out;
    }

    /** Card (AA approved / AN declined) and PIX (no statusAuth) payments of utility bills. */
    private JsonObject approved(JsonObject in) {
        String bc = Febraban.barcodeFromLine(onlyDigits(str(in, "codBar")));
        if (bc == null) {
            return error(400, "Código de barras inválido.");
        }
        if (terminal(str(in, "serialPax")) == null) {
            return error(404, "Terminal não cadastrado.");
        }
        if ("AN".equals(str(in, "statusAuth"))) {
            return error(200, "Transação negada registrada.");
        }
        JsonObject before = paidBefore(bc, in);
        if (before != null) {
            return before;
        }
        boolean pix = "4".equals(str(in, "tipoPagamento"));
        double fatura = Febraban.arrecadacaoCents(bc) / 100.0;
        double total = dbl(in, "valorTotal");
        double juros = pix ? 0 : dbl(in, "valorJuros");
        int parcelas = pix ? 1 : Math.max(1, Integer.parseInt(str(in, "parcelas")));
        JsonObject r = utilityReceipt(bc, in);
        r.addProperty("formaPgto", pix ? "PIX" : "2".equals(str(in, "tipoPagamento")) ? "DEBITO" : "CREDITO");
        r.addProperty("bandeira", pix ? "PIX" : str(in, "bandeira").toUpperCase(Locale.ROOT));
        r.addProperty("numeroCartao", str(in, "creditCard"));
        r.addProperty("tipoPagamento", parcelas > 1 ? "PARCELADO" : "A VISTA");
        r.addProperty("parcelas", String.valueOf(parcelas));
        r.addProperty("jurosCartao", money(juros));
        r.addProperty("valorParcela", parcelas + " X " + money(total / parcelas));
        r.addProperty("valorFatura", money(fatura));
        r.addProperty("taxaServico", money(total - fatura - juros));
        r.addProperty("valorTotal", money(total));
        r.addProperty("autorizacao", str(in, "codAutorizacao"));
        r.addProperty("nsu", str(in, "nsuZaltevia"));
        r.addProperty("autenticacao", authentication(bc, in));
        paid.put(bc, r);
        return r;
    }

    private JsonObject payCash(JsonObject in) {
        String bc = Febraban.barcodeFromLine(onlyDigits(str(in, "codBar")));
        if (bc == null) {
            return error(400, "Código de barras inválido.");
        }
        BackendData.Terminal t = terminal(str(in, "serialPax"));
        if (t == null || !"1".equals(t.isCash)) {
            return error(403, "Terminal não habilitado para pagamento em dinheiro.");
        }
        if (paid.containsKey(bc)) {
            return error(409, "Esta fatura já consta como paga.");
        }
        JsonObject r = utilityReceipt(bc, in);
        r.addProperty("formaPgto", "DINHEIRO");
        r.addProperty("valorFatura", money(Febraban.arrecadacaoCents(bc) / 100.0));
        r.addProperty("autenticacao", authentication(bc, in));
        paid.put(bc, r);
        return r;
    }

    /** Cesan invoices of a CPF + matrícula; errors are HTTP errors with {"message": text}. */
    private JsonObject consult(JsonObject in) {
        JsonObject out = new JsonObject();
        if (!"apiCesan".equals(str(in, "apiCall"))) {
            out.addProperty("status", 400);
            out.addProperty("message", "Consulta não suportada: " + str(in, "apiCall"));
            return out;
        }
        BackendData.Cliente cliente = cliente(onlyDigits(str(in, "apiCallOptions")),
                onlyDigits(str(in, "apiCallOptionsValue")));
        if (cliente == null) {
            out.addProperty("status", 404);
            out.addProperty("message", "Matrícula não encontrada para o CPF informado.");
            return out;
        }
        JsonArray list = new JsonArray();
        LocalDate today = LocalDate.now();
        for (BackendData.Fatura f : cliente.faturas) {
            double calc = round2(f.valor + f.juros + f.multa - f.desconto);
            String bc = cesanBarcode(cliente, f, calc);
            LocalDate due = LocalDate.parse(f.dataVencimento);
            JsonObject o = new JsonObject();
            o.addProperty("dataVencimento", due.format(DATE));
            o.addProperty("valor", money(f.valor));
            o.addProperty("valorCalc", calc);
            o.addProperty("mesReferencia", f.mesReferencia);
            o.addProperty("diasEmAberto", String.valueOf(Math.max(0, ChronoUnit.DAYS.between(due, today))));
            o.addProperty("juros", money(f.juros));
            o.addProperty("multa", money(f.multa));
            o.addProperty("desconto", money(f.desconto));
            o.addProperty("linhaDigitavel", Febraban.lineFromBarcode(bc));
            o.addProperty("origemFatura", f.origemFatura);
            o.addProperty("isPay", paid.containsKey(bc) ? "1" : "0");
            o.addProperty("parcelamento", f.parcelamento);
            o.addProperty("parcela", f.parcela);
            list.add(o);
        }
        JsonObject message = new JsonObject();
        message.add("data", list);
        out.add("message", message);
        return out;
    }

    /** Looks up a bank boleto: line, value, due date, and the card installments or the PIX fee. */
    private JsonObject boletoConsulta(JsonObject in) {
        String bc = onlyDigits(str(in, "codBar"));
        if (!Febraban.isBoletoBarcode(bc)) {
            return error(400, "Código de barras do boleto inválido.");
        }
        if (paid.containsKey(bc)) {
            return error(409, "Este boleto já consta como pago.");
        }
        BoletoQuery q = new BoletoQuery();
        q.barcode = bc;
        q.valor = Febraban.boletoCents(bc) / 100.0;
        q.valorAtualizado = q.valor;
        String message = "";
        LocalDate today = LocalDate.now();
        LocalDate due = Febraban.boletoDueDate(bc, today);
        if (due != null && due.isBefore(today)) {
            long days = ChronoUnit.DAYS.between(due, today);
            q.valorAtualizado = round2(q.valor * (1 + data.fees.multaAtraso / 100 + data.fees.jurosMes / 100 / 30 * days));
            message = "Boleto vencido em " + due.format(DATE) + ": valor atualizado com multa e juros.";
        }
        JsonObject out = ok();
        if ("4".equals(str(in, "tipoPagamento"))) {
            out.addProperty("parcelas", data.fees.tarifaPix);
        } else {
            JsonArray options = installments(str(in, "bandeira"), q.valorAtualizado);
            if (options == null) {
                return error(400, "Bandeira não aceita: " + str(in, "bandeira"));
            }
            out.add("parcelas", options);
        }
        int id = boletoQueries.size() + 1;
        boletoQueries.put(id, q);
        String[] line = Febraban.boletoLine(bc);
        JsonObject dados = new JsonObject();
        dados.addProperty("id", id);
        dados.addProperty("linhaDigitavel1", line[0]);
        dados.addProperty("linhaDigitavel2", line[1]);
        dados.addProperty("dataVencimento", due == null ? "" : due.format(DATE));
        out.addProperty("message", message);
        out.addProperty("valor", plain(q.valorAtualizado));
        out.add("dados", dados);
        return out;
    }

    /** Records a boleto payment (card or PIX) and answers the receipt under "data". */
    private JsonObject boletoPagamento(JsonObject in) {
        BoletoQuery q = boletoQueries.get(in.get("idResponse").getAsInt());
        if (q == null) {
            return error(404, "Consulta do boleto não encontrada.");
        }
        if (terminal(str(in, "serialPax")) == null) {
            return error(404, "Terminal não cadastrado.");
        }
        if ("AN".equals(str(in, "statusAuth"))) {
            return error(200, "Transação negada registrada.");
        }
        JsonObject before = paidBefore(q.barcode, in);
        if (before != null) {
            return before;
        }
        boolean pix = "4".equals(str(in, "tipoPagamento"));
        double total = dbl(in, "valorTotal");
        double juros = dbl(in, "valorJuros");
        int parcelas = Math.max(1, Integer.parseInt(str(in, "parcelas")));
        String[] line = Febraban.boletoLine(q.barcode);
        JsonObject r = new JsonObject();
        r.addProperty("formaPgto", pix ? "PIX" : "2".equals(str(in, "tipoPagamento")) ? "DEBITO" : "CREDITO");
        r.addProperty("dataHora", LocalDateTime.now().format(DATE_TIME));
        r.addProperty("empresa", data.banks.getOrDefault(q.barcode.substring(0, 3), "BANCO " + q.barcode.substring(0, 3)));
        r.addProperty("codBarP1", line[0]);
        r.addProperty("codBarP2", line[1]);
        r.addProperty("bandeira", pix ? "PIX" : str(in, "bandeira").toUpperCase(Locale.ROOT));
        r.addProperty("numeroCartao", str(in, "creditCard"));
        r.addProperty("cpfConta", cpf(in));
        r.addProperty("tipoPagamento", parcelas > 1 ? "PARCELADO" : "A VISTA");
        r.addProperty("parcelas", String.valueOf(parcelas));
        r.addProperty("jurosCartao", money(juros));
        r.addProperty("valorParcela", parcelas + " X " + money(total / parcelas));
        r.addProperty("valorFatura", money(q.valor));
        r.addProperty("valorFaturaAtualizado", money(q.valorAtualizado));
        r.addProperty("taxaServico", money(total - q.valorAtualizado - juros));
        r.addProperty("valorTotal", money(total));
        r.addProperty("autorizacao", str(in, "codAutorizacao"));
        r.addProperty("nsu", str(in, "nsuZaltevia"));
        r.addProperty("autenticacao", authentication(q.barcode, in));
        JsonObject out = ok();
        out.add("data", r);
        paid.put(q.barcode, out);
        return out;
    }

    // ---- rules ----

    /** Installments 1..N of the brand: service fee on all, interest per installment after the first. */
    private JsonArray installments(String brand, double value) {
        Integer max = data.fees.maxParcelas.get(brand == null ? "" : brand.toLowerCase(Locale.ROOT));
        if (max == null) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (int n = 1; n <= max; n++) {
            double taxaParcela = round2(data.fees.jurosParcela * (n - 1));
            double juros = round2(value * taxaParcela / 100);
            double total = round2(value + value * data.fees.taxaServico / 100 + juros);
            if (n > 1 && total / n < data.fees.valorMinimoParcela) {
                break;
            }
            JsonObject o = new JsonObject();
            o.addProperty("parcela", n);
            o.addProperty("valor", value);
            o.addProperty("taxaServico", data.fees.taxaServico);
            o.addProperty("taxaParcela", taxaParcela);
            o.addProperty("valorTotal", total);
            o.addProperty("valorJuros", juros);
            list.add(o);
        }
        return list;
    }

    /** Answer to a payment of a bill already paid: the same receipt when it is a resend (same NSU), else 409. */
    private JsonObject paidBefore(String bc, JsonObject in) {
        if (!paid.containsKey(bc)) {
            return null;
        }
        JsonObject receipt = paid.get(bc);
        JsonObject r = receipt == null ? null : receipt.has("data") ? receipt.getAsJsonObject("data") : receipt;
        if (r != null && r.get("nsu").getAsString().equals(str(in, "nsuZaltevia"))) {
            return receipt;
        }
        return error(409, "Esta fatura já consta como paga.");
    }

    /** Receipt fields common to the card, PIX and cash receipts of a utility bill. */
    private JsonObject utilityReceipt(String bc, JsonObject in) {
        String line = Febraban.lineFromBarcode(bc);
        BackendData.Company company = company(bc);
        JsonObject r = ok();
        r.addProperty("dataHora", LocalDateTime.now().format(DATE_TIME));
        r.addProperty("empresa", company == null ? "EMPRESA " + Febraban.arrecadacaoCompany(bc) : company.name);
        r.addProperty("codBarP1", blocks(line, 0) + " " + blocks(line, 12));
        r.addProperty("codBarP2", blocks(line, 24) + " " + blocks(line, 36));
        r.addProperty("cpfConta", cpf(in));
        boolean cesan = Febraban.arrecadacaoCompany(bc).equals(data.cesan.companyCode);
        r.addProperty("isCesan", cesan ? "1" : "0");
        if (cesan) { // free field: matrícula (10) + reference MMyyyy (6) + origin (2)
            String free = Febraban.arrecadacaoFree(bc);
            String matricula = free.substring(0, 10).replaceFirst("^0+(?=.)", "");
            String ref = free.substring(10, 12) + "/" + free.substring(12, 16);
            int origem = Integer.parseInt(free.substring(16, 18));
            r.addProperty("matriculaCesan", matricula);
            r.addProperty("referenciaCesan", ref);
            r.addProperty("origemCesan", String.valueOf(origem));
            BackendData.Fatura f = fatura(matricula, ref, origem);
            boolean parcelamento = f != null && !f.parcelamento.isEmpty();
            r.addProperty("parcelamentoCesan", parcelamento ? "1" : "0");
            if (parcelamento) {
                r.addProperty("codigoParcCesan", f.parcelamento);
                r.addProperty("parcelaParcCesan", f.parcela);
            }
        }
        return r;
    }

    private String cesanBarcode(BackendData.Cliente c, BackendData.Fatura f, double value) {
        String free = String.format("%010d", Long.parseLong(c.matricula)) + f.mesReferencia.replace("/", "")
                + String.format("%02d", f.origemFatura) + "0000000";
        return Febraban.arrecadacaoBarcode('2', '6', Math.round(value * 100), data.cesan.companyCode, free);
    }

    private BackendData.Terminal terminal(String serial) {
        for (BackendData.Terminal t : data.terminals) {
            if (t.serial.equals(serial)) {
                return t;
            }
        }
        return null;
    }

    private BackendData.Company company(String bc) {
        for (BackendData.Company c : data.companies) {
            if (c.code.equals(Febraban.arrecadacaoCompany(bc))) {
                return c;
            }
        }
        return null;
    }

    private BackendData.Cliente cliente(String cpf, String matricula) {
        for (BackendData.Cliente c : data.cesan.clientes) {
            if (c.cpf.equals(cpf) && !matricula.isEmpty() && Long.parseLong(c.matricula) == Long.parseLong(matricula)) {
                return c;
            }
        }
        return null;
    }

    private BackendData.Fatura fatura(String matricula, String ref, int origem) {
        for (BackendData.Cliente c : data.cesan.clientes) {
            for (BackendData.Fatura f : c.faturas) {
                if (c.matricula.equals(matricula) && f.mesReferencia.equals(ref) && f.origemFatura == origem) {
                    return f;
                }
            }
        }
        return null;
    }

    // ---- helpers ----

    private static JsonObject ok() {
        return error(200, "");
    }

    private static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static double dbl(JsonObject in, String key) {
        return Double.parseDouble(str(in, key));
    }

    private static String onlyDigits(String s) {
        return s.replaceAll("\\D", "");
    }

    private static String cpf(JsonObject in) {
        return str(in, "cpfConta").isEmpty() || str(in, "cpfConta").equals("null") ? "NAO INFORMADO" : str(in, "cpfConta");
    }

    /** One 12-digit block of a 48-digit line as "NNNNNNNNNNN-D". */
    private static String blocks(String line, int start) {
        return line.substring(start, start + 11) + "-" + line.charAt(start + 11);
    }

    private static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Dot-decimal text, as the app parses it with toDouble(). */
    private static String plain(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** "R$ 1.234,56", as printed on the receipts. */
    private static String money(double v) {
        return "R$ " + new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")))
                .format(round2(v));
    }

    private static String authentication(String bc, JsonObject in) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(
                    (bc + "|" + str(in, "nsuZaltevia") + "|" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            String hex = hex(h).toUpperCase(Locale.ROOT);
            return String.join(".", hex.substring(0, 4), hex.substring(4, 8), hex.substring(8, 12),
                    hex.substring(12, 16), hex.substring(16, 20));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
