/*
 * Holds a log tag constant visible only inside this file.
 */
@file:JvmName("DigitarCpfKt")

package com.br.callanix.pax

private const val TAG = "DigitarCpfActivity"
