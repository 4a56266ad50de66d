/*
 * Returns TotallLogger.getLogger() after setting its output to TotallNative.log and its level to
 * DEBUG, on every call.
 */
package br.com.quarivan.util;

import java.io.File;

public class ConfigLogger {
	public static TotallLogger getLogger() {
        TotallLogger log = TotallLogger.getLogger();
        
        log.setOuput(new File("TotallNative.log"));
        log.setLevel(TotallLogger.Level.DEBUG);
        
        return log;
	}
}
