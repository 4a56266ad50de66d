package br.com.quarivan.natives;

import com.sun.jna.Library;

/**
 * JNA maps LePeso by name. string3 receives the native output string, read with getValue.
 */
interface TotallPerifericos extends Library {
	public int LePeso(String string1, String string2, int int1, StringByReference string3);
} // Interface TotallPerifericos
