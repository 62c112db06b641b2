/*
 * Streams a delimited list into an Appendable: the constructor writes the opening text, next()
 * must be called before each element, and close() writes the closing text; once closed, next() and
 * close() both throw IllegalStateException.
 */
package com.wellaza.pdfps.joiner;

import java.io.IOException;

public class ListWriter {

	private enum ListState {
		First, Next, Closed
	}
	
	private Appendable writer;
	private String separator;
	private String closing;
	private ListState state = ListState.First;
	
	public ListWriter(final Appendable writer, final String opening, final String separator, final String closing) throws IOException {
		this.separator = separator;
		open(writer, opening, closing);
	}

	public ListWriter(final Appendable writer, final String opening, final String closing) throws IOException {
		this.separator = ",";
		open(writer, opening, closing);
	}
	
	private void open(final Appendable writer, final String opening, final String closing) throws IOException {
		this.writer = writer;
		this.closing = closing;
		writer.append(opening);
	}
	
	/**
	 * Writes the separator only from the second call on, so with "[", "," and "]", elements a and
	 * b give "[a,b]".
	 */
	public void next() throws IOException {
		switch(state) {
			case First:
				state = ListState.Next;
				break;
				
			case Next:
				writer.append(separator);
				break;
				
			default:
				throw new IllegalStateException("List already closed");
		}
	}
	
	public void close() throws IOException {
		if (state == ListState.Closed) {
			throw new IllegalStateException("List already closed");
		}
		writer.append(closing);
		state = ListState.Closed;
	}
	
}
