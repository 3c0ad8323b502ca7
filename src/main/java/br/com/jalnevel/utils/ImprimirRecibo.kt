/*
 * Prints payment receipts on the printer returned by RalvelioSdk. Each print function checks the
 * printer status, inflates a receipt layout and fills its TextViews from a JSONObject. It then
 * turns the layout into a bitmap and queues that bitmap, the qrcode drawable and an inverted
 * footer line before starting the job. The card/PIX, boleto and cash variants differ in layout, in
 * the JSON keys they read and in the rows they hide. Any exception, such as a missing key, is
 * caught and only its stack trace is printed. A nonzero status or start() result shows an alert on
 * the ImpressaoFinal screen instead.
 */
package br.com.jalnevel.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import br.com.ralvelio.a900.root.RalvelioSdk
import br.com.ralvelio.a900.util.Utilities

import cn.pedant.SweetAlert.SweetAlertDialog

import com.br.callanix.pax.ImpressaoFinal
import com.br.callanix.pax.R
import com.pax.dal.IPrinter
import com.pax.dal.entity.EFontTypeAscii
import com.pax.dal.entity.EFontTypeExtCode

import org.json.JSONObject

/**
 * Prints the comprovante layout exactly as inflated, with no data filled in, followed by the same
 * QR image and footer as the real receipts. It needs only a Context, and it shows nothing to the
 * user if the printer is not ready or the job fails.
 */
fun printReciboTest(applicationContext: Context) {
    try {
        // The printer comes from the SDK singleton on each call, so nothing is cached between
        // prints.
        val printer: IPrinter = RalvelioSdk.getInstance().getIdal(applicationContext).getPrinter()
        // Only status 0 leads to printing; for any other status this test function returns
        // silently.
        if (printer.getStatus() == 0) {
            // init() runs before anything is queued, so the fonts and inversion set further down
            // apply only to this job.
            printer.init()
            // Inflated with a null parent, so the root has no LayoutParams from a container;
            // converterLayoutParaBitmap then measures it at its content size.
            val layout: LinearLayout = LayoutInflater.from(applicationContext)
                .inflate(R.layout.layout_comprovante, null) as LinearLayout

            // Blocks go out in a fixed order: layout bitmap, QR bitmap, then the footer text, with
            // step calls spacing them.
            printer.printBitmap(converterLayoutParaBitmap(layout))
            printer.step(10)

            printer.printBitmap(getQrBitmap(applicationContext))
            printer.step(10)

            // Inversion is switched on only around the footer string and switched off right after
            // it, so it does not reach later output.
            printer.invert(true)
            printer.fontSet(EFontTypeAscii.FONT_16_16, EFontTypeExtCode.FONT_24_24)
            // The footer text goes through Utilities.STRINGS.center with width 24 and a space
            // filler, and a newline is appended so the line is complete.
            printer.printStr(Utilities.STRINGS.center("WWW.RECIBOS.EXAMPLE", 24, ' ') + "\n", null)
            printer.invert(false)

            // The larger step(60) follows the last block, and start() is called only after
            // everything is queued.
            printer.step(60)
            printer.start()
        }
    } catch (t: Throwable) {
        // Catching Throwable means that SDK errors, a failed inflate or a failed drawable cast end
        // the test without crashing the caller.
        t.printStackTrace() // Imprime a stack trace completa no console de DEBUG
    }
}

