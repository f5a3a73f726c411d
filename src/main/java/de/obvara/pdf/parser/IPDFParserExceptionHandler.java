package de.obvara.pdf.parser;

/**
 * Decides what a problem found while parsing means: throwing aborts the parse.
 */
public interface IPDFParserExceptionHandler {

	public void error(COSLoadError error) throws COSLoadException;

	public void warning(COSLoadWarning warning) throws COSLoadException;
}
