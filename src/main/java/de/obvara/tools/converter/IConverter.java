package de.obvara.tools.converter;

/**
 * Converts objects of a source type into a target type. Registered with
 * {@link ConverterRegistry}, which selects it by {@link #getSourceType()} and
 * {@link #getTargetType()}.
 * 
 * @param <S>
 *            The source type
 * @param <T>
 *            The target type
 */
public interface IConverter<S, T> {

	public T convert(S source) throws ConversionException;

	public Class<?> getSourceType();

	/**
	 * The target type; may be a marker such as {@link Canonical} that selects a particular
	 * representation.
	 */
	public Class<?> getTargetType();
}
