/*
 * Keeps one process-wide logger that drops messages below a chosen severity and writes each kept
 * one as a timestamped line with its level, plus an optional stack trace. The destination is
 * standard output until a file is set. After that, each call reopens the file in append mode and
 * closes it again. The destination and level are shared state, guarded by the synchronized
 * methods.
 */
package br.com.quarivan.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger compartilhado: cada linha traz data e hora, nivel e mensagem, no console ou, depois de
 * setOuput, ao fim do arquivo informado.
 */
public final class TotallLogger {
	
	public enum Level { DEBUG, INFO, ERROR }
	
	private static final TotallLogger logger = new TotallLogger();
	
	private File output;
	private Level level = Level.INFO;
	
	public static TotallLogger getLogger()
	{
		return logger;
	}
	
	public synchronized void setOuput(File output)
	{
		this.output = output;
	}
	
	public synchronized void setLevel(Level level)
	{
		this.level = level;
	}
	
	public void log(Level level, String message)
	{
		log(level, message, null);
	}
	
	public synchronized void log(Level level, String message, Throwable t)
	{
		// Enum order gives DEBUG < INFO < ERROR, so with the default INFO only DEBUG messages are
		// skipped, and with ERROR only ERROR passes.
		if (level.compareTo(this.level) < 0)
			return;
		try
		{
			PrintWriter out = output != null ? new PrintWriter(new FileWriter(output, true)) : new PrintWriter(System.out);
			out.println(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date()) + " " + level + " " + message);
			if (t != null)
				t.printStackTrace(out);
			// The console writer wraps System.out, so it is only flushed; closing it would close
			// standard output for the whole process.
			if (output != null)
				out.close();
			else
				out.flush();
		}
		catch (IOException e)
		{
			// A failure to open the file is printed to standard error and the message is lost; the
			// caller is not told.
			e.printStackTrace();
		}
	}
}
