/*
 * MockMvc tests of the ServiceFilter bean around the foundation services. setUp builds MockMvc
 * with the filter and writes client settings into the shared appProperties bean; the clientId
 * header picks the client whose hook runs. The tests cover echo answers, a hook running before and
 * after the service, a hook class that cannot be loaded, character encoding and bodies that pass
 * unchanged. Each hook test also checks that ThreadContext is empty once the request ends.
 */
package com.bratevo.framework.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.bratevo.framework.util.FoundationUtils;
import com.bratevo.framework.util.ThreadContext;

import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.ServletException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultMatcher;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class ServiceFilterTest {

	/**
	 * Expected answer of the echo service; compared with json(), so key order does not matter.
	 */
	static final String ECHO = "{\"status\":\"Success\",\"names\":[\"Jane\",\"Smith\"]}";

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@Before
	public void setUp() {
		// MockMvc applies only the filters added here, so the filter bean is added explicitly.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(context.getBean("ServiceFilter", Filter.class)).build();
		Properties props = (Properties) context.getBean("appProperties");
		// Client C's list includes foundation and names RecordingHook; D's list has only billing,
		// so no hook is expected for it; E names a class that is not on the classpath. These
		// entries are written into the shared bean again before every test.
		props.setProperty("bratevo.service.interceptor.foundation.C", "billing,foundation");
		props.setProperty("bratevo.service.interceptor.impl.foundation.C", RecordingHook.class.getName());
		props.setProperty("bratevo.service.interceptor.foundation.D", "billing");
		props.setProperty("bratevo.service.interceptor.impl.foundation.D", RecordingHook.class.getName());
		props.setProperty("bratevo.service.interceptor.foundation.E", "foundation");
		props.setProperty("bratevo.service.interceptor.impl.foundation.E", "com.example.MissingHook");
	}

	static MockHttpServletRequestBuilder call(MockHttpServletRequestBuilder builder) {
		// The context and servlet paths must match the URI prefix, so that the rest of the path,
		// /foundation/..., is what gets mapped to a service.
		return builder.contextPath("/framework").servletPath("/services");
	}

	/** Compares the body with the expected JSON, whatever the order of the keys. */
	static ResultMatcher json(String expected) {
		// Parses both sides into trees, so key order and whitespace do not change the result.
		return result -> assertEquals(FoundationUtils.getObjectMapper().readTree(expected),
				FoundationUtils.getObjectMapper().readTree(result.getResponse().getContentAsString()));
	}

	@Test
	public void echoServicesAnswerThroughTheFilter() throws Exception {
		mvc.perform(call(post("/framework/services/foundation/echo/hi"))).andExpect(status().isOk()).andExpect(json(ECHO));
		mvc.perform(call(get("/framework/services/foundation/echo2/hi"))).andExpect(status().isOk())
				.andExpect(json("[\"Jane\",\"Smith\"]"));
	}

	@Test
	public void hookOfTheClientRunsAroundTheServiceAndThreadContextIsClearedAfter() throws Exception {
		// The hook sets "hooked" before the service, the service echoes it, and the post hook
		// appends text with the clientId read from ThreadContext. No Content-Length header is
		// expected on the rewritten body.
		mvc.perform(call(get("/framework/services/foundation/param/hooked")).header("clientId", "C")).andExpect(status().isOk())
				.andExpect(content().string("set by hook, after service, for C")).andExpect(header().doesNotExist("Content-Length"));
		// MockMvc runs the request on the test thread, so a null here shows the filter cleared the
		// thread's values.
		assertNull(ThreadContext.get("clientId"));
	}

	@Test
	public void hookThatFailsGivesAnErrorAndThreadContextIsClearedAfter() throws Exception {
		try {
			// Client E's hook class cannot be loaded; the failure is expected to surface from
			// perform as a ServletException, not as an error response.
			mvc.perform(call(post("/framework/services/foundation/echo/hi")).header("clientId", "E"));
			fail("expected the failure to reach the container");
		} catch (ServletException expected) {
		}
		assertNull(ThreadContext.get("clientId"));
	}

	@Test
	public void bodyWrittenThroughTheStreamKeepsItsCharacters() throws Exception {
		// Mixes Latin-1 letters with characters outside Latin-1, so the exact round trip shows the
		// body is written as UTF-8.
		mvc.perform(call(get("/framework/services/foundation/param/p")).param("p", "Grüße, 東京 €"))
				.andExpect(content().string("Grüße, 東京 €"));
	}

	@Test
	public void bodyPassesUnchangedWhenNoHookApplies() throws Exception {
		mvc.perform(call(post("/framework/services/foundation/echo/hi"))).andExpect(json(ECHO));
		// a client with no property, and one whose property does not list the service
		for (String client : new String[] { "X", "D" }) {
			mvc.perform(call(post("/framework/services/foundation/echo/hi")).header("clientId", client)).andExpect(json(ECHO));
		}
	}
}
