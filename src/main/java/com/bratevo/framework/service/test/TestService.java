/*
 * Exposes sample REST endpoints that exercise the messaging layer and the JSON helpers.
 * sendMessage wraps the path text in a TestEntity, serialises it with the shared object mapper and
 * hands it to the injected sender. register installs a listener through the static receiver that
 * logs each incoming message and returns its text. The echo endpoints return fixed content. In the
 * first three endpoints any exception is logged at error level and rethrown as an ExceptionHandler
 * built from the internal-error entries in Constants.
 */
package com.bratevo.framework.service.test;

import com.bratevo.framework.exception.ExceptionHandler;
import com.bratevo.framework.exception.MessagingException;
import com.bratevo.framework.messaging.BeyontecMessageListener;
import com.bratevo.framework.messaging.BeyontecMessageReceiver;
import com.bratevo.framework.messaging.BeyontecMessageSender;
import com.bratevo.framework.messaging.entity.BeyontecMessage;
import com.bratevo.framework.messaging.entity.TestEntity;
import com.bratevo.framework.util.AppLogger;
import com.bratevo.framework.util.Constants;
import com.bratevo.framework.util.FoundationUtils;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * This is a sample implementation class for REST SERVICE. 
 */

@RestController
public class TestService {
	/**
	 * Passed as the first argument of every log call, so each line is prefixed with this class's
	 * fully qualified name.
	 */
	private static final String CLASS_NAME = TestService.class.getCanonicalName();

	/**
	 * Set by the container through field injection; sendMessage depends on it being present before
	 * the first request.
	 */
	@Inject
	private BeyontecMessageSender sender;

	/**
	 * Runs once, after injection has completed; it only writes a debug line.
	 */
	@PostConstruct
	public void init() {
		AppLogger.writeLog(CLASS_NAME, "TestService has been initialized", AppLogger.DEBUG);
	}

	/**
	 * The message text is taken from the last path segment, not from the request body.
	 */
	@RequestMapping(value = "/foundation/message/{message}", produces = "application/json; charset=UTF-8", method = RequestMethod.POST)
	public @ResponseBody ObjectNode sendMessage(@PathVariable(name = "message") String message,
			HttpServletRequest request) {

		AppLogger.writeLog(CLASS_NAME, "Entered method sendMessage", AppLogger.DEBUG);
		try {
			// The entity is serialised to a JSON string before wrapping, so the BeyontecMessage
			// carries text rather than the object.
			TestEntity ent = new TestEntity();
			ent.setMessage(message);
			BeyontecMessage bm = new BeyontecMessage("messenger", "ABCD",
					FoundationUtils.getObjectMapper().writeValueAsString(ent));
			// The literal "ABCD" here matches the second constructor argument above.
			sender.sendMessage("ABCD", bm);
		} catch (Exception ex) {
			// Any failure, such as a serialisation error or a null sender, is logged with its
			// throwable and replaced, so callers see only the internal-error entries.
			AppLogger.writeLog(CLASS_NAME, "Exception occured in sendMessage", AppLogger.ERROR, ex);
			throw new ExceptionHandler(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		return null;
	}

	@RequestMapping(value = "/foundation/register/{queue}", produces = "application/json; charset=UTF-8", method = RequestMethod.POST)
	public @ResponseBody ObjectNode register(@PathVariable(name = "queue") String queue,
			HttpServletRequest request) {

		AppLogger.writeLog(CLASS_NAME, "Entered method register", AppLogger.DEBUG);
		try {
			// Registers under "messenger", the same literal that sendMessage puts first in each
			// BeyontecMessage it builds; every call supplies a new listener object.
			BeyontecMessageReceiver.registerListener("messenger", new BeyontecMessageListener() {
				@Override
				public Object onMessage(String messageId, BeyontecMessage message) throws MessagingException {
					AppLogger.writeLog(CLASS_NAME, new StringBuilder("Received message---->").append(message).toString(),
							AppLogger.DEBUG);
					// The returned payload text goes back to the receiver that invoked the
					// listener.
					return message.getMessage();
				}
			});
		} catch (Exception ex) {
			AppLogger.writeLog(CLASS_NAME, "Exception occured in register", AppLogger.ERROR, ex);
			throw new ExceptionHandler(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return null;
	}

	@RequestMapping(value = "/foundation/echo/{message}", produces = "application/json;charset=UTF-8",
			method = RequestMethod.POST)
	@CrossOrigin(origins = "*")
	public @ResponseBody ObjectNode echoService(@PathVariable(name = "message") String message) {
		AppLogger.writeLog(CLASS_NAME, "Entered echo", AppLogger.DEBUG);
		Map<String, Object> returnMessage = new HashMap<>();
		List<String> names = Arrays.asList("Jane","Smith");
		try {
			returnMessage.put("status", "Success");
			returnMessage.put("names", names);
			AppLogger.writeLog(CLASS_NAME, "Exit method echo", AppLogger.DEBUG);
			// convertMapToJson turns the map into the ObjectNode response; any exception it throws
			// is handled below.
			return FoundationUtils.convertMapToJson(returnMessage);
		} catch (Exception ex) {
			AppLogger.writeLog(CLASS_NAME, "Exception occured", AppLogger.ERROR, ex);
			throw new ExceptionHandler(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
	}
	
	/**
	 * No produces value is set, so the response format is negotiated from the request.
	 */
	@RequestMapping(value = "/foundation/echo2/{message}", method = RequestMethod.GET)
	@ResponseBody
	public List<String> echoString(@PathVariable(name = "message") String message) {
		return Arrays.asList("Jane","Smith");
	}
}