// Comprovante de cartão ou PIX
fun printRecibo(applicationContext: Context, inObj: JSONObject, impressaoFinal: ImpressaoFinal) {
    // Every inObj.getString call below throws if its key is missing, and the catch at the end then
    // ends the whole print.
    try {
        val printer: IPrinter = RalvelioSdk.getInstance().getIdal(applicationContext).getPrinter()
        // The status is read before any composing, and a nonzero value goes straight to the alert
        // in the else branch.
        val status: Int = printer.getStatus()
        // The comparison is exact and case-sensitive: "PIX" selects the PIX rows, while "pix" or
        // "Pix" would be printed as a card payment.
        val isPix: Boolean = inObj.getString("formaPgto").equals("PIX")


        // When status is 0, the work runs in order: compose the layout, convert it to a bitmap,
        // queue the QR image and footer, then start() and check the returned code.
        if (status == 0) {
            printer.init()
            // Inflation uses impressaoFinal, while the printer and the QR drawable use
            // applicationContext.
            val layout: LinearLayout = LayoutInflater.from(impressaoFinal)
                .inflate(R.layout.layout_comprovante, null) as LinearLayout

            //RECIBO 1

            //DADOS PAGAMENTO/RECEBIEMENTO
            (layout.findViewById<View>(R.id.recibo1DataHora) as TextView).setText("DATA/HORA TRANSACAO: " + inObj.getString("dataHora"))
            (layout.findViewById<View>(R.id.recibo1Empresa) as TextView).setText("EMPRESA: " + inObj.getString("empresa"))
            (layout.findViewById<View>(R.id.recibo1Codbar1) as TextView).setText(
                inObj.getString("codBarP1").toString()
            )
            (layout.findViewById<View>(R.id.recibo1Codbar2) as TextView).setText(
                inObj.getString(
                    "codBarP2"
                ).toString()
            )

            // "isCesan" must be present, because getString throws otherwise, and the extra row is
            // shown only when its value is exactly "1".
            if (inObj.getString("isCesan").equals("1")) {
                layout.findViewById<View>(R.id.recibo1CesanMatricula).setVisibility(View.VISIBLE)
                (layout.findViewById<View>(R.id.recibo1CesanMatricula) as TextView).setText(
                    "MAT: " + inObj.getString("matriculaCesan") + " REF: " +
                        inObj.getString("referenciaCesan") + " ORIGEM: " +
                        inObj.getString("origemCesan")
                )
                // Unlike isCesan, the installment key is optional: has() is checked first, so a
                // missing "parcelamentoCesan" just leaves that row in its inflated state.
                if (inObj.has("parcelamentoCesan") && inObj.getString("parcelamentoCesan")
                        .equals("1")
                ) {
                    layout.findViewById<View>(R.id.recibo1CesanParcelamento).setVisibility(View.VISIBLE)
                    (layout.findViewById<View>(R.id.recibo1CesanParcelamento) as TextView).setText(
                        "COD. PARC.: " + inObj.getString("codigoParcCesan") + " " +
                            "PARCELA: " + inObj.getString("parcelaParcCesan")
                    )
                }
            }

            (layout.findViewById<View>(R.id.recibo1FormaPagto) as TextView).setText("FORMA DE PAGTO.: " + inObj.getString("formaPgto"))
            (layout.findViewById<View>(R.id.recibo1Bandeira) as TextView).setText("BANDEIRA.......: " + inObj.getString("bandeira"))
            (layout.findViewById<View>(R.id.recibo1Cartao) as TextView).setText("CARTAO.........: " + inObj.getString("numeroCartao"))
            (layout.findViewById<View>(R.id.recibo1Documento) as TextView).setText("CPF............: " + inObj.getString("cpfConta"))
            (layout.findViewById<View>(R.id.recibo1TipoPagto) as TextView).setText("TIPO PAGTO.....: " + inObj.getString("tipoPagamento"))


            //VERSÃO PIX AQUI
            if (!isPix) {
                (layout.findViewById<View>(R.id.recibo1Parcelas) as TextView).setText("PARCELAS.......: " + inObj.getString("parcelas"))
                (layout.findViewById<View>(R.id.recibo1JurosCartao) as TextView).setText("JUROS CARTAO...: " + inObj.getString("jurosCartao"))
                (layout.findViewById<View>(R.id.recibo1ValorParcelas) as TextView).setText("QUANTIDADE......: " + inObj.getString("valorParcela"))
            } else {
                // For PIX, the installment and interest rows are hidden with GONE rather than left
                // empty, so they take no height in the measured bitmap.
                layout.findViewById<View>(R.id.recibo1DescJuros).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1DescJuros1).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1Parcelas).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1JurosCartao).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1ValorParcelas).setVisibility(View.GONE)
            }

            //FIM VERSAO PIX
            (layout.findViewById<View>(R.id.recibo1ValorFatura) as TextView).setText("VALOR DA FATURA: " + inObj.getString("valorFatura"))
            (layout.findViewById<View>(R.id.recibo1TaxaServico) as TextView).setText("TAXA SERVICO...: " + inObj.getString("taxaServico"))
            (layout.findViewById<View>(R.id.recibo1ValorTotal) as TextView).setText("VALOR TOTAL....: " + inObj.getString("valorTotal"))
            (layout.findViewById<View>(R.id.recibo1Autorizacao) as TextView).setText("AUTORIZACAO.....: " + inObj.getString("autorizacao"))
            (layout.findViewById<View>(R.id.recibo1Nsu) as TextView).setText("NSU.............: " + inObj.getString("nsu"))

            (layout.findViewById<View>(R.id.recibo1Autenticacao) as TextView).setText(inObj.getString("autenticacao"))
            // The bitmap is made only after every TextView has its text and visibility, because
            // its size comes from measuring the views at this point.
            printer.printBitmap(converterLayoutParaBitmap(layout))
            printer.step(10)

            printer.printBitmap(getQrBitmap(applicationContext))
            printer.step(10)

            printer.invert(true)
            printer.fontSet(EFontTypeAscii.FONT_16_16, EFontTypeExtCode.FONT_24_24)
            printer.printStr(Utilities.STRINGS.center("WWW.RECIBOS.EXAMPLE", 24, ' ') + "\n", null)
            printer.invert(false)

            printer.step(60)
            // A nonzero code from start() is treated as a failed print, and the user is told to
            // check the paper roll.
            if (printer.start() != 0) {

                SweetAlertDialog(impressaoFinal, 3)
                    .setTitleText("Ops!")
                    .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                    .setConfirmText("Ok")
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                    }
                    .show()

            }
        } else {

            // The same alert is used when the status check fails, so a printer that is not ready
            // and a job that fails look the same to the user.
            SweetAlertDialog(impressaoFinal, 3)
                .setTitleText("Ops!")
                .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                .setConfirmText("Ok")
                .setConfirmClickListener { sDialog ->
                    sDialog.dismissWithAnimation()
                }
                .show()
        }
    } catch (t: Throwable) {
        // Missing JSON keys land here too, and in that case no alert is shown, only the stack
        // trace.
        t.printStackTrace() // Imprime a stack trace completa no console de DEBUG
    }
}

