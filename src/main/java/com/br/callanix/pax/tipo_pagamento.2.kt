package com.br.callanix.pax

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import br.com.jalnevel.utils.DadosGlobais

class tipo_pagamento : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tipo_pagamento)
        Log.i("tipoPagamento", DadosGlobais.init(this).getDadoShared("tipoPagamento").toString())
        val buttonPixAvancar = findViewById<Button>(R.id.buttonPixAvancar)
        val buttonDebitoAvancar = findViewById<Button>(R.id.buttonDebitoAvancar)
        val buttonDinheiroAvancar = findViewById<Button>(R.id.buttonDinheiroAvancar)
        val buttonCreditoAvancar = findViewById<Button>(R.id.buttonCreditoAvancar)
        DadosGlobais.init(this).debugChaves()
        if (DadosGlobais.init(this).getDadoShared("isPix") == "0") {
            buttonPixAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isDebito") == "0") {
            buttonDebitoAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isCash") == "0") {
            buttonDinheiroAvancar.isEnabled = false
        }
        if (DadosGlobais.init(this).getDadoShared("isCredito") == "0") {
            buttonCreditoAvancar.isEnabled = false
        }
        buttonDinheiroAvancar.setOnClickListener { openDialog(this, "3") }
        buttonPixAvancar.setOnClickListener { openDialog(this, "4") }
        buttonCreditoAvancar.setOnClickListener {
            DadosGlobais.init(this)
                .gravarDadoShared("tipoPagamento", "1")
            val m = Intent(this, DigitarCpf::class.java)
            m.putExtra("tipoPagamento", "1")
            startActivity(m)
        }
        buttonDebitoAvancar.setOnClickListener {
            DadosGlobais.init(this)
                .gravarDadoShared("tipoPagamento", "2")
            val m = Intent(this, DigitarCpf::class.java)
            m.putExtra("tipoPagamento", "2")
            startActivity(m)
        }
    }
    }
