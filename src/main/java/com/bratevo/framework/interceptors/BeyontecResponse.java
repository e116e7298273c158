package com.bratevo.framework.interceptors;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
* The Class BeyontecResponse is a wrapper around the HttpServletResponseWrapper used to capture 
* the response from the server
 *
 */
public class BeyontecResponse extends HttpServletResponseWrapper {
	
	/** The writer. */
	private CharArrayWriter writer;
	
	/** The modified response. */
	private String modifiedResponse;
	
    /**
     * Instantiates a new beyontec response.
     *
     * @param response the response
     */
    public BeyontecResponse(HttpServletResponse response) {
         // Headers and status still go to the underlying response; only the body is captured.
         super(response);
         // Body output is buffered in memory and reaches the client only when ServiceFilter copies
         // it.
         writer = new CharArrayWriter();
      }

      /* (non-Javadoc)
       * @see javax.servlet.ServletResponseWrapper#getWriter()
       */
      public PrintWriter getWriter() {
         // Each call returns a new writer over the same buffer. Writer and output stream can both
         // be used, and their output interleaves.
         return new PrintWriter(writer);
      }

      /* (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString() {
    	  // A non-empty modified response replaces the captured body; null and "" both leave the
    	  // captured body in place.
    	  if(modifiedResponse!=null&& !modifiedResponse.isEmpty()){
         return modifiedResponse;
    	  }
    	  else{
    	  return writer.toString();  
    	  }
      }

      /**
       * To char array.
       *
       * @return the char[]
       */
      public char[] toCharArray() {
         // Returns only the captured body, even when a modified response is set.
         return writer.toCharArray();
      }
      
      /* (non-Javadoc)
       * @see javax.servlet.ServletResponseWrapper#getOutputStream()
       */
      public ServletOutputStream getOutputStream(){
          // Each call returns a new stream over the same buffer, which decodes the bytes with the
          // character encoding that the response's writer uses.
          return new CharOutputStream(writer, getCharacterEncoding());
      }
      
      public void setModifiedResponse(String modifiedResponse) {
  		this.modifiedResponse = modifiedResponse;
  	}

      // A hook may still replace the captured body, so the service's content length is not passed
      // on to the underlying response.
      @Override
      public void setContentLength(int len) {
      }

      @Override
      public void setContentLengthLong(long len) {
      }

      @Override
      public void setHeader(String name, String value) {
          if (!"Content-Length".equalsIgnoreCase(name)) {
              super.setHeader(name, value);
          }
      }

      @Override
      public void addHeader(String name, String value) {
          if (!"Content-Length".equalsIgnoreCase(name)) {
              super.addHeader(name, value);
          }
      }

 
}
