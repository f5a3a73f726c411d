package de.obvara.pdf.st;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSIndirectObject;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.parser.COSDocumentParser;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.pdf.writer.COSWriter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.randomaccess.RandomAccessByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The storage of a {@link COSDocument}: the file bytes it was read from (or last written to),
 * the object table and trailer, encryption and the write mode.
 * <p>
 * {@link #save(ILocator, Map)} writes either a full new file or an incremental update that
 * appends the changed and new objects to the bytes read, so earlier revisions (and the
 * signatures over them) stay intact. Locator changes are announced as
 * {@link AttributeChangedEvent} with attribute {@link #ATTR_LOCATOR}.
 */
public class STDocument implements INotificationSupport {

	static public final String ATTR_LOCATOR = "locator";

	static public final String OPTION_PASSWORD = "password";

	static public final String OPTION_WRITEMODEHINT = "writeModeHint";

	static public STDocument createFromLocator(ILocator locator, Map<String, Object> options)
			throws IOException {
		STDocument result = new STDocument();
		result.locator = locator;
		result.data = readAll(locator);
		Object password = options == null ? null : options.get(OPTION_PASSWORD);
		if (password instanceof char[]) {
			result.password = new String((char[]) password);
		} else if (password instanceof byte[]) {
			result.password = new String((byte[]) password, StandardCharsets.ISO_8859_1);
		} else if (password != null) {
			result.password = String.valueOf(password);
		}
		return result;
	}

	/**
	 * A new document; it lives in memory (a transient locator) until saved elsewhere.
	 */
	static public STDocument createNew() {
		STDocument result = new STDocument();
		result.trailer = COSDictionary.create();
		result.locator = new TransientLocator("New PDF Document", "pdf");
		return result;
	}

	static protected byte[] readAll(ILocator locator) throws IOException {
		try (InputStream in = locator.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private COSDocument doc;

	private ILocator locator;

	/** the bytes read or last written, null for a new document */
	private byte[] data;

	private long startXRef = -1;

	private String password;

	private String version = "1.7";

	private TreeMap<Integer, COSIndirectObject> objects = new TreeMap<>();

	private COSDictionary trailer;

	private boolean dirty;

	private EnumWriteMode writeModeHint = EnumWriteMode.UNDEFINED;

	/** the file's encryption, null if it is not encrypted */
	private ISystemSecurityHandler readSecurityHandler;

	/** the encryption for the next write */
	private ISystemSecurityHandler writeSecurityHandler;

	private final COSDocumentParser parser = new COSDocumentParser();

	private final Object accessLock = new Object();

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/** open access to the stored file for patches after writing */
	private IRandomAccess randomAccess;

	protected STDocument() {
		super();
	}

	/**
	 * Give io the next free object number.
	 */
	public synchronized COSIndirectObject addObject(COSIndirectObject io) {
		if (!io.isRegistered()) {
			int number = objects.isEmpty() ? 1 : objects.lastKey() + 1;
			io.register(doc, number, 0);
			objects.put(number, io);
		}
		return io;
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	public void close() throws IOException {
		closeRandomAccess();
	}

	protected void closeRandomAccess() throws IOException {
		if (randomAccess != null) {
			IRandomAccess ra = randomAccess;
			randomAccess = null;
			ra.seek(0);
			byte[] bytes = new byte[(int) ra.getLength()];
			int read = 0;
			while (read < bytes.length) {
				int n = ra.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			data = bytes;
			ra.close();
		}
	}

	public COSDictionary cosGetTrailer() {
		return trailer;
	}

	public Object getAccessLock() {
		return accessLock;
	}

	/**
	 * The bytes of the stored file (read or last written), null for a new document.
	 */
	public synchronized byte[] getData() throws IOException {
		if (randomAccess != null) {
			closeRandomAccess();
		}
		return data;
	}

	public COSDocument getDoc() {
		return doc;
	}

	public ILocator getLocator() {
		return locator;
	}

	public COSIndirectObject getObject(int number) {
		return objects.get(number);
	}

	public synchronized Collection<COSIndirectObject> getObjects() {
		return new ArrayList<>(objects.values());
	}

	public COSDocumentParser getParser() {
		return parser;
	}

	/**
	 * Read and write access to the stored file (the locator of the last read or write). Writes
	 * go to the file, e.g. a signature value patched into its reserved space.
	 */
	public synchronized IRandomAccess getRandomAccess() throws IOException {
		if (randomAccess == null) {
			if (locator == null) {
				randomAccess = new RandomAccessByteArray(data, false);
			} else {
				randomAccess = locator.getRandomAccess();
			}
		}
		return randomAccess;
	}

	public long getStartXRef() {
		return startXRef;
	}

	/**
	 * The encryption of the file as read, null if it is not encrypted.
	 */
	public ISystemSecurityHandler getSystemSecurityHandler() {
		return readSecurityHandler;
	}

	public String getVersion() {
		return version;
	}

	public EnumWriteMode getWriteModeHint() {
		return writeModeHint;
	}

	/**
	 * The encryption the next write applies, null for none.
	 */
	public ISystemSecurityHandler getWriteSecurityHandler() {
		return writeSecurityHandler;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isEncrypted() {
		return readSecurityHandler != null;
	}

	/**
	 * <code>true</code> when the next write must be a full write.
	 */
	public boolean isFullWriteRequired() {
		return data == null || writeSecurityHandler != readSecurityHandler;
	}

	/**
	 * Parse the stored bytes.
	 */
	public void load() throws IOException, COSLoadException {
		synchronized (accessLock) {
			COSDocumentParser.Result result = parser.parse(doc, data, password);
			objects = result.objects;
			trailer = result.trailer;
			trailer.basicSetDoc(doc);
			version = result.version;
			startXRef = result.startXRef;
			readSecurityHandler = null;
			if (result.encrypted) {
				readSecurityHandler = new ReadSecurityHandler(result.encryptionRevision);
			}
			writeSecurityHandler = readSecurityHandler;
			for (COSIndirectObject io : objects.values()) {
				io.setDirty(false);
			}
			dirty = false;
		}
	}

	/**
	 * All objects are read when parsing, so there is nothing left to load.
	 */
	public void loadAll() {
		// objects are loaded eagerly
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Read the document again from its locator; all changes are dropped.
	 */
	public void reparseFromLocator() throws IOException, COSLoadException {
		synchronized (accessLock) {
			closeRandomAccess();
			if (locator != null) {
				data = readAll(locator);
			}
			if (data == null) {
				return;
			}
			load();
		}
		doc.fireChanged(COSDocument.SLOT_ALL, null, null);
	}

	/**
	 * Read the document from locator (dropping all changes); locator becomes the document's
	 * locator.
	 */
	public void restore(ILocator newLocator) throws IOException, COSLoadException {
		ILocator oldLocator;
		synchronized (accessLock) {
			if (randomAccess != null) {
				IRandomAccess ra = randomAccess;
				randomAccess = null;
				ra.close();
			}
			data = readAll(newLocator);
			oldLocator = locator;
			locator = newLocator;
			load();
		}
		doc.fireChanged(COSDocument.SLOT_ALL, null, null);
		if (oldLocator != newLocator) {
			doc.fireChanged(COSDocument.SLOT_LOCATOR, oldLocator, newLocator);
			dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_LOCATOR, oldLocator, newLocator));
		}
	}

	/**
	 * Write the document to target.
	 * 
	 * @param options
	 *            "writeModeHint" ({@link EnumWriteMode}) overrides the document's hint.
	 */
	public void save(ILocator target, Map<String, Object> options) throws IOException {
		if (target == null) {
			target = locator;
		}
		if (target == null) {
			throw new IOException("no locator to save to");
		}
		EnumWriteMode mode = writeModeHint;
		Object optionMode = options == null ? null : options.get(OPTION_WRITEMODEHINT);
		if (optionMode instanceof EnumWriteMode && !((EnumWriteMode) optionMode).isUndefined()) {
			mode = (EnumWriteMode) optionMode;
		}
		boolean reparse = false;
		synchronized (accessLock) {
			closeRandomAccess();
			boolean full = mode.isFull() || isFullWriteRequired();
			if (!full && readSecurityHandler != null) {
				throw new IOException("incremental update of an encrypted document is not supported");
			}
			if (full && writeSecurityHandler != null && writeSecurityHandler == readSecurityHandler) {
				throw new IOException("rewriting an encrypted document without new encryption is not supported");
			}
			RandomAccessByteArray buffer = new RandomAccessByteArray(null, false);
			COSWriter writer = new COSWriter(buffer, writeSecurityHandler);
			if (full) {
				writer.writeFull(this);
			} else {
				writer.writeIncremental(this, data, startXRef);
			}
			byte[] bytes = buffer.getBytes();
			if (full && writeSecurityHandler != null) {
				bytes = encrypt(bytes, writeSecurityHandler);
				reparse = true;
			}
			try (OutputStream out = target.getOutputStream()) {
				out.write(bytes);
			}
			data = bytes;
			if (full && writeSecurityHandler == null) {
				readSecurityHandler = null;
			}
			startXRef = writer.getStartXRef();
			for (COSIndirectObject io : objects.values()) {
				io.setDirty(false);
			}
			writeModeHint = EnumWriteMode.UNDEFINED;
		}
		ILocator oldLocator = locator;
		locator = target;
		if (reparse) {
			StandardSecurityHandler handler = (StandardSecurityHandler) writeSecurityHandler
					.getSecurityHandler();
			password = new String(handler.getOwnerPassword(), StandardCharsets.ISO_8859_1);
			try {
				load();
			} catch (COSLoadException e) {
				throw new IOException(e.getMessage(), e);
			}
			doc.fireChanged(COSDocument.SLOT_ALL, null, null);
		}
		setDirty(false);
		if (oldLocator != target) {
			doc.fireChanged(COSDocument.SLOT_LOCATOR, oldLocator, target);
			dispatcher.triggerEvent(new AttributeChangedEvent(this, ATTR_LOCATOR, oldLocator, target));
		}
	}

	/**
	 * Encrypt a plain file with the standard security handler (done by PDFBox).
	 */
	protected byte[] encrypt(byte[] plain, ISystemSecurityHandler handler) throws IOException {
		if (!(handler.getSecurityHandler() instanceof StandardSecurityHandler)) {
			throw new IOException("no standard security handler to encrypt with");
		}
		StandardSecurityHandler standard = (StandardSecurityHandler) handler.getSecurityHandler();
		try (org.apache.pdfbox.pdmodel.PDDocument pdDoc = org.apache.pdfbox.Loader.loadPDF(plain)) {
			org.apache.pdfbox.pdmodel.encryption.AccessPermission permission = new org.apache.pdfbox.pdmodel.encryption.AccessPermission(
					standard.getPermissionFlags());
			org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy policy = new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy(
					new String(standard.getOwnerPassword(), StandardCharsets.ISO_8859_1),
					new String(standard.getUserPassword(), StandardCharsets.ISO_8859_1), permission);
			policy.setEncryptionKeyLength(handler.getLength());
			policy.setPreferAES(handler.getVersion() >= 4);
			pdDoc.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			pdDoc.save(out);
			return out.toByteArray();
		}
	}

	public void setDirty(boolean newDirty) {
		if (dirty == newDirty) {
			return;
		}
		dirty = newDirty;
		if (doc != null) {
			doc.fireChanged(COSDocument.SLOT_DIRTY, !newDirty, newDirty);
		}
	}

	/**
	 * Connect the COS document.
	 */
	public void setDoc(COSDocument doc) {
		this.doc = doc;
		if (trailer != null) {
			trailer.basicSetDoc(doc);
		}
	}

	/**
	 * Set the encryption for the next write (null: write unencrypted). This forces a full
	 * write.
	 */
	public void setSystemSecurityHandler(ISystemSecurityHandler handler) throws COSSecurityException {
		this.writeSecurityHandler = handler;
		setDirty(true);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWriteModeHint(EnumWriteMode writeModeHint) {
		this.writeModeHint = writeModeHint == null ? EnumWriteMode.UNDEFINED : writeModeHint;
	}

	/**
	 * The encryption found in a file read.
	 */
	static class ReadSecurityHandler implements ISystemSecurityHandler {

		private final int revision;

		ReadSecurityHandler(int revision) {
			this.revision = revision;
		}

		public int getLength() {
			return revision <= 2 ? 40 : 128;
		}

		public de.obvara.pdf.crypt.ISecurityHandler getSecurityHandler() {
			return () -> revision;
		}

		public int getVersion() {
			return revision <= 2 ? 1 : (revision == 3 ? 2 : 4);
		}

		public void setSecurityHandler(de.obvara.pdf.crypt.ISecurityHandler securityHandler) {
			// fixed by the file
		}
	}
}
