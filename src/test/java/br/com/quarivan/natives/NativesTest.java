/*
 * Tests the native bridge against the libraries built under target/stubs. Some tests load TtSegur
 * through NativeClassLoader and check its results, its ERROR log line for a missing DLL, and how
 * it defines and caches classes. Others use TotallDLL through the Balanca subclass to check the
 * static debug switch and the LePeso out parameter. The last test checks that StringByReference
 * carries text both into and out of a native call.
 */
package br.com.quarivan.natives;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.RandomAccessFile;

import com.sun.jna.Memory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativesTest {
	
	private static final String STUBS = new File("target/stubs").getAbsolutePath() + File.separator;
	
	@Rule
	public TemporaryFolder pasta = new TemporaryFolder();
	
	/**
	 * Subclassing gives access to TotallDLL's carregaDLL and debugln; each new Balanca loads the
	 * library again in its field initializer.
	 */
	static class Balanca extends TotallDLL {
		TotallPerifericos dll = (TotallPerifericos) carregaDLL(STUBS, "libTotallPerifericos.so", TotallPerifericos.class);
	}
	
	/**
	 * A fresh loader per call, so no test depends on classes cached by another.
	 */
	private static TtSegur segur() throws Exception {
		return (TtSegur) new NativeClassLoader(NativesTest.class.getClassLoader()).instantiate("br.com.quarivan.natives.TtSegur", "TtSegur.dll", new String[] { "TotallPerifericos.dll" });
	}
	
	@Test
	public void instantiateBindsTheInterfaceToTheDllByName() throws Exception {
		// The expected value is the standard MD5 hex digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", segur().MD5_String("abc"));
	}
	
	@Test
	public void instantiateOfAMissingDllThrowsAndLogsAnError() throws Exception {
		File log = new File("TotallNative.log");
		// Only bytes appended after this length are checked, so ERROR lines left in the log by
		// earlier runs cannot make the test pass; a missing file counts as length 0.
		long antes = log.length();
		try {
			new NativeClassLoader(getClass().getClassLoader()).instantiate("br.com.quarivan.natives.TtSegur", "NaoExiste.dll", null);
			fail();
		} catch (RuntimeException e) {
			RandomAccessFile novo = new RandomAccessFile(log, "r");
			novo.seek(antes);
			byte[] b = new byte[(int) (novo.length() - antes)];
			novo.readFully(b);
			novo.close();
			assertTrue(new String(b, "UTF-8").contains(" ERROR "));
		}
	}
	
	@Test
	public void loadClassDefinesFromTheBytesAndCaches() throws Exception {
		// With a null parent only the bootstrap loader sits above it, so the class and its
		// superclass must be defined by this loader itself.
		NativeClassLoader loader = new NativeClassLoader(null);
		Class c = loader.loadClass("br.com.quarivan.natives.StringByReference");
		assertSame(loader, c.getClassLoader());
		assertSame(loader, c.getSuperclass().getClassLoader());
		assertSame(c, loader.loadClass("br.com.quarivan.natives.StringByReference"));
	}
	
	@Test(expected = ClassNotFoundException.class)
	public void loadClassOfAClassThatNowhereExists() throws Exception {
		new NativeClassLoader(null).loadClass("br.com.quarivan.natives.NaoExiste");
	}
	
	@Test
	public void carregaDLLLoadsTheLibraryAndDebugSwitchesOutput() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Captures standard output; the finally block restores it and turns debug off, because the
		// flag is static and would leak into other tests.
		System.setOut(new PrintStream(saida, true));
		try {
			Balanca balanca = new Balanca();
			TotallDLL.setDebug(false);
			balanca.debugln("oculto");
			TotallDLL.setDebug(true);
			balanca.debugln("visivel");
		} finally {
			TotallDLL.setDebug(false);
			System.setOut(console);
		}
		// Exactly one line is expected, so building Balanca and the hidden debugln must print
		// nothing.
		assertEquals("visivel" + System.lineSeparator(), saida.toString());
	}
	
	@Test
	public void lePesoHandsBackTheWeightFromThePort() throws Exception {
		// The port is a temporary file holding one reading ended by CR LF; the weight returned has
		// the terminator removed.
		File porta = pasta.newFile("COM1");
		FileWriter w = new FileWriter(porta);
		w.write("12.345\r\n");
		w.close();
		StringByReference peso = new StringByReference();
		assertEquals(0, new Balanca().dll.LePeso(porta.getPath(), "", 0, peso));
		assertEquals("12.345", peso.getValue());
	}
	
	@Test
	public void stringByReferenceCarriesAValueInAndOut() throws Exception {
		StringByReference nome = new StringByReference();
		assertNull(nome.getValue());
		nome.setValue("entrada-ação");
		// A garbage collection and a fresh native write between setValue and the call check that
		// the text set earlier, including its non-ASCII characters, still arrives intact.
		System.gc();
		System.runFinalization();
		new Memory(16).setString(0, "sobrescrito");
		String assinatura = segur().AssinaturaArquivo(7, "doc.txt", "17/12/2026", "10:30", nome);
		// The library echoes its inputs joined by ';', ending with the incoming value, and then
		// replaces that value with the file name plus ".ass".
		assertEquals("AssinaturaArquivo;7;doc.txt;17/12/2026;10:30;entrada-ação", assinatura);
		assertEquals("doc.txt.ass", nome.getValue());
	}
}
