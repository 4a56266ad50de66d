/*
 * A JNA by-reference argument holding one pointer to a NUL-terminated string, so native code can
 * read or replace that string.
 */
package br.com.quarivan.natives;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

@SuppressWarnings(value = {"serial"})
public final class StringByReference extends ByReference {
	
	// Keeps the allocated Memory referenced while the slot points to it, so it is not freed.
	private Pointer mem;
	
	public StringByReference() {
		this(null);
	}
	
	public StringByReference(String value) {
		super(Pointer.SIZE);
		setValue(value);
	}
	
	public String getValue() {
		Pointer str = getPointer().getPointer(0);
		// A null slot reads back as null.
		return str != Pointer.NULL ? str.getString(0) : null;
	}
	
	public void setValue(String value) {
		mem = Pointer.NULL;
		if (value != null) {
			// The encoded bytes and the terminating NUL.
			mem = new Memory(Native.toByteArray(value).length);
			mem.setString(0, value);
		}
		getPointer().setPointer(0, mem);
	}
	
	public String toString() {
		String value = getValue();
		return "StringByReference(value = " + (value != null ? "\"" + value + "\"" : value) + ")";
	}
}
