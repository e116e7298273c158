/*
 * Wraps an HttpServletRequest so that parameters can be overridden in memory while every other
 * call goes to the wrapped request unchanged. setParameter puts a name and value in a per-wrapper
 * map, and getParameter looks there first, falling back to the wrapped request only for names not
 * stored. ServiceFilter builds one wrapper per request, hands it to a hook's preProcessHook and
 * then down the filter chain, so values a hook sets are what later getParameter calls return. No
 * other method reads the map: parameter names, values and map, attributes, headers, body and
 * session all come from the wrapped request.
 */
package com.bratevo.framework.interceptors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
* Wrapper request
 *
 */
public class BeyontecRequest implements HttpServletRequest {
	
	/** The wrapped request. */
	private HttpServletRequest wrappedRequest;
	
	/** The new params. */
	private Map<String,String> newParams;
	
	/**
	 * Instantiates a new beyontec request.
	 *
	 * @param wrappedRequest the wrapped request
	 */
	public BeyontecRequest(HttpServletRequest wrappedRequest){
		// Holds the reference itself, so every delegating method below reads or changes the same
		// live request the container passed in.
		this.wrappedRequest=wrappedRequest;
		// Starts empty for each wrapper, so until setParameter is called, getParameter behaves
		// exactly like the wrapped request.
		newParams=new HashMap<String,String>();
	}
	