// VERSÃO BOLETO
fun printReciboBoleto(
    applicationContext: Context,
    inObjR: JSONObject,
    impressaoFinal: ImpressaoFinal
) {
    // Same flow as printRecibo, except that the receipt fields come from a second JSONObject and
    // the boleto layout is used.
    try {
        val printer: IPrinter = RalvelioSdk.getInstance().getIdal(applicationContext).getPrinter()
        val status: Int = printer.getStatus()
        // The receipt fields are not top-level keys of inObjR; "data" holds JSON text that is
        // parsed into comprovante just below.
        val dados: String = inObjR.getString("data")
        // A "data" value that is not valid JSON makes this constructor throw, which ends the print
        // through the catch.
        val comprovante: JSONObject = JSONObject(dados)

        // Logs the whole parsed receipt, including card number and CPF fields, under the
        // "Impressao" tag.
        Log.i("Impressao", comprovante.toString())

        // The status is read before this line, but a missing "formaPgto" still ends the function
        // here with no alert.
        val isPix: Boolean = comprovante.getString("formaPgto").equals("PIX")

        if (status == 0) {
            printer.init()
            val layout: LinearLayout = LayoutInflater.from(impressaoFinal)
                .inflate(R.layout.layout_comprovanteboleto, null) as LinearLayout

            //RECIBO 1

            //DADOS PAGAMENTO/RECEBIEMENTO
            (layout.findViewById<View>(R.id.recibo1DataHoraBoleto) as TextView).setText("DATA/HORA TRANSACAO: " + comprovante.getString("dataHora"))
            (layout.findViewById<View>(R.id.recibo1EmpresaBoleto) as TextView).setText("EMPRESA: " + comprovante.getString("empresa"))
            (layout.findViewById<View>(R.id.recibo1Codbar1Boleto) as TextView).setText(
                comprovante.getString("codBarP1").toString()
            )
            (layout.findViewById<View>(R.id.recibo1Codbar2Boleto) as TextView).setText(
                comprovante.getString(
                    "codBarP2"
                ).toString()
            )
            (layout.findViewById<View>(R.id.recibo1FormaPagtoBoleto) as TextView).setText("FORMA DE PAGTO.: " + comprovante.getString("formaPgto"))
            (layout.findViewById<View>(R.id.recibo1BandeiraBoleto) as TextView).setText("BANDEIRA.......: " + comprovante.getString("bandeira"))
            (layout.findViewById<View>(R.id.recibo1CartaoBoleto) as TextView).setText("CARTAO.........: " + comprovante.getString("numeroCartao"))
            (layout.findViewById<View>(R.id.recibo1DocumentoBoleto) as TextView).setText("CPF............: " + comprovante.getString("cpfConta"))
            (layout.findViewById<View>(R.id.recibo1TipoPagtoBoleto) as TextView).setText("TIPO PAGTO.....: " + comprovante.getString("tipoPagamento"))


            //VERSÃO PIX AQUI
            if (!isPix) {
                (layout.findViewById<View>(R.id.recibo1ParcelasBoleto) as TextView).setText("PARCELAS.......: " + comprovante.getString("parcelas"))
                (layout.findViewById<View>(R.id.recibo1JurosCartaoBoleto) as TextView).setText("JUROS CARTAO...: " + comprovante.getString("jurosCartao"))
                (layout.findViewById<View>(R.id.recibo1ValorParcelasBoleto) as TextView).setText("QUANTIDADE......: " + comprovante.getString("valorParcela"))
            } else {
                // The PIX case here also hides the brand and card number rows, which printRecibo
                // keeps visible for PIX.
                layout.findViewById<View>(R.id.recibo1DescJuros).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1DescJuros1).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1ParcelasBoleto).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1JurosCartaoBoleto).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1ValorParcelasBoleto).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1BandeiraBoleto).setVisibility(View.GONE)
                layout.findViewById<View>(R.id.recibo1CartaoBoleto).setVisibility(View.GONE)
            }
            //FIM VERSAO PIX



            (layout.findViewById<View>(R.id.recibo1ValorOriginalBoleto) as TextView).setText("VALOR DA FATURA: " + comprovante.getString("valorFatura"))
            // The updated-value row starts hidden and is shown only when the two amounts differ.
            layout.findViewById<View>(R.id.recibo1ValorFaturaBoleto).setVisibility(View.GONE)
            // This is a plain string comparison: "100,00" against "105,50" shows "VALOR
            // ATUALIZADO: 105,50", while equal strings keep the row GONE. Both keys must exist,
            // because getString throws on a missing key.
            if (!comprovante.getString("valorFatura")
                    .equals(comprovante.getString("valorFaturaAtualizado"))
            ) {
                layout.findViewById<View>(R.id.recibo1ValorFaturaBoleto)
                    .setVisibility(View.VISIBLE)
                (layout.findViewById<View>(R.id.recibo1ValorFaturaBoleto) as TextView).setText(
                    "VALOR ATUALIZADO: " + comprovante.getString("valorFaturaAtualizado")
                )
            }
            (layout.findViewById<View>(R.id.recibo1TaxaServicoBoleto) as TextView).setText("TAXA SERVICO...: " + comprovante.getString("taxaServico"))
            (layout.findViewById<View>(R.id.recibo1ValorTotalBoleto) as TextView).setText("VALOR TOTAL....: " + comprovante.getString("valorTotal"))
            (layout.findViewById<View>(R.id.recibo1AutorizacaoBoleto) as TextView).setText("AUTORIZACAO.....: " + comprovante.getString("autorizacao"))
            (layout.findViewById<View>(R.id.recibo1NsuBoleto) as TextView).setText("NSU.............: " + comprovante.getString("nsu"))

            (layout.findViewById<View>(R.id.recibo1AutenticacaoBoleto) as TextView).setText(
                comprovante.getString("autenticacao")
            )
            // Same sequence as the other receipts: layout bitmap, QR image, inverted footer, feed,
            // then start.
            printer.printBitmap(converterLayoutParaBitmap(layout))
            printer.step(10)

            printer.printBitmap(getQrBitmap(applicationContext))
            printer.step(10)

            printer.invert(true)
            printer.fontSet(EFontTypeAscii.FONT_16_16, EFontTypeExtCode.FONT_24_24)
            printer.printStr(Utilities.STRINGS.center("WWW.RECIBOS.EXAMPLE", 24, ' ') + "\n", null)
            printer.invert(false)

            printer.step(60)
            // A nonzero start() result shows the paper roll alert on impressaoFinal.
            if (printer.start() != 0) {

                SweetAlertDialog(impressaoFinal, 3)
                    .setTitleText("Ops!")
                    .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                    .setConfirmText("Ok")
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                    }
                    .show()

            }
        } else {

            // This branch runs when the status read before parsing was not 0. The dialog needs
            // impressaoFinal rather than applicationContext.
            SweetAlertDialog(impressaoFinal, 3)
                .setTitleText("Ops!")
                .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                .setConfirmText("Ok")
                .setConfirmClickListener { sDialog ->
                    sDialog.dismissWithAnimation()
                }
                .show()
        }
    } catch (t: Throwable) {
        // Parse errors of "data" and missing keys in comprovante both end here, with only a stack
        // trace.
        t.printStackTrace() // Imprime a stack trace completa no console de DEBUG
    }
}

