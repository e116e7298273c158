package com.bratevo.framework.interceptors;

import java.io.CharArrayWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
* The Class CharOutputStream.
 *
 */
class CharOutputStream extends ServletOutputStream {

	/** The outstream. */
	CharArrayWriter outstream;

	/**
	 * Instantiates a new char output stream.
	 *
	 * @param out the out
	 */
	public CharOutputStream(CharArrayWriter out) {
		outstream = out;
	}

	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) {
		// Each byte becomes one char without decoding. For example, UTF-8 "é" (0xC3 0xA9) is
		// stored as the two chars U+00C3 and U+00A9.
		outstream.write(b);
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
