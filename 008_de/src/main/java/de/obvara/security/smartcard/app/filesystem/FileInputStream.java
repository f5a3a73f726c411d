package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} reading from a card file.
 */
public class FileInputStream extends InputStream {

	/**
	 * Each card read asks for at most this many bytes.
	 */
	final static protected int BUFFER_LENGTH = 255;

	/**
	 * The full path to the file
	 */
	private final CardFileSelector path;

	/**
	 * The info mapped from this file
	 */
	private final CardFileInfo info;

	/**
	 * The length of the file
	 */
	private final int length;

	private byte[] buffer;

	/**
	 * Index of the current char position in the buffer.
	 * <P>
	 * This value points to the next char to be read.
	 */
	private int index;

	/**
	 * Offset in the file for the start of the buffer. An index relative to the
	 * file is calculated by adding {@link #index} to this offset.
	 */
	private int fileOffset;

	/**
	 * File offset of the marked char.
	 * <P>
	 * Set by calling mark() method.
	 */
	private int mark;

	/**
	 * The file system used to open the stream
	 */
	private final IFileSystemApplication fileSystem;

	/**
	 * Open a readable {@link InputStream} to the file pointed to by
	 * <code>path</code> in <code>fileSystem</code>
	 * 
	 * @param fileSystem
	 * @param path
	 * @throws CardApplicationException
	 */
	public FileInputStream(IFileSystemApplication fileSystem,
			CardFileSelector path) throws CardApplicationException {
		super();
		this.fileSystem = fileSystem;
		this.path = path;
		// The file is selected once here; later reads address it by the same path.
		this.info = this.fileSystem.selectEf(path, true);
		if (info != null)
			this.length = info.getLength();
		else
			// if the length of the stream could not be determined use
			// <code>-1</code> to signal this
			this.length = -1;

		// Reading starts at file offset 0 with an empty buffer, so the first read() fetches from
		// the card.
		this.fileOffset = 0;
		this.index = 0;
		this.buffer = new byte[BUFFER_LENGTH];
		this.bufferLength = 0;
	}

	/**
	 * The (internal) length of the current buffer, -1 at the end of the file
	 */
	private int bufferLength;

	/**
	 * Ensure at least one byte is available for reading in the buffer. If
	 * required, the implementation will update the buffer.
	 */
	protected void fillBuffer() throws IOException {
		// Folds consumed bytes into fileOffset so the next card read starts after them, e.g.
		// fileOffset 0 and index 255 give a read at 255.
		fileOffset += index;
		index = 0;

		// With a known length, end of file is detected without contacting the card.
		if ((length != -1) && (fileOffset >= length)) {
			bufferLength = -1;
			return;
		}

		try {
			bufferLength = fileSystem.readBinary(path, fileOffset, buffer, 0,
					BUFFER_LENGTH);
		} catch (CardStatusCodeException e) {
			// Status 6B 00 from the card ends the stream. This is the only end signal when the
			// length is unknown (-1).
			if (e.getSw1() == 0x6b && e.getSw2() == 0) {
				// we found the end of a card file
				bufferLength = -1;
				return;
			}
			// Any other card error surfaces as an IOException, keeping the card exception as its
			// cause.
			throw new IOException(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw new IOException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * FOR INTERNAL USE: the raw smart card information
	 * 
	 * @return The card info used to create this instance
	 */
	protected CardFileInfo getInfo() {
		return info;
	}

	@Override
	public synchronized void mark(int readlimit) {
		// Stores an absolute file offset; readlimit is not used because reset can always read from
		// the card again.
		mark = fileOffset + index;
	}

	/**
	 * Read the next byte directly from the card.
	 */
	@Override
	public int read() throws IOException {
		// Once the end is reached, later calls return -1 without further card access.
		if (bufferLength == -1) {
			return -1;
		}

		if (index >= bufferLength) {
			fillBuffer();

			if (bufferLength == -1) {
				// we are at the end of the file
				return -1;
			}
		}
		// Masking maps the signed byte to 0..255, so -1 stays reserved for end of file.
		return buffer[index++] & 0xff;
	}

	@Override
	public synchronized void reset() throws IOException {
		// If the mark lies in the current buffer window, only index moves, e.g. fileOffset 255 and
		// mark 300 give index 45.
		if ((fileOffset <= mark) && (mark < fileOffset + buffer.length)) {
			index = mark - fileOffset;
		} else {
			// Otherwise the buffer is reloaded from the mark. index is 0, so fillBuffer starts
			// exactly there.
			fileOffset = mark;
			index = 0;
			fillBuffer();
		}
	}

}
