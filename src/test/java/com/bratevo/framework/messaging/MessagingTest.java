/*
 * Runs one ordered scenario through the foundation message services, with MockMvc and the
 * ServiceFilter. A send before any listener is registered must come back as HTTP 500 with the
 * error JSON written by ServiceExceptionAdvice. The register service then adds a listener named
 * "messenger", which the test wraps to record its answers. Listeners are held in a static map for
 * the whole JVM, so the steps must run in this order.
 */
package com.bratevo.framework.messaging;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class MessagingTest {

	@Autowired
	private WebApplicationContext context;

	private static MockHttpServletRequestBuilder call(String path) {
		return post("/framework/services/foundation/" + path).contextPath("/framework").servletPath("/services");
	}

	@Test
	public void messagesReachTheRegisteredListenerAndFailBeforeRegistration() throws Exception {
		MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(context.getBean("ServiceFilter", Filter.class)).build();
		// A plain string comparison, so the key order of the error JSON matters too.
		mvc.perform(call("message/early")).andExpect(status().isInternalServerError())
				.andExpect(result -> assertEquals("{\"errorId\":\"BRT-004\",\"errorMessage\":\"An internal error occured\"}",
						result.getResponse().getContentAsString()));

		mvc.perform(call("register/queue")).andExpect(status().isOk());
		// getListener is package-private and reachable because the test sits in the same package.
		BeyontecMessageListener registered = BeyontecMessageReceiver.getListener("messenger");
		List<Object> received = new ArrayList<>();
		// Registering under the same name replaces the listener; the wrapper delegates to it and
		// records each answer.
		BeyontecMessageReceiver.registerListener("messenger", (id, message) -> {
			Object answer = registered.onMessage(id, message);
			received.add(answer);
			return answer;
		});
		mvc.perform(call("message/one")).andExpect(status().isOk());
		mvc.perform(call("message/two")).andExpect(status().isOk());
		// Each answer is the JSON text of the sent payload, in the order sent.
		assertEquals(Arrays.asList("{\"message\":\"one\"}", "{\"message\":\"two\"}"), received);
	}
}
