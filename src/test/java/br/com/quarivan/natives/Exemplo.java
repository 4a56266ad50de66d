/*
 * Shows the native bridge from the command line. It builds TtSegur through NativeClassLoader and
 * hashes the text in args[0] and the file in args[1]. It then signs that file with a fixed date
 * and time and prints the name handed back. Finally it loads the peripherals library through the
 * inherited carregaDLL and reads a weight from the port in args[2].
 */
package br.com.quarivan.natives;

import java.io.File;

/**
 * Exemplo: args[0] um texto, args[1] um arquivo, args[2] o arquivo da porta da balanca. As DLLs
 * sao as stand-ins de stubs/, compiladas em target/stubs.
 */
public class Exemplo extends TotallDLL {
	
	public static void main(String[] args) throws Exception {
		NativeClassLoader loader = new NativeClassLoader(Exemplo.class.getClassLoader());
		TtSegur segur = (TtSegur) loader.instantiate("br.com.quarivan.natives.TtSegur", "TtSegur.dll", new String[] { "TotallPerifericos.dll" });
		System.out.println("Conecta: " + segur.Conecta());
		System.out.println("MD5_String: " + segur.MD5_String(args[0]));
		System.out.println("MD5_Arquivo: " + segur.MD5_Arquivo(args[1]));
		// Out parameter: AssinaturaArquivo writes a file name into it, which the next print reads
		// back.
		StringByReference nomeArquivo = new StringByReference();
		System.out.println("AssinaturaArquivo: " + segur.AssinaturaArquivo(1, args[1], "17/12/2026", "10:30", nomeArquivo));
		System.out.println("Nome devolvido: " + nomeArquivo.getValue());
		new Exemplo().lePeso(args[2]);
	}
	
	private void lePeso(String porta) {
		// The directory is absolute and ends with a separator, so the library file name is given
		// separately.
		TotallPerifericos perifericos = (TotallPerifericos) carregaDLL(new File("target/stubs").getAbsolutePath() + File.separator, "libTotallPerifericos.so", TotallPerifericos.class);
		// Without this, debugln prints nothing.
		setDebug(true);
		StringByReference peso = new StringByReference();
		// The return value is a status code, 0 on success in the tests, and the weight itself
		// comes back as text in peso.
		int retorno = perifericos.LePeso(porta, "", 0, peso);
		debugln("LePeso: " + retorno + ", peso: " + peso.getValue());
	}
}
