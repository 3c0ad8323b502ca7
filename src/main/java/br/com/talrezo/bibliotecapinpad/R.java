package br.com.talrezo.bibliotecapinpad;

public final class R
{
}
