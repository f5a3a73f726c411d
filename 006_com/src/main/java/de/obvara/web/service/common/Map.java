package de.obvara.web.service.common;

import de.obvara.tools.functor.IArgs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A map captures the arguments for an operation.
 * 
 * Every information about every argument is captured in a MapEntry. The name
 * may be null for unnamed arguments resp. for arguments that will be bound
 * positionally.
 * 
 * policies regarding undefined values
 * 
 * <li>An undefined entry can be returned as null or as the optional default
 * value.</li>
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Map implements IArgs {

	static final long serialVersionUID = 1L;

	/**
	 * Shared marker value stored by declare and undefine to flag an entry as having no value.
	 */
	static final protected Object UNDEFINED = new Object();

	/**
	 * With field access, JAXB serializes this list under the element name "entries".
	 */
	@XmlElement(name = "entries")
	private List<MapEntry> entries = new java.util.ArrayList<MapEntry>();

	public Map() {
		super();
	}

	/**
	 * Nested IArgs values are deep-copied; all other values are shared with the source. Named
	 * entries are re-added through put, so repeated names collapse into one entry; unnamed entries
	 * are appended.
	 */
	public Map(Map other) {
		super();
		if (other == null) {
			return;
		}
		for (int i = 0; i < other.entries.size(); i++) {
			MapEntry binding = other.entries.get(i);
			Object value = binding.getValue();
			if (value instanceof IArgs) {
				value = ((IArgs) value).copy();
			}
			if (binding.getName() == null) {
				add(value);
			} else {
				put(binding.getName(), value);
			}
		}
	}

	public IBinding add(Object value) {
		MapEntry b = new MapEntry(null, value);
		entries.add(b);
		return b;
	}
	
	public void addMapEntry(MapEntry entry){
		entries.add(entry);
	}

	public Iterator<IBinding> bindings() {
		return (Iterator) entries.iterator();
	}

	public void clear() {
		entries.clear();
	}

	public IArgs copy() {
		return new Map(this);
	}

	/**
	 * Returns the entry with this name if there is one. Otherwise it names the first unnamed
	 * entry, so positional arguments bind in declaration order. Failing both, it appends an
	 * undefined entry. The name must not be null.
	 */
	public IBinding declare(String name) {
		for (int i = 0; i < entries.size(); i++) {
			MapEntry b = (MapEntry) entries.get(i);
			if (name.equals(b.getName())) {
				return b;
			}
		}
		// next we try to find an unnamed binding
		for (int i = 0; i < entries.size(); i++) {
			MapEntry b = (MapEntry) entries.get(i);
			if (b.getName() == null) {
				b.setName(name);
				return b;
			}
		}
		MapEntry b = new MapEntry(name, UNDEFINED);
		entries.add(b);
		return b;
	}

	/**
	 * Returns null both when the index is out of range and when the entry is undefined. Use
	 * isDefined to tell these apart from a stored null.
	 */
	public Object get(int index) {
		if (index < 0 || index >= entries.size()) {
			return null;
		}
		MapEntry b = (MapEntry) entries.get(index);
		if (b.isDefined()) {
			return b.getValue();
		} else {
			return null;
		}
	}

	public Object get(int index, Object def) {
		if (index < 0 || index >= entries.size()) {
			return def;
		}
		MapEntry b = (MapEntry) entries.get(index);
		if (b.isDefined()) {
			return b.getValue();
		} else {
			return def;
		}
	}

	/**
	 * Skips undefined entries with this name and returns the first defined one. isDefined(String),
	 * by contrast, checks only the first entry with this name.
	 */
	public Object get(String name) {
		for (MapEntry b : entries) {
			if (name.equals(b.getName()) && b.isDefined()) {
				return b.getValue();
			}
		}
		return null;
	}

	public Object get(String name, Object def) {
		for (MapEntry b : entries) {
			if (name.equals(b.getName()) && b.isDefined()) {
				return b.getValue();
			}
		}
		return def;
	}

	public boolean isDefined(int index) {
		if (index < 0 || index >= entries.size()) {
			return false;
		}
		MapEntry b = (MapEntry) entries.get(index);
		return b.isDefined();
	}

	public boolean isDefined(String name) {
		for (MapEntry b : entries) {
			if (name.equals(b.getName())) {
				return b.isDefined();
			}
		}
		return false;
	}

	public boolean isIndexed() {
		return true;
	}

	public boolean isNamed() {
		return true;
	}

	public Iterator<IBinding> iterator() {
		return bindings();
	}

	public Set<String> names() {
		HashSet<String> names = new HashSet<String>();
		for (MapEntry b : entries) {
			if (b.getName() != null) {
				names.add(b.getName());
			}
		}
		return names;
	}

	/**
	 * Never grows the list. An index out of range stores nothing and returns null.
	 */
	public IBinding put(int index, Object object) {
		if (index < 0 || index >= entries.size()) {
			return null;
		}
		MapEntry b = (MapEntry) entries.get(index);
		b.setValue(object);
		return b;
	}

	/**
	 * Overwrites the first entry with this name, or appends a new one.
	 */
	public IBinding put(String name, Object object) {
		for (MapEntry b : entries) {
			if (name.equals(b.getName())) {
				b.setValue(object);
				return b;
			}
		}
		MapEntry b = new MapEntry(name, object);
		entries.add(b);
		return b;
	}

	public int size() {
		return entries.size();
	}

	public void undefine(int index) {
		if (index < 0 || index >= entries.size()) {
			return;
		}
		MapEntry b = (MapEntry) entries.get(index);
		b.setValue(UNDEFINED);
	}

	/**
	 * Undefines every entry with this name, whereas put changes only the first.
	 */
	public void undefine(String name) {
		for (MapEntry b : entries) {
			if (name.equals(b.getName())) {
				b.setValue(UNDEFINED);
			}
		}
	}
}
