package br.com.talrezo.ppcompandroid;

import android.content.Context;

/**
 * O pinpad do terminal e o contexto da aplicacao que o usa. Content.onCreate o cria quando o provider esta
 * registrado; sem ele, e criado no primeiro uso, com o contexto da aplicacao em execucao.
 */
public class PPCompDevice {
    private static PPCompAndroid ppCompAndroid;
    private static Context context;

    public PPCompDevice(PPCompAndroid ppCompAndroid, Context context) {
        PPCompDevice.ppCompAndroid = ppCompAndroid;
        PPCompDevice.context = context;
        PPCompPAXDev.getInstance().setContext(context);
    }

    public static synchronized PPCompAndroid getPPCompAndroid() {
        Context aplicacao = getContext();
        if (ppCompAndroid == null) {
            new PPCompDevice(new PPCompAndroid(aplicacao), aplicacao);
        }
        return ppCompAndroid;
    }

    public static synchronized Context getContext() {
        Context aplicacao = Content.getStoredContext() != null ? Content.getStoredContext() : aplicacaoEmExecucao();
        if (aplicacao != null && aplicacao != context) {
            context = aplicacao;
            PPCompPAXDev.getInstance().setContext(aplicacao);
        }
        return context;
    }

    private static Context aplicacaoEmExecucao() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
