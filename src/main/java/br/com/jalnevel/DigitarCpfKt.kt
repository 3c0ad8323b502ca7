/*
 * Defines a log tag constant visible only inside this file.
 */
package br.com.jalnevel

private const val TAG = "DigitarCpfActivity"