/**
 * Cash receipt: fills only date, company, barcode lines, the optional Cesan rows, CPF, payment
 * form, bill value and authentication. It reads none of the card, installment, fee or NSU keys.
 */
fun printReciboCash(applicationContext: Context, inObj: JSONObject, impressaoFinal: ImpressaoFinal) {
    try {
        val printer: IPrinter = RalvelioSdk.getInstance().getIdal(applicationContext).getPrinter()

        // The status is not kept in a variable here; a nonzero value goes straight to the alert in
        // the else branch.
        if (printer.getStatus() == 0) {
            printer.init()
            val layout: LinearLayout = LayoutInflater.from(impressaoFinal)
                .inflate(R.layout.layout_comprovantecash, null) as LinearLayout

            //RECIBO 2

            //DADOS PAGAMENTO/RECEBIEMENTO
            (layout.findViewById<View>(R.id.recibo2DataHora) as TextView).setText("DATA/HORA TRANSACAO: " + inObj.getString("dataHora"))
            (layout.findViewById<View>(R.id.recibo2Empresa) as TextView).setText("EMPRESA: " + inObj.getString("empresa"))
            (layout.findViewById<View>(R.id.recibo2Codbar1) as TextView).setText(
                inObj.getString("codBarP1").toString()
            )
            (layout.findViewById<View>(R.id.recibo2Codbar2) as TextView).setText(
                inObj.getString(
                    "codBarP2"
                ).toString()
            )

            // Same rule as the card receipt: "isCesan" is required, and only the exact value "1"
            // makes the extra row visible.
            if (inObj.getString("isCesan").equals("1")) {
                layout.findViewById<View>(R.id.recibo2CesanMatricula).setVisibility(View.VISIBLE)
                (layout.findViewById<View>(R.id.recibo2CesanMatricula) as TextView).setText(
                    "MAT: " + inObj.getString(
                        "matriculaCesan"
                    ) + " REF: " +
                        inObj.getString("referenciaCesan") + " ORIGEM: " +
                        inObj.getString("origemCesan")
                )
                // has() guards the optional installment key, so a receipt without it still prints.
                if (inObj.has("parcelamentoCesan") && inObj.getString("parcelamentoCesan")
                        .equals("1")
                ) {
                    layout.findViewById<View>(R.id.recibo2CesanParcelamento)
                        .setVisibility(View.VISIBLE)
                    (layout.findViewById<View>(R.id.recibo2CesanParcelamento) as TextView).setText(
                        "COD. PARC.: " + inObj.getString("codigoParcCesan") + " " +
                            "PARCELA: " + inObj.getString("parcelaParcCesan")
                    )
                }
            }

            (layout.findViewById<View>(R.id.recibo2Documento) as TextView).setText("CPF............: " + inObj.getString("cpfConta"))
            (layout.findViewById<View>(R.id.recibo2TipoPagto) as TextView).setText("FORMA DE PAGTO.....: " + inObj.getString("formaPgto"))
            (layout.findViewById<View>(R.id.recibo2ValorFatura) as TextView).setText("VALOR DA FATURA: " + inObj.getString("valorFatura"))


            (layout.findViewById<View>(R.id.recibo2Autenticacao) as TextView).setText(inObj.getString("autenticacao"))
            // The bitmap is taken after all text is set, so it has the height of the rows that are
            // currently visible.
            printer.printBitmap(converterLayoutParaBitmap(layout))
            printer.step(10)

            printer.printBitmap(getQrBitmap(applicationContext))
            printer.step(10)

            printer.invert(true)
            printer.fontSet(EFontTypeAscii.FONT_16_16, EFontTypeExtCode.FONT_24_24)
            printer.printStr(Utilities.STRINGS.center("WWW.RECIBOS.EXAMPLE", 24, ' ') + "\n", null)
            printer.invert(false)

            printer.step(60)
            // The return code of start() is the only print failure checked after the job is
            // queued.
            if (printer.start() != 0) {

                SweetAlertDialog(impressaoFinal, 3)
                    .setTitleText("Ops!")
                    .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                    .setConfirmText("Ok")
                    .setConfirmClickListener { sDialog ->
                        sDialog.dismissWithAnimation()
                    }
                    .show()

            }
        } else {

            // The alert for a printer that is not ready is the same as for a failed start().
            SweetAlertDialog(impressaoFinal, 3)
                .setTitleText("Ops!")
                .setContentText("Verifique se tem bobina ou se a mesma não está engasgada e tente novamente.")
                .setConfirmText("Ok")
                .setConfirmClickListener { sDialog ->
                    sDialog.dismissWithAnimation()
                }
                .show()
        }
    } catch (t: Throwable) {
        // Any exception, including a missing key in inObj, ends the cash print here without
        // telling the user.
        t.printStackTrace() // Imprime a stack trace completa no console de DEBUG
    }
}

