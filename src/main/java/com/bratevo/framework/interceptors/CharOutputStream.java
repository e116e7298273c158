package com.bratevo.framework.interceptors;

import java.io.CharArrayWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
* The Class CharOutputStream.
 *
 */
class CharOutputStream extends ServletOutputStream {

	/** The writer that holds the decoded body. */
	CharArrayWriter writer;

	/** Decodes the bytes with the response's character encoding, which the real response's writer also encodes with. */
	private final CharsetDecoder decoder;

	/** The bytes of a character that is not complete yet, and the chars decoded from a write. */
	private final ByteBuffer pending = ByteBuffer.allocate(16);
	private final CharBuffer chars = CharBuffer.allocate(32);

	/**
	 * Instantiates a new char output stream.
	 *
	 * @param out the out
	 * @param encoding the response's character encoding
	 */
	public CharOutputStream(CharArrayWriter out, String encoding) {
		writer = out;
		decoder = Charset.forName(encoding).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) {
		// A character is stored once its last byte is written. For example, UTF-8 "é" (0xC3 0xA9)
		// is stored as the one char U+00E9.
		pending.put((byte) b).flip();
		decoder.decode(pending, chars, false);
		pending.compact();
		writer.write(chars.array(), 0, chars.position());
		chars.clear();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletOutputStream#isReady()
	 */
	@Override
	public boolean isReady() {
		// always ready, writes go to memory
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletOutputStream#setWriteListener(javax.servlet.WriteListener)
	 */
	@Override
	public void setWriteListener(WriteListener listener) {
		// unimplemented for now
		throw new RuntimeException("Not implemented");
	}

	

}
