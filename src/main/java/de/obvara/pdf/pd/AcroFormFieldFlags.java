/*
 * Holds form field flags as an int bit set; when bound to a field, each change made through set is
 * written straight to the field, otherwise only the local value changes.
 */
package de.obvara.pdf.pd;

/**
 * Form field flags (/Ff): a value to build, or the flags of a field.
 */
public class AcroFormFieldFlags {

	/**
	 * Each constant is one bit: 1 << n is bit n+1 in PDF numbering, so Multiline, 1 << 12, is
	 * 4096.
	 */
	static public final int ReadOnly = 1;

	static public final int Required = 1 << 1;

	static public final int NoExport = 1 << 2;

	static public final int Multiline = 1 << 12;

	static public final int Password = 1 << 13;

	static public final int NoToggleToOff = 1 << 14;

	static public final int Radio = 1 << 15;

	static public final int Pushbutton = 1 << 16;

	static public final int Combo = 1 << 17;

	private final PDAcroFormField field;

	private int value;

	public AcroFormFieldFlags(int value) {
		this(null, value);
	}

	/**
	 * Flags of field: each change is written to its /Ff.
	 */
	public AcroFormFieldFlags(PDAcroFormField field, int value) {
		this.field = field;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean is(int flag) {
		return (value & flag) != 0;
	}

	protected void set(int flag, boolean on) {
		// For value 5, set(ReadOnly, false) gives 5 & ~1 = 4; setting a bit that is already on
		// leaves the value unchanged.
		value = on ? value | flag : value & ~flag;
		if (field != null) {
			field.setFieldFlags(value);
		}
	}

	public void setMultiline(boolean on) {
		set(Multiline, on);
	}

	public void setPassword(boolean on) {
		set(Password, on);
	}

	public void setPushbutton(boolean on) {
		set(Pushbutton, on);
	}

	public void setRadio(boolean on) {
		set(Radio, on);
	}

	public void setReadOnly(boolean on) {
		set(ReadOnly, on);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
