/*
 * Checks that the logger from ConfigLogger writes to TotallNative.log in the working directory,
 * drops messages below the level it is given, and appends the stack trace of a passed exception.
 */
package br.com.quarivan.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigLoggerTest {
	
	@Test
	public void writesToTotallNativeLogAndDropsLinesBelowTheLevel() throws Exception {
		// A unique marker keeps lines left by earlier runs from matching.
		String marca = "marca-" + System.nanoTime();
		TotallLogger log = ConfigLogger.getLogger();
		log.log(TotallLogger.Level.DEBUG, marca + " debug");
		log.setLevel(TotallLogger.Level.ERROR);
		log.log(TotallLogger.Level.INFO, marca + " info");
		log.log(TotallLogger.Level.ERROR, marca + " erro", new IllegalStateException(marca));
		ConfigLogger.getLogger();
		String texto = new String(Files.readAllBytes(new File("TotallNative.log").toPath()), "UTF-8");
		assertTrue(texto.contains(" DEBUG " + marca + " debug"));
		assertFalse(texto.contains(marca + " info"));
		assertTrue(texto.contains(" ERROR " + marca + " erro"));
		// printStackTrace begins with the exception's class name, a colon and its message.
		assertTrue(texto.contains("java.lang.IllegalStateException: " + marca));
	}
}
