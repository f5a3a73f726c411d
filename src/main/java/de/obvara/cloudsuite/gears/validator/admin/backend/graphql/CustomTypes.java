/*
 * Defines two graphql-java scalars whose Coercing objects turn schema input into Java values and
 * turn results back into text. Literals written in the query text and values passed as variables
 * take separate paths. Both paths end in the shared helpers decode and toBigInteger, whose literal
 * flag picks which graphql exception a parse failure becomes. On output, Base64 accepts only byte
 * arrays, and BigInteger accepts only BigInteger, Long or Integer.
 */
package de.obvara.cloudsuite.gears.validator.admin.backend.graphql;

import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;
import graphql.schema.GraphQLScalarType;

import java.math.BigInteger;
import java.util.Base64;

/**
 * The custom scalars of the admin schema: "Base64" (binary content as base64 text) and
 * "BigInteger" (integers of any size, as decimal text or integer literal).
 */
public final class CustomTypes {

	public static final GraphQLScalarType BASE64 = GraphQLScalarType.newScalar().name("Base64")
			.description("binary data, base64 encoded").coercing(new Coercing<byte[], String>() {

				@Override
				public byte[] parseLiteral(Object input) {
					if (input instanceof StringValue) {
						// The flag true makes a bad string fail as a literal error, tied to the
						// query text rather than to the variables.
						return decode(((StringValue) input).getValue(), true);
					}
					throw new CoercingParseLiteralException("base64 string expected");
				}

				@Override
				public byte[] parseValue(Object input) {
					if (input instanceof String) {
						return decode((String) input, false);
					}
					throw new CoercingParseValueException("base64 string expected");
				}

				@Override
				public String serialize(Object dataFetcherResult) {
					if (dataFetcherResult instanceof byte[]) {
						// The standard encoder pads its output, so for example the bytes 1, 2, 3
						// give "AQID".
						return Base64.getEncoder().encodeToString((byte[]) dataFetcherResult);
					}
					throw new CoercingSerializeException("byte[] expected");
				}
			}).build();

	public static final GraphQLScalarType BIG_INTEGER = GraphQLScalarType.newScalar().name("BigInteger")
			.description("an integer of any size").coercing(new Coercing<BigInteger, String>() {

				@Override
				public BigInteger parseLiteral(Object input) {
					if (input instanceof IntValue) {
						// An IntValue already holds a BigInteger, so an integer literal of any
						// length passes unchanged.
						return ((IntValue) input).getValue();
					}
					if (input instanceof StringValue) {
						return toBigInteger(((StringValue) input).getValue(), true);
					}
					throw new CoercingParseLiteralException("integer expected");
				}

				@Override
				public BigInteger parseValue(Object input) {
					if (input instanceof Number || input instanceof String) {
						// A Number goes through its decimal text: Long 42 gives "42" and then 42,
						// while Double 2.0 gives "2.0", which BigInteger rejects as an invalid
						// integer.
						return toBigInteger(String.valueOf(input), false);
					}
					throw new CoercingParseValueException("integer expected");
				}

				@Override
				public String serialize(Object dataFetcherResult) {
					if (dataFetcherResult instanceof BigInteger || dataFetcherResult instanceof Long
							|| dataFetcherResult instanceof Integer) {
						return dataFetcherResult.toString();
					}
					throw new CoercingSerializeException("integer expected");
				}
			}).build();

	static byte[] decode(String text, boolean literal) {
		try {
			// The basic decoder throws IllegalArgumentException for any character outside the
			// base64 alphabet, line breaks included; that exception is turned into a graphql error
			// here.
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			if (literal) {
				throw new CoercingParseLiteralException("invalid base64", e);
			}
			throw new CoercingParseValueException("invalid base64", e);
		}
	}

	static BigInteger toBigInteger(String text, boolean literal) {
		try {
			// Trimming lets " 12 " parse as 12, and a leading sign is accepted, so "-7" gives -7.
			return new BigInteger(text.trim());
		} catch (NumberFormatException e) {
			if (literal) {
				throw new CoercingParseLiteralException("invalid integer '" + text + "'", e);
			}
			throw new CoercingParseValueException("invalid integer '" + text + "'", e);
		}
	}

	/**
	 * The class holds only constants and helpers and is never instantiated.
	 */
	private CustomTypes() {
	}

}
