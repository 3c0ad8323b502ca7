/*
 * Stand-in part of the app's backend (replacement of the API server that cannot be had): the contents of its
 * data file (stubs/backend-data.json), read with Gson.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BackendData {
    List<User> users = new ArrayList<>();
    List<Terminal> terminals = new ArrayList<>();
    Fees fees = new Fees();
    List<Company> companies = new ArrayList<>();
    Map<String, String> banks = new HashMap<>();
    Cesan cesan = new Cesan();
    List<Bill> bills = new ArrayList<>();

    static final class User {
        String username;
        String password;
    }

    static final class Terminal {
        String serial;
        String isPix;
        String isDebito;
        String isCash;
        String isCredito;
        String passAuth;
    }

    static final class Fees {
        double taxaServico;               // % on every card payment
        double jurosParcela;              // % per installment after the first
        double valorMinimoParcela;        // R$: fewer installments below this
        double tarifaPix;                 // R$ per PIX payment
        Map<String, Integer> maxParcelas = new HashMap<>(); // by brand, lower case
        double multaAtraso;               // % fine on an overdue boleto
        double jurosMes;                  // % a month on an overdue boleto
    }

    /** Utility company by its 4-digit FEBRABAN code (bar code digits 16-19). */
    static final class Company {
        String code;
        String name;
        String isPos;
        String isPosCash;
        String isPosPix;
    }

    static final class Cesan {
        String companyCode;
        List<Cliente> clientes = new ArrayList<>();
    }

    static final class Cliente {
        String cpf;
        String matricula;
        List<Fatura> faturas = new ArrayList<>();
    }

    static final class Fatura {
        String mesReferencia;   // MM/yyyy
        String dataVencimento;  // yyyy-MM-dd
        double valor;
        double juros;
        double multa;
        double desconto;
        int origemFatura;
        String parcelamento = "";
        String parcela = "";
    }

    /** A sample bill (utility or bank bar code, 44 digits); paid ones start as paid. */
    static final class Bill {
        String description;
        String barcode;
        boolean paid;
    }
}
