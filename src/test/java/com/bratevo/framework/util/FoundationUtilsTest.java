package com.bratevo.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bratevo.framework.batch.dao.BatchFrameworkDAO;
import com.bratevo.framework.config.BeyontecConfig;
import com.bratevo.framework.dao.DAOFactory;
import com.bratevo.framework.exception.CoreException;
import com.bratevo.framework.messaging.entity.TestEntity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class FoundationUtilsTest {

	/**
	 * Error ids the helpers are expected to throw for each kind of failure.
	 */
	private static final String INVALID_PROPERTY = "BRT-001", INVALID_INPUT = "BRT-002", INTERNAL = "BRT-004", DESTINATION = "BRT-007",
			EMAIL = "BRT-009";

	/**
	 * Started and stopped inside the email test, so the last send in that test finds no server.
	 */
	private static final GreenMail smtp = TestSmtp.create();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Autowired
	private ApplicationContext context;

	/**
	 * Fails if the call returns normally; passes only on a CoreException with this id. Any other
	 * exception propagates and fails the test.
	 */
	private static void assertFails(String errorId, Runnable call) {
		try {
			call.run();
			fail("expected CoreException " + errorId);
		} catch (CoreException ex) {
			assertEquals(errorId, ex.getErrorId());
		}
	}

	@Test
	public void localCacheKeepsEntriesAndHoldsTheStartupValue() {
		// The "propMap" cache holds "Test" → "Value" at startup. putInCache returns false for a
		// new key and true when it replaces one; removeFromCache returns true only when an entry
		// existed; an unknown cache name gives null.
		assertEquals("Value", LocalCacheUtils.getFromCache("propMap", "Test"));
		assertFalse(LocalCacheUtils.putInCache("orders", "k", "v1"));
		assertTrue(LocalCacheUtils.putInCache("orders", "k", "v2"));
		assertEquals("v2", LocalCacheUtils.getFromCache("orders", "k"));
		assertNull(LocalCacheUtils.getFromCache("other", "k"));
		assertTrue(LocalCacheUtils.removeFromCache("orders", "k"));
		assertFalse(LocalCacheUtils.removeFromCache("orders", "k"));
	}

	@Test
	public void moduleFlagsAreLoadedIntoSystemProperties() {
		// Cleared first, so the assertions can pass only if contextInitialized sets the flags
		// again; it is called with a null event.
		System.clearProperty("bratevo.scheduling.available");
		System.clearProperty("bratevo.messaging.available");
		new BeyontecConfig().contextInitialized(null);
		assertEquals("yes", System.getProperty("bratevo.scheduling.available"));
		assertEquals("yes", System.getProperty("bratevo.messaging.available"));
	}

	@Test
	public void propertiesAndErrorMessagesComeFromTheirFiles() {
		assertEquals("local", FoundationUtils.getProperty("bratevo.deploy.region"));
		// getErrorMessage answers a two-element array of id and text; a missing key in either
		// lookup fails with the same id and message.
		assertArrayEquals(new String[] { "BRT-009", "Error while sending the email" }, FoundationUtils.getErrorMessage("bratevo.error.email"));
		for (Runnable missing : new Runnable[] { () -> FoundationUtils.getProperty("no.such.key"), () -> FoundationUtils.getErrorMessage("no.such.key") }) {
			try {
				missing.run();
				fail("expected CoreException");
			} catch (CoreException ex) {
				assertEquals(INVALID_PROPERTY, ex.getErrorId());
				assertEquals("No such property found", ex.getErrorMessage());
			}
		}
	}

	@Test
	public void jsonHelpersConvertBetweenForms() {
		ObjectNode node = FoundationUtils.convertStringToJson("{\"a\":\"b\"}");
		assertEquals("b", node.get("a").asText());
		assertEquals("{\"a\":\"b\"}", FoundationUtils.convertJsonToString(node));
		assertEquals(node, FoundationUtils.convertMapToJson(Collections.singletonMap("a", "b")));
		TestEntity entity = new TestEntity();
		entity.setMessage("hi");
		// Converted through its getter, giving {"message":"hi"}.
		assertEquals("{\"message\":\"hi\"}", FoundationUtils.convertObjectToJson(entity).toString());
		assertEquals(Collections.singletonMap("message", "hi"), FoundationUtils.convertObjectToMap(entity));
		assertEquals(Collections.singletonMap("a", "b"), FoundationUtils.convertJSONStringToMap("{\"a\":\"b\"}"));
		assertEquals("[\"x\",\"y\"]", FoundationUtils.convertListToArrayNode(Arrays.asList("x", "y")).toString());
		assertEquals(2, FoundationUtils.convertStringToArrayNode("[1,2]").size());
	}

	@Test
	public void jsonHelpersRejectMissingAndMisshapenInput() {
		// Null, empty maps and empty strings fail with INVALID_INPUT; well-formed JSON of the
		// wrong shape (an array for an object, an object for an array, a nested value for a map)
		// fails with INTERNAL, and so do nulls for convertObjectToJson and convertListToArrayNode.
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertStringToJson(null));
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertJsonToString(null));
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertMapToJson(Collections.emptyMap()));
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertObjectToMap(null));
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertJSONStringToMap(""));
		assertFails(INVALID_INPUT, () -> FoundationUtils.convertStringToArrayNode(null));
		assertFails(INTERNAL, () -> FoundationUtils.convertStringToJson("[1]"));
		assertFails(INTERNAL, () -> FoundationUtils.convertStringToArrayNode("{}"));
		assertFails(INTERNAL, () -> FoundationUtils.convertJSONStringToMap("{\"a\":{\"b\":1}}"));
		assertFails(INTERNAL, () -> FoundationUtils.convertObjectToJson(null));
		assertFails(INTERNAL, () -> FoundationUtils.convertListToArrayNode(null));
	}

	@Test
	public void csvFilesAreReadAsRowsAndAsJson() throws Exception {
		File csv = folder.newFile("people.csv");
		Files.write(csv.toPath(), "id,name\n1,Ann\n2,Bob\n".getBytes(StandardCharsets.UTF_8));
		// Three rows because the header row is included; the JSON form uses the header as keys,
		// keeps values as strings and puts the rows under "entries". A missing file fails with
		// INTERNAL.
		assertEquals(3, FoundationUtils.readCSVFileAsList(csv.getPath()).size());
		assertEquals("{\"entries\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}",
				FoundationUtils.readCSVFileAsJson(csv.getPath()).toString());
		String missing = new File(folder.getRoot(), "missing.csv").getPath();
		assertFails(INTERNAL, () -> FoundationUtils.readCSVFileAsList(missing));
		assertFails(INTERNAL, () -> FoundationUtils.readCSVFileAsJson(missing));
	}

	@Test
	public void postRequestReturnsTheAnswerOrFailsOnAnotherStatus() throws Exception {
		// Port 0 picks a free port. The handler echoes the body with 200 on /echo and 404
		// elsewhere; the non-ASCII data checks the encoding both ways, and any other status is
		// expected to fail with DESTINATION.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/echo") ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ObjectNode data = FoundationUtils.convertStringToJson("{\"a\":\"Grüße, 東京\"}");
			assertEquals(data, FoundationUtils.sendPostRequest(base + "/echo", data));
			assertFails(DESTINATION, () -> FoundationUtils.sendPostRequest(base + "/missing", data));
		} finally {
			// In finally, so a failed assertion does not leave the server running.
			server.stop(0);
		}
	}

	@Test
	public void postRequestClosesItsConnection() throws Exception {
		// The server thread reads the request headers up to the blank line, answers 404 with a
		// two-byte body, keeps the connection open and reads until end of stream. End of stream or
		// a reset means the client closed it; the 5000 ms timeout means it was left open and
		// yields false.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// answers 404 without closing, then tells whether the client closed the connection
			CompletableFuture<Boolean> closed = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = listener.accept()) {
					socket.setSoTimeout(5000);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					while (!in.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.US_ASCII));
					while (in.read() != -1) {
					}
					return true;
				} catch (IOException ex) {
					// a reset closes it too; a timeout means it was left open
					return !(ex instanceof SocketTimeoutException);
				}
			});
			ObjectNode data = FoundationUtils.convertStringToJson("{\"a\":\"b\"}");
			// After the expected DESTINATION failure, get() blocks until the server thread has
			// decided.
			assertFails(DESTINATION, () -> FoundationUtils.sendPostRequest("http://127.0.0.1:" + listener.getLocalPort() + "/missing", data));
			assertTrue(closed.get());
		}
	}

	@Test
	public void streamIsSavedToANewFolder() throws Exception {
		// Folders a and b do not exist yet, so a true result and the file's content show that the
		// helper creates them.
		File target = new File(folder.getRoot(), "a/b/saved.txt");
		assertTrue(FoundationUtils.saveFileFromStream(new ByteArrayInputStream("content".getBytes(StandardCharsets.UTF_8)), target.getPath()));
		assertEquals("content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void emailIsDeliveredToTheConfiguredServerAndFailsWithoutOne() throws Exception {
		// waitForIncomingEmail waits up to 5000 ms for one message; subject, body and the
		// configured sender are then checked. After stop, the same send must fail with EMAIL.
		smtp.start();
		try {
			FoundationUtils.sendEmail(new String[] { "ann@localhost" }, "Greeting", "Hello Ann");
			assertTrue(smtp.waitForIncomingEmail(5000, 1));
			MimeMessage received = smtp.getReceivedMessages()[0];
			assertEquals("Greeting", received.getSubject());
			assertEquals("Hello Ann", GreenMailUtil.getBody(received));
			assertEquals("Bratevo Framework <framework@localhost>", received.getFrom()[0].toString());
		} finally {
			smtp.stop();
		}
		assertFails(EMAIL, () -> FoundationUtils.sendEmail(new String[] { "ann@localhost" }, "Greeting", "Hello Ann"));
	}

	@Test
	public void daoFactoryFindsTheFoundationBeans() {
		// For the name "Foundation" the factory returns the very beans named
		// jdbcTemplateFoundation and namedJdbcTemplateFoundation, and getBatchDAO returns the
		// context's BatchFrameworkDAO.
		assertSame(context.getBean("jdbcTemplateFoundation"), DAOFactory.getJdbcTemplate("Foundation"));
		assertSame(context.getBean("namedJdbcTemplateFoundation"), DAOFactory.getNamedTemplate("Foundation"));
		assertSame(context.getBean(BatchFrameworkDAO.class), DAOFactory.getBatchDAO());
	}
}
