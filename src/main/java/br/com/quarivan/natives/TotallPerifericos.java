package br.com.quarivan.natives;

import com.sun.jna.Library;

/**
 * JNA maps LePeso by name. peso receives the weight, read with getValue.
 */
interface TotallPerifericos extends Library {
	public int LePeso(String porta, String string2, int int1, StringByReference peso);
} // Interface TotallPerifericos
