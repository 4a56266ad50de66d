/*
 * A class loader that asks its parent first, otherwise defines classes from .class resources and
 * caches them, and that is used here to set up JNA bindings. instantiate loads NativeLibrary and
 * Native through this loader, registers the system32 directory as the search path for the main
 * library and each extra one, then binds the mapping interface with Native.loadLibrary. loadClass
 * logs each request as a block indented by ident, so class loads that happen inside defineClass
 * appear nested within their caller.
 */
package br.com.quarivan.natives;

import br.com.quarivan.util.ConfigLogger;
import br.com.quarivan.util.TotallLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

public final class NativeClassLoader extends ClassLoader {
	
	/**
	 * Holds only classes this loader defined itself, keyed by binary name; classes supplied by the
	 * parent are not stored here.
	 */
	private Hashtable classes;
	private String ident;
	
	public NativeClassLoader(ClassLoader parent)
	{
		super(parent);
		classes = new Hashtable();
		ident = "";
	}
	
	/**
	 * Returns the JNA proxy for interface className bound to libraryName, after search paths are
	 * registered for libraryName and each name in others. Failures inside the per-file loop are
	 * only logged; any other failure, even a missing class, is logged and rethrown as
	 * RuntimeException.
	 */
	public Object instantiate(String className, String libraryName, String[] others)
	throws ClassNotFoundException
	{
		TotallLogger log = ConfigLogger.getLogger();
        try
        {
        	Class[] params = new Class[] { String.class, String.class };
        	
        	log.log(TotallLogger.Level.INFO, "Lendo Classe: com.sun.jna.NativeLibrary");
        	Class clazz = loadClass("com.sun.jna.NativeLibrary");
        	Method addSearchPath = clazz.getMethod("addSearchPath", params);
        	
        	log.log(TotallLogger.Level.INFO, "Lendo Classe: com.sun.jna.Native");
        	clazz = loadClass("com.sun.jna.Native");
        	params = new Class[] { String.class, Class.class };
        	log.log(TotallLogger.Level.INFO, "loadLibrary");
        	Method loadLibrary = clazz.getMethod("loadLibrary", params);
        	Object[] args = null;
        	
        	String tmpName = null;
        	String tmpPath = null;
        	
        	String fileNames[] = merge(libraryName, others);
        	for (int i = 0; i < fileNames.length; i++)
        	{
        		String fileName = fileNames[i];
        		try
        		{
				// The same directory is used for every file name, and it is appended to both
				// properties again on each pass.
				tmpPath = System.getenv("WINDIR") + "\\system32\\";
				log.log(TotallLogger.Level.INFO, "Adicionando arquivo " + tmpPath + fileName + " no classpath.");
				appendPath("java.library.path", tmpPath);
				appendPath("jna.library.path", tmpPath);
				
				// The path is registered under the bare name, so "Foo.dll" becomes "Foo".
				tmpName = libName(fileName);
				args = new Object[] { tmpName, tmpPath };
				addSearchPath.invoke(null, args);
        		}
        		catch (Throwable t)
        		{
        			log.log(TotallLogger.Level.ERROR, t.getMessage(), t);
        		}
        	}
        	
        	// The same bare name as the loop's first registration, because merge puts libraryName
        	// first.
        	tmpName = libName(libraryName);
        	clazz = loadClass(className);
        	args = new Object[] { tmpName, clazz };
			return clazz.cast(loadLibrary.invoke(null, args));
        }
        catch (Throwable t)
        {
			log.log(TotallLogger.Level.ERROR, t.getMessage(), t);
			throw new RuntimeException(t);
        }
	}
	
	public Class loadClass(String fullName)
	throws ClassNotFoundException
	{
		return loadClass(fullName, true);	
	}
	