// CONVERTER IMAGENS

fun getLogoBitmap(context: Context): Bitmap {
    // getLogoBitmap loads the logo drawable the same way getQrBitmap loads the QR image.
    val drawable = context.getResources().getDrawable(R.drawable.ic_logoafblack)
    // The cast throws ClassCastException if the resource does not load as a BitmapDrawable, so
    // callers must expect the exception.
    val bitmap: Bitmap = (drawable as BitmapDrawable).getBitmap()
    return bitmap
}

fun getQrBitmap(context: Context): Bitmap {
    // Every print function calls this from inside its try block, so a failed load or cast is
    // caught there and the print stops.
    val drawable = context.getResources().getDrawable(R.drawable.qrcode)
    val bitmap: Bitmap = (drawable as BitmapDrawable).getBitmap()
    return bitmap
}

// CONVERTER LAYOUTS

//  Função para medir o layout com dimensões fixas
fun medirLayout(layout: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Only the sizes are taken from the incoming specs, and their modes are dropped.
    val width = View.MeasureSpec.getSize(widthMeasureSpec)
    val height = View.MeasureSpec.getSize(heightMeasureSpec)

    // Both sizes are rewrapped as EXACTLY, so a width spec of AT_MOST 384 becomes EXACTLY 384 and
    // the view is forced to that size.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)

    // measure must run before layout, because layout uses measuredWidth and measuredHeight.
    layout.measure(widthSpec, heightSpec)
    // The view is placed at the origin so that a later draw onto a canvas starts at its top-left
    // corner.
    layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
}

// Função para converter o layout medido e processado em um Bitmap
fun converterLayoutParaBitmap(layout: View): Bitmap {
    // UNSPECIFIED with size 0 places no limit, so the layout measures to the size its content asks
    // for instead of a fixed paper width.
    val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    // The view has no window or parent, so it must be measured and laid out here or it would draw
    // at zero size.
    layout.measure(widthSpec, heightSpec)
    layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)

    // The bitmap matches the measured size exactly, and Bitmap.createBitmap throws if either size
    // is 0.
    val bitmap = Bitmap.createBitmap(
        layout.measuredWidth,
        layout.measuredHeight,
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // The bitmap starts transparent, so white is painted first and areas with no view background
    // come out white.
    canvas.drawColor(Color.WHITE)  // Define o fundo como branco
    // draw() renders the whole view tree of the layout onto the canvas, including only the rows
    // left visible.
    layout.draw(canvas)

    return bitmap
}
