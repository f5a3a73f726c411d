/*
 * Checks ByteArrayTools conversions and searches, the iterator wrappers, selection through
 * ArrayTools and ListTools, and MapTools.copyDeep. The integer readers take a slice given by
 * offset and length, in big or little endian order. The signed readers extend the sign from the
 * slice's most significant byte.
 */
package de.obvara.tools.collection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.functor.IBaseFunctor;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class CollectionToolsTest {

	@Test
	void byteOrderAndSign() {
		byte[] bytes = { (byte) 0xff, (byte) 0xfe, 0x01, 0x00 };
		// ff fe read big endian is 0xfffe, which is -2 as signed 16 bits and 65534 unsigned.
		assertEquals(-2, ByteArrayTools.toBigEndianInt(bytes, 0, 2));
		assertEquals(0xfffe, ByteArrayTools.toBigEndianIntUnsigned(bytes, 0, 2));
		// 01 00 is 256 big endian and 1 little endian.
		assertEquals(256, ByteArrayTools.toBigEndianInt(bytes, 2, 2));
		assertEquals(1, ByteArrayTools.toLittleEndianIntUnsigned(bytes, 2, 2));
		assertEquals(0xfeff, ByteArrayTools.toLittleEndianIntUnsigned(bytes, 0, 2));
		// fe ff little endian is 0xfeff, which is -257 as signed 16 bits.
		assertEquals(-257, ByteArrayTools.toLittleEndianInt(bytes, 0, 2));
		assertArrayEquals(new byte[] { 0, 0, 1, 2 }, ByteArrayTools.toBigEndianArray(0x0102, 4));
		assertArrayEquals(new byte[] { 2, 1 }, ByteArrayTools.toLittleEndianArray(0x0102, 2));
		// 128 becomes the single byte 0x80, without the leading zero byte that
		// BigInteger.toByteArray adds for the sign.
		assertArrayEquals(new byte[] { (byte) 0x80 }, ByteArrayTools.toByteArray(BigInteger.valueOf(128)));
	}

	@Test
	void searchAndSlices() {
		byte[] data = { 1, (byte) 0x8a, 1, 3, (byte) 0x8a, 1 };
		byte[] pattern = { (byte) 0x8a, 1 };
		// The arguments are data, offset, length, pattern, offset, length, then the index to
		// search from. Starting at 2 skips the match at 1 and finds 4. Limiting the data length to
		// 5 cuts the second match, which needs index 5.
		assertEquals(1, ByteArrayTools.indexOf(data, 0, data.length, pattern, 0, 2, 0));
		assertEquals(4, ByteArrayTools.indexOf(data, 0, data.length, pattern, 0, 2, 2));
		assertEquals(-1, ByteArrayTools.indexOf(data, 0, 5, pattern, 0, 2, 2));
		assertTrue(ByteArrayTools.startsWith(data, new byte[] { 1, (byte) 0x8a }));
		assertFalse(ByteArrayTools.startsWith(new byte[] { 1 }, data));
		// copy takes offset 2 and length 2.
		assertArrayEquals(new byte[] { 1, 3 }, ByteArrayTools.copy(data, 2, 2));
		assertArrayEquals(new byte[] { 1, 2 }, ByteArrayTools.concat(new byte[] { 1 }, new byte[] { 2 }));
	}

	@Test
	void iterators() {
		List<Integer> source = Arrays.asList(1, null, 2, 3);
		// NullFilterIterator drops the null before conversion, so createTargetObject never
		// receives null.
		Iterator<String> converted = new ConversionIterator<Integer, String>(
				new NullFilterIterator<>(source.iterator())) {
			@Override
			protected String createTargetObject(Integer value) {
				return "#" + value;
			}
		};
		assertEquals(List.of("#1", "#2", "#3"), ListTools.toList(converted));

		Iterator<Integer> odd = new FilterIterator<Integer>(List.of(1, 2, 3).iterator()) {
			@Override
			protected boolean accept(Integer value) {
				return value % 2 == 1;
			}
		};
		assertEquals(List.of(1, 3), ListTools.collect(odd));
		// Once the filtered iterator is exhausted, next throws instead of returning null.
		assertThrows(NoSuchElementException.class, odd::next);

		List<Object> nested = new ArrayList<>();
		nested.add(List.of("a"));
		nested.add(List.of().iterator());
		nested.add(new ArrayIterator<>(new String[] { "b", "c" }));
		// Lists, iterators and ArrayIterators are flattened in order, and the empty iterator adds
		// nothing.
		assertEquals(List.of("a", "b", "c"), ListTools.toList(new NestedIterator<String>(nested)));
		assertEquals(List.of(3, 2, 1), ListTools.toList(new ReverseListIterator<>(List.of(1, 2, 3))));
		assertFalse(EmptyIterator.UNIQUE.hasNext());
	}

	@Test
	void selectCollectAndDeepCopy() {
		// The functor receives its arguments as an array, and the element under test is args[0].
		IBaseFunctor<Boolean> even = args -> ((Integer) args[0]) % 2 == 0;
		assertArrayEquals(new Integer[] { 2, 4 }, ArrayTools.select(new Integer[] { 1, 2, 3, 4 }, even, Integer.class));
		IBaseFunctor<String> text = args -> String.valueOf(args[0]);
		assertEquals(List.of("1", "2"), ListTools.collect(List.of(1, 2).iterator(), text));

		Map<String, Object> args = new LinkedHashMap<>();
		List<Object> inner = new ArrayList<>(List.of("x"));
		args.put("list", inner);
		// copyDeep also copies the nested list, so adding "y" to the original does not reach the
		// copy.
		Map<String, Object> copy = MapTools.copyDeep(args);
		assertEquals(args, copy);
		assertNotSame(inner, copy.get("list"));
		inner.add("y");
		assertEquals(List.of("x"), copy.get("list"));
	}

}
