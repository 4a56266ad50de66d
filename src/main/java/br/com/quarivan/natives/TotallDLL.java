package br.com.quarivan.natives;

import com.sun.jna.Native;

/**
 * Classe base para classes que delegam a chamada a uma DLL nativa,
 * mapeada pela interface informada em classeDLL.
 */

public class TotallDLL {
	/**
	 * Carrega a DLL cujo caminho completo é pathDLL seguido de nomeDLL.
	 *
	 * @param pathDLL O caminho para a DLL.
	 * @param nomeDLL O nome da DLL.
	 * @param classeDLL A interface que mapeia os métodos nativos da DLL.
	 * @return A DLL alocada.
	 */
	protected Object carregaDLL(String pathDLL, String nomeDLL, Class classeDLL) {
		// This is plain concatenation, so pathDLL must end with a separator, e.g. "C:\dir\" plus
		// "x.dll".
		return Native.loadLibrary(pathDLL + nomeDLL, classeDLL);
	}

	/**
	 * The flag is static, so one switch controls debug output for every instance and subclass.
	 */
	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean _debug) {
		debug = _debug;
	}

	protected void debug(Object val) {
		if (isDebug()) {
			System.out.print(val);
		}
	}

	protected void debugln(Object val) {
		if (isDebug()) {
			System.out.println(val);
		}
	}
}