	/**
	 * Sets the parameter.
	 *
	 * @param name the name
	 * @param value the value
	 */
	public void setParameter(String name,String value){
		// A second call with the same name replaces the first value; a null value is stored as
		// well and then hides the wrapped request's value.
		newParams.put(name, value);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getParameter(java.lang.String)
	 */
	@Override
	public String getParameter(String name) {
		// Uses containsKey rather than testing get for null, so an override of null still wins:
		// after setParameter("id", null), getParameter("id") returns null even when the query
		// string carries id=7.
		if(newParams.containsKey(name)){
			return newParams.get(name);
		}
		else{
			// Only names never passed to setParameter reach the wrapped request, which parses the
			// query string and form body as the container does.
			return wrappedRequest.getParameter(name);	
		}
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getAttribute(java.lang.String)
	 */
	@Override
	public Object getAttribute(String name) {
		// Attributes are not overridden; reads and writes go straight to the wrapped request, so
		// code holding either object sees the same attributes.
		return wrappedRequest.getAttribute(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getAttributeNames()
	 */
	@Override
	public Enumeration<String> getAttributeNames() {
		return wrappedRequest.getAttributeNames();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getCharacterEncoding()
	 */
	@Override
	public String getCharacterEncoding() {
		// Reports the wrapped request's encoding, the one used to decode parameters that fall
		// through to it.
		return wrappedRequest.getCharacterEncoding();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#setCharacterEncoding(java.lang.String)
	 */
	@Override
	public void setCharacterEncoding(String encoding)
			throws UnsupportedEncodingException {
		// Changes the encoding on the wrapped request; under the Servlet API it only affects
		// parameters and body read after this call, so it has to run before the first getParameter
		// fallback or body read.
		wrappedRequest.setCharacterEncoding(encoding);
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getContentLength()
	 */
	@Override
	public int getContentLength() {
		// Content length and type describe the body of the wrapped request and are not affected by
		// overrides.
		return wrappedRequest.getContentLength();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getContentType()
	 */
	@Override
	public String getContentType() {
		return wrappedRequest.getContentType();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getInputStream()
	 */
	@Override
	public ServletInputStream getInputStream() throws IOException {
		// Returns the wrapped request's own stream, so bytes read through the wrapper are consumed
		// from the underlying request too and cannot be read again by either.
		return wrappedRequest.getInputStream();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterNames()
	 */
	@Override
	public Enumeration<String> getParameterNames() {
		// Lists only the wrapped request's names; a name added only through setParameter is absent
		// here.
		return wrappedRequest.getParameterNames();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
	 */
	@Override
	public String[] getParameterValues(String name) {
		// Also reads the wrapped request alone, so for an overridden name this array can differ
		// from what getParameter returns.
		return wrappedRequest.getParameterValues(name);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getParameterMap()
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		// The map comes from the wrapped request and holds none of the entries stored by
		// setParameter.
		return wrappedRequest.getParameterMap();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getProtocol()
	 */
	@Override
	public String getProtocol() {
		// The protocol, scheme, server and client details here and below come from the wrapped
		// request unchanged.
		return wrappedRequest.getProtocol();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getScheme()
	 */
	@Override
	public String getScheme() {
		return wrappedRequest.getScheme();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getServerName()
	 */
	@Override
	public String getServerName() {
		return wrappedRequest.getServerName();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getServerPort()
	 */
	@Override
	public int getServerPort() {
		return wrappedRequest.getServerPort();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getReader()
	 */
	@Override
	public BufferedReader getReader() throws IOException {
		// Reads the same body as getInputStream on the wrapped request; under the Servlet API only
		// one of the two may be used for a request.
		return wrappedRequest.getReader();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getRemoteAddr()
	 */
	@Override
	public String getRemoteAddr() {
		return wrappedRequest.getRemoteAddr();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getRemoteHost()
	 */
	@Override
	public String getRemoteHost() {
		return wrappedRequest.getRemoteHost();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#setAttribute(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setAttribute(String name, Object value) {
		// Stores the attribute on the wrapped request, so a filter or servlet holding the
		// unwrapped request can read it back.
		wrappedRequest.setAttribute(name, value);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#removeAttribute(java.lang.String)
	 */
	@Override
	public void removeAttribute(String name) {
		// Removal also acts on the wrapped request, matching setAttribute.
		wrappedRequest.removeAttribute(name);

	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getLocale()
	 */
	@Override
	public Locale getLocale() {
		return wrappedRequest.getLocale();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getLocales()
	 */
	@Override
	public Enumeration<Locale> getLocales() {
		return wrappedRequest.getLocales();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#isSecure()
	 */
	@Override
	public boolean isSecure() {
		return wrappedRequest.isSecure();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getRequestDispatcher(java.lang.String)
	 */
	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		// The dispatcher comes from the wrapped request; which request object is later handed to
		// it is up to the caller.
		return wrappedRequest.getRequestDispatcher(path);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getRealPath(java.lang.String)
	 */
	@Override
	public String getRealPath(String path) {
		return wrappedRequest.getRealPath(path);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getRemotePort()
	 */
	@Override
	public int getRemotePort() {
		return wrappedRequest.getRemotePort();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalName()
	 */
	@Override
	public String getLocalName() {
		return wrappedRequest.getLocalName();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalAddr()
	 */
	@Override
	public String getLocalAddr() {
		return wrappedRequest.getLocalAddr();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getLocalPort()
	 */
	@Override
	public int getLocalPort() {
		return wrappedRequest.getLocalPort();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getServletContext()
	 */
	@Override
	public ServletContext getServletContext() {
		return wrappedRequest.getServletContext();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#startAsync()
	 */
	@Override
	public AsyncContext startAsync() throws IllegalStateException {
		// Starts async processing on the wrapped request, not on this wrapper, so the resulting
		// AsyncContext is tied to that request.
		return wrappedRequest.startAsync();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#startAsync(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	@Override
	public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) {
		// The request and response passed in are forwarded as given, so a caller can pass this
		// wrapper explicitly to keep its overrides in the async context.
		return wrappedRequest.startAsync(servletRequest, servletResponse);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#isAsyncStarted()
	 */
	@Override
	public boolean isAsyncStarted() {
		// Async state is read from the wrapped request, which is where startAsync put it.
		return wrappedRequest.isAsyncStarted();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#isAsyncSupported()
	 */
	@Override
	public boolean isAsyncSupported() {
		return wrappedRequest.isAsyncSupported();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getAsyncContext()
	 */
	@Override
	public AsyncContext getAsyncContext() {
		return wrappedRequest.getAsyncContext();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletRequest#getDispatcherType()
	 */
	@Override
	public DispatcherType getDispatcherType() {
		return wrappedRequest.getDispatcherType();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getAuthType()
	 */
	@Override
	public String getAuthType() {
		return wrappedRequest.getAuthType();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getCookies()
	 */
	@Override
	public Cookie[] getCookies() {
		// Cookies, headers and the method here and below are those of the wrapped request;
		// overrides affect parameters only.
		return wrappedRequest.getCookies();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getDateHeader(java.lang.String)
	 */
	@Override
	public long getDateHeader(String name) {
		return wrappedRequest.getDateHeader(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeader(java.lang.String)
	 */
	@Override
	public String getHeader(String name) {
		return wrappedRequest.getHeader(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeaders(java.lang.String)
	 */
	@Override
	public Enumeration<String> getHeaders(String name) {
		return wrappedRequest.getHeaders(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getHeaderNames()
	 */
	@Override
	public Enumeration<String> getHeaderNames() {
		return wrappedRequest.getHeaderNames();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getIntHeader(java.lang.String)
	 */
	@Override
	public int getIntHeader(String name) {
		// Delegated, so a header value that is not a number makes the wrapped request's
		// getIntHeader throw as the Servlet API defines.
		return wrappedRequest.getIntHeader(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getMethod()
	 */
	@Override
	public String getMethod() {
		return wrappedRequest.getMethod();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getPathInfo()
	 */
	@Override
	public String getPathInfo() {
		return wrappedRequest.getPathInfo();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getPathTranslated()
	 */
	@Override
	public String getPathTranslated() {
		return wrappedRequest.getPathTranslated();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getContextPath()
	 */
	@Override
	public String getContextPath() {
		return wrappedRequest.getContextPath();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getQueryString()
	 */
	@Override
	public String getQueryString() {
		// Returns the raw query string of the wrapped request, which still holds the original
		// values of any overridden parameters.
		return wrappedRequest.getQueryString();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRemoteUser()
	 */
	@Override
	public String getRemoteUser() {
		return wrappedRequest.getRemoteUser();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isUserInRole(java.lang.String)
	 */
	@Override
	public boolean isUserInRole(String role) {
		// Role and user checks use the authentication state of the wrapped request.
		return wrappedRequest.isUserInRole(role);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getUserPrincipal()
	 */
	@Override
	public Principal getUserPrincipal() {
		return wrappedRequest.getUserPrincipal();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestedSessionId()
	 */
	@Override
	public String getRequestedSessionId() {
		return wrappedRequest.getRequestedSessionId();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestURI()
	 */
	@Override
	public String getRequestURI() {
		return wrappedRequest.getRequestURI();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getRequestURL()
	 */
	@Override
	public StringBuffer getRequestURL() {
		return wrappedRequest.getRequestURL();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getServletPath()
	 */
	@Override
	public String getServletPath() {
		return wrappedRequest.getServletPath();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getSession(boolean)
	 */
	@Override
	public HttpSession getSession(boolean create) {
		// Sessions are created and looked up through the wrapped request, so this wrapper and the
		// unwrapped request share one session.
		return wrappedRequest.getSession(create);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getSession()
	 */
	@Override
	public HttpSession getSession() {
		return wrappedRequest.getSession();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdValid()
	 */
	@Override
	public boolean isRequestedSessionIdValid() {
		return wrappedRequest.isRequestedSessionIdValid();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromCookie()
	 */
	@Override
	public boolean isRequestedSessionIdFromCookie() {
		return wrappedRequest.isRequestedSessionIdFromCookie();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromURL()
	 */
	@Override
	public boolean isRequestedSessionIdFromURL() {
		return wrappedRequest.isRequestedSessionIdFromURL();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#isRequestedSessionIdFromUrl()
	 */
	@Override
	public boolean isRequestedSessionIdFromUrl() {
		return wrappedRequest.isRequestedSessionIdFromUrl();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#authenticate(javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException,
			ServletException {
		// Authentication runs on the wrapped request; the response passed in is forwarded
		// unchanged.
		return wrappedRequest.authenticate(response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#login(java.lang.String, java.lang.String)
	 */
	@Override
	public void login(String username, String password) throws ServletException {
		// login and logout change the wrapped request's identity, which getRemoteUser and
		// getUserPrincipal then report.
		wrappedRequest.login(username, password);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#logout()
	 */
	@Override
	public void logout() throws ServletException {
		wrappedRequest.logout();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getParts()
	 */
	@Override
	public Collection<Part> getParts() throws IOException,
			IllegalStateException, ServletException {
		// Multipart parts are parsed by the wrapped request and are not affected by setParameter.
		return wrappedRequest.getParts();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getPart(java.lang.String)
	 */
	@Override
	public Part getPart(String name) throws IOException, IllegalStateException,
			ServletException {
		return wrappedRequest.getPart(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#getContentLengthLong()
	 */
	@Override
	public long getContentLengthLong() {
		// The long form of getContentLength, likewise taken from the wrapped request.
		return wrappedRequest.getContentLengthLong();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#changeSessionId()
	 */
	@Override
	public String changeSessionId() {
		// The new id belongs to the wrapped request's session, the same one getSession here
		// returns.
		return wrappedRequest.changeSessionId();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletRequest#upgrade(java.lang.Class)
	 */
	@Override
	public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass)
			throws IOException, ServletException {
		// The protocol upgrade is carried out by the wrapped request, which returns the handler
		// instance it creates.
		return wrappedRequest.upgrade(handlerClass);
	}

}
