package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is a simple implementation of an {@link InputStream} facade that can be
 * used to read the content of an EF file.
 * <p>
 * Consider this to be just a proof of concept.
 * 
 */
public class FileInputStream extends InputStream {
	/**
	 * Each card read asks for at most this many bytes.
	 */
	protected static final int BUFFER_LENGTH = 255;

	private final CardFileSelector path;

	private final IFileSystemApplication fileSystem;

	/**
	 * Cached information about the current open EF.
	 */
	private final CardFileInfo info;

	private final int length;

	private byte[] buffer;

	private int bufferLength;

	private int index;

	/**
	 * fileOffset is the file position of buffer[0]. The stream position is fileOffset + index.
	 */
	private int fileOffset;

	private int mark;

	public FileInputStream(IFileSystemApplication fileSystem,
			CardFileSelector path) throws CardApplicationException {
		super();
		this.fileSystem = fileSystem;
		this.path = path;
		this.info = fileSystem.selectEf(path, true);
		// without file info the length is unknown and the SW codes
		// signal the end of the file when trying to read.
		if (info != null) {
			this.length = info.getLength();
		} else {
			this.length = -1;
		}
		this.fileOffset = 0;
		this.index = 0;
		this.buffer = new byte[BUFFER_LENGTH];
		this.bufferLength = 0;
	}

	protected void fillBuffer() throws IOException {
		// Moves past the consumed bytes, so after one full buffer the offset is 255 and the next
		// read starts where that buffer ended.
		fileOffset += index;
		index = 0;
		// With a known length, no read is sent once the offset reaches it. bufferLength -1 then
		// makes read() return -1 on every later call.
		if (length != -1 && fileOffset >= length) {
			// we have reached the end of the file -> EOF
			bufferLength = -1;
			return;
		}
		try {
			bufferLength = fileSystem.readBinary(path, fileOffset, buffer, 0,
					BUFFER_LENGTH);
		} catch (CardApplicationException e) {
			if (e.getSw1() == 0x6b && e.getSw2() == 0x00) {
				// we have reached the end of the file -> EOF
				bufferLength = -1;
				return;
			}
			// Any other card error becomes an IOException with the card exception as its cause.
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	protected CardFileInfo getInfo() {
		return info;
	}

	/**
	 * Very simple implementation: no support for readlimit.
	 */
	@Override
	public synchronized void mark(int readlimit) {
		// Stores an absolute file position, so the mark survives later refills.
		mark = fileOffset + index;
	}

	@Override
	public int read() throws IOException {
		if (bufferLength == -1) {
			return -1;
		}
		if (index >= bufferLength) {
			fillBuffer();
			if (bufferLength == -1) {
				return -1;
			}
		}
		// Masks to 0..255 as InputStream requires, so a 0xFF byte is not mistaken for the -1 end
		// marker.
		return buffer[index++] & 0xff;
	}

	/**
	 * Very simple implementation: reuses the buffer if the mark lies within it,
	 * otherwise reads again from the card.
	 */
	@Override
	public synchronized void reset() throws IOException {
		// about as simple as possible
		if (fileOffset <= mark && mark < fileOffset + buffer.length) {
			index = mark - fileOffset;
		} else {
			// index must be 0 first, because fillBuffer adds index to fileOffset. That way reading
			// resumes exactly at the mark.
			fileOffset = mark;
			index = 0;
			fillBuffer();
		}
	}
}