	/**
	 * Checks the cache, then delegates to the parent through super.loadClass, and only when that
	 * throws ClassNotFoundException defines the class from its own resource bytes. synchronized
	 * guards both the cache and ident.
	 */
	public synchronized Class loadClass(String fullName, boolean resolve)
	throws ClassNotFoundException
	{
		StringBuffer chain = new StringBuffer();
		
		TotallLogger log = TotallLogger.getLogger();
		makeLoaderChain(this, chain);
		log.log(TotallLogger.Level.INFO, ident + chain + " {");
		ident = ident + "    ";
		
		try
		{
			log.log(TotallLogger.Level.INFO, ident + "Carregando classe '" + fullName + "'");

			Class c = (Class)classes.get(fullName);
			if(c != null)
			{
				log.log(TotallLogger.Level.INFO, ident + "Classe encontrada no cache.");
				return c;
			}
			try
			{
				c = super.loadClass(fullName, resolve);
				log.log(TotallLogger.Level.INFO, ident + "Classe encontrada no CLASSPATH.");
				return c;
			}
			catch(ClassNotFoundException e)
			{
				log.log(TotallLogger.Level.INFO, ident + "Classe não encontrada no CLASSPATH...");
			}
			byte classData[] = loadData(fullName);
			if(classData == null)
				throw new ClassNotFoundException(fullName);
			c = defineClass(fullName, classData, 0, classData.length);
			if(c == null)
				throw new ClassFormatError();
			if(resolve)
				resolveClass(c);
			classes.put(fullName, c);
			log.log(TotallLogger.Level.INFO, ident + "Classe carregada e armazenada no cache.");
			return c;
		}
		finally
		{
			// Removes the four spaces added on entry, on every exit path including exceptions.
			ident = ident.substring(4);
			log.log(TotallLogger.Level.INFO, ident + "}");
		}
	}
	
	private void appendPath(String key, String value)
	{
		String path = System.getProperty(key);
		if (path != null)
		{
			// An existing value gets a separator only if it lacks a trailing one, so "a" plus "b"
			// gives "a;b" on Windows, and an unset property gives just "b".
			if (!path.endsWith(File.pathSeparator))
			{
				path = path + File.pathSeparator;
	    	}
		}
		else
		{
			path = "";
		}
		System.setProperty(key, path + value);
	}
	
	/**
	 * Expects a name containing a dot, and returns the text between the last separator before that
	 * dot and the dot, e.g. "lib\Foo.dll" gives "Foo" on Windows.
	 */
	private String libName(String libName)
	{
		int ps = libName.lastIndexOf('.');
		int sep = libName.substring(0, ps).lastIndexOf(File.separatorChar) +1;
		
		return libName.substring(sep, ps);
	}
	
	private byte[] loadData(String name)
	{
		TotallLogger log = TotallLogger.getLogger();
		log.log(TotallLogger.Level.INFO, ident + "Lendo dados de '" + name + "'");
		byte b[];
		try
		{
			// "a.b.C" becomes "/a/b/C.class". If the resource is absent, in is null, the read
			// throws, and null is returned, which loadClass reports as ClassNotFoundException.
			name = "/" + name.replace('.', '/') + ".class";
			InputStream in = NativeClassLoader.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[4096];
			int r = -1;
			while((r = in.read(buffer)) != -1)
				out.write(buffer, 0, r);
			in.close();
			b = out.toByteArray();
		}
		catch(Exception exception)
		{
		    TotallLogger.getLogger().log(TotallLogger.Level.ERROR, exception.getMessage(), exception);
			b = null;
		}
		return b;
	}
    
    private void makeLoaderChain(ClassLoader start, StringBuffer chain)
    {
    	String nome = start.getClass().getName();
    	// Each parent is inserted in front, giving e.g. "Parent -> NativeClassLoader"; the loop
    	// ends at a null parent.
    	chain.insert(0, nome);
    	while ((start = start.getParent()) != null) {
    		nome = start.getClass().getName();
    		chain.insert(0, nome + " -> ");
    	}
    }
    
    /**
     * Returns a followed by args in order; null or empty args give a one-element array.
     */
    private String[] merge(String a, String[] args)
    {
    	boolean hasArgs = args != null && args.length > 0;
    	String[] tmp = hasArgs ? new String[args.length +1] : new String[1];
    	tmp[0] = a;
    	if (hasArgs) {
    		System.arraycopy(args, 0, tmp, 1, args.length);
    	}
    	return tmp;
    }
}
