/*
 * A JNA mapping whose method names must match the exported function names of the library it is
 * bound to. int and String arguments pass as C int and char*, String results are read from a
 * returned char*, and Conecta returns a plain int.
 */
package br.com.quarivan.natives;

import com.sun.jna.Library;

interface TtSegur extends Library {
	public int Conecta();

	/**
	 * nomeArquivo passes the address of a char* slot, which the native side can set and getValue
	 * then reads.
	 */
	public String AssinaturaArquivo(int codUsuario, String arquivoEntrada, String data, String horario, StringByReference nomeArquivo);

	public String AssinaturaTexto(int codUsuario, String texto, String data, String horario, int codTransacao);

	public String ConfereAssinaturaArquivo(String arquivoEntrada, String data, String horario);

	public String ConfereAssinaturaTexto(String assinatura, String data, String horario);

	public String ConfereRegistroEAD(String documento, String data);
	
	public String CriptografaArquivo(String arquivoEntrada, String arquivoSaida);

	public String CriptografaTextoTotall(String textoEntrada);
	
	public String DescriptografaArquivo(int codUsuario, String arquivoEntrada, String arquivoSaida, String data);
	
	public String DescriptografaTextoTotall(int codUsuario, String textoEntrada, String data);
	
	public String MD5_Arquivo(String arquivoEntrada);
	
	public String MD5_String(String textoEntrada);
	
	public String AdicionaRegistroEAD(int codUsuario, String campo1, String campo2, String campo3, String campo4);
	
	public String AssinaTab(String input, String campo1, int docNum, String campo2, String campo3, int port);
	
} // Interface TtSegur
