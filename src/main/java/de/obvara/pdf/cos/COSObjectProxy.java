package de.obvara.pdf.cos;

import de.obvara.pdf.writer.COSWriter;
import de.obvara.tools.randomaccess.IRandomAccess;

import java.io.IOException;

/**
 * A placeholder for an object whose value is known only after the document is written (for
 * example a signature's /ByteRange and /Contents).
 * <p>
 * The writer writes {@link #reserveData(int)} bytes of blanks where the proxy stands and calls
 * {@link #ended(COSWriter)} when the whole file is written. By default ended creates the real
 * object from the written data ({@link #createCOSObject(IRandomAccess)}) and writes it into the
 * reserved space, padding with blanks; an object longer than the space is an error.
 */
abstract public class COSObjectProxy extends COSObject {

	private COSObject object;

	private int reserved;

	private long position = -1;

	private int length;

	protected COSObjectProxy() {
		super();
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return dereference().accept(visitor);
	}

	@Override
	public COSObject copyShallow() {
		return this;
	}

	/**
	 * Create the real object from the written file.
	 */
	abstract protected COSObject createCOSObject(IRandomAccess buffer) throws IOException;

	@Override
	public COSObject dereference() {
		return object == null ? COSNull.NULL : object;
	}

	/**
	 * The file is written: create the object and put it into the reserved space.
	 */
	public void ended(COSWriter writer) throws IOException {
		COSObject value = createCOSObject(writer.getRandomAccess());
		setObject(value);
		writer.writeAt(value, getPosition(), getLength());
	}

	/**
	 * The reserved length (valid once written).
	 */
	public int getLength() {
		return length;
	}

	public COSObject getObject() {
		return object;
	}

	/**
	 * The file offset of the reserved space (valid once written), -1 before.
	 */
	public long getPosition() {
		return position;
	}

	public int getReserved() {
		return reserved;
	}

	/**
	 * Reserve size bytes in the file for the object.
	 */
	public void reserveData(int size) {
		this.reserved = size;
	}

	public void setObject(COSObject object) {
		this.object = object;
	}

	/**
	 * Called by the writer when the reserved space is written.
	 */
	public void written(long newPosition, int newLength) {
		this.position = newPosition;
		this.length = newLength;
	}
}
