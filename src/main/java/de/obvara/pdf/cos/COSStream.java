package de.obvara.pdf.cos;

import java.util.Map;

/**
 * A PDF stream: a dictionary and its data. The data is kept encoded as it is in the file;
 * {@link #getDecodedBytes()} applies the filters (through PDFBox's filter implementations).
 */
public class COSStream extends COSCompositeObject {

	static public final COSName DK_Filter = COSName.constant("Filter");

	static public final COSName DK_DecodeParms = COSName.constant("DecodeParms");

	static public final COSName DK_DP = COSName.constant("DP");

	static public final COSName DK_Length = COSName.constant("Length");

	static public final COSName DK_F = COSName.constant("F");

	static public COSStream create(COSDictionary dict) {
		COSStream result = new COSStream();
		if (dict != null) {
			result.setDict(dict);
		}
		return result;
	}

	private COSDictionary dict;

	private byte[] encodedBytes = new byte[0];

	protected COSStream() {
		dict = COSDictionary.create();
		dict.addContainer(this);
	}

	@Override
	public Object accept(ICOSObjectVisitor visitor) throws COSVisitorException {
		return visitor.visitFromStream(this);
	}

	/**
	 * Add filter as the first filter to decode with (the last applied when encoding); the data
	 * is re-encoded.
	 */
	public void addFilter(COSName filter) {
		COSObject filters = dict.get(DK_Filter);
		COSArray newFilters = COSArray.create();
		newFilters.add(filter);
		COSObject params = dict.get(DK_DecodeParms);
		COSArray newParams = null;
		if (filters.asName() != null) {
			newFilters.add(filters.copyShallow());
			if (!params.isNull()) {
				newParams = COSArray.create();
				newParams.add(COSNull.NULL);
				newParams.add(params.copyShallow());
			}
		} else if (filters.asArray() != null) {
			for (COSObject f : filters.asArray()) {
				newFilters.add(f.copyShallow());
			}
			if (params.asArray() != null) {
				newParams = COSArray.create();
				newParams.add(COSNull.NULL);
				for (COSObject p : params.asArray()) {
					newParams.add(p.copyShallow());
				}
			}
		}
		willChange();
		encodedBytes = COSStreamFilters.encode(filter, encodedBytes);
		dict.put(DK_Filter, newFilters.size() == 1 ? filter : newFilters);
		if (newParams != null) {
			dict.put(DK_DecodeParms, newParams);
		} else if (filters.isNull()) {
			dict.remove(DK_DecodeParms);
		}
		dict.put(DK_Length, COSInteger.create(encodedBytes.length));
	}

	@Override
	public COSStream asStream() {
		return this;
	}

	@Override
	public COSObject copyDeep(Map<COSIndirectObject, COSIndirectObject> copied) {
		COSStream result = new COSStream();
		result.setDict((COSDictionary) dict.copyDeep(copied));
		result.encodedBytes = encodedBytes.clone();
		return result;
	}

	@Override
	public COSObject copyShallow() {
		COSStream result = new COSStream();
		result.setDict((COSDictionary) dict.copyShallow());
		result.encodedBytes = encodedBytes;
		return result;
	}

	/**
	 * The data with all filters applied.
	 */
	public byte[] getDecodedBytes() {
		if (getFilterSize() == 0) {
			return encodedBytes;
		}
		try {
			return COSStreamFilters.decode(encodedBytes, getFilters(), getDecodeParams());
		} catch (java.io.IOException e) {
			throw new COSRuntimeException("cannot decode stream", e);
		}
	}

	/**
	 * The decode parameters (a dictionary, an array of them, or null).
	 */
	public COSObject getDecodeParams() {
		COSObject params = dict.get(DK_DecodeParms);
		if (params.isNull()) {
			params = dict.get(DK_DP);
		}
		return params.isNull() ? null : params;
	}

	public COSDictionary getDict() {
		return dict;
	}

	public byte[] getEncodedBytes() {
		return encodedBytes;
	}

	public int getFilterSize() {
		COSObject filters = getFilters();
		if (filters == null) {
			return 0;
		}
		if (filters.asArray() != null) {
			return filters.asArray().size();
		}
		return 1;
	}

	/**
	 * The filter name or array of names, or null.
	 */
	public COSObject getFilters() {
		COSObject filters = dict.get(DK_Filter);
		return filters.isNull() ? null : filters;
	}

	@Override
	public COSIndirectObject getIndirectObject() {
		return super.getIndirectObject();
	}

	public boolean hasFilter(COSName name) {
		COSObject filters = getFilters();
		if (filters == null) {
			return false;
		}
		if (filters.asArray() != null) {
			return filters.asArray().indexOf(name) >= 0 || containsEqual(filters.asArray(), name);
		}
		return name.equals(filters);
	}

	static private boolean containsEqual(COSArray array, COSName name) {
		for (COSObject o : array) {
			if (name.equals(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * <code>true</code> if the data is in an external file (/F).
	 */
	public boolean isExternal() {
		return dict.containsKey(DK_F);
	}

	/**
	 * Decode the data and store it without filters.
	 */
	public void removeFilters() {
		byte[] decoded = getDecodedBytes();
		willChange();
		encodedBytes = decoded;
		dict.remove(DK_Filter);
		dict.remove(DK_DecodeParms);
		dict.remove(DK_DP);
		dict.put(DK_Length, COSInteger.create(encodedBytes.length));
	}

	/**
	 * Set the data; it is encoded with the stream's filters (a filter that cannot encode is
	 * dropped).
	 */
	public void setDecodedBytes(byte[] bytes) {
		COSObject filters = getFilters();
		willChange();
		if (filters == null) {
			encodedBytes = bytes;
		} else if (filters.asName() != null && COSStreamFilters.canEncode(filters.asName())
				&& getDecodeParams() == null) {
			encodedBytes = COSStreamFilters.encode(filters.asName(), bytes);
		} else {
			dict.remove(DK_Filter);
			dict.remove(DK_DecodeParms);
			dict.remove(DK_DP);
			encodedBytes = bytes;
		}
		dict.put(DK_Length, COSInteger.create(encodedBytes.length));
	}

	protected void setDict(COSDictionary newDict) {
		this.dict = newDict;
		newDict.addContainer(this);
	}

	/**
	 * Set the data as it is stored (already encoded with the stream's filters).
	 */
	public void setEncodedBytes(byte[] bytes) {
		willChange();
		encodedBytes = bytes;
		dict.put(DK_Length, COSInteger.create(bytes.length));
	}

	@Override
	public String toString() {
		return "stream " + dict;
	}
}
