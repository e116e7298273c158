/*
 * Static helpers used across the application: property and error-message lookup, JSON conversion
 * through one shared Jackson mapper, CSV reading, a JSON HTTP POST, email sending and saving a
 * stream to a file. Spring builds the bean through the constructor, which stores the context in a
 * static field, and then calls init, which loads the two Properties beans and configures the
 * mapper. Every static helper that reads these fields relies on that order. Failures are logged
 * through AppLogger and rethrown as CoreException carrying a code and message pair taken from
 * Constants.
 */
package com.bratevo.framework.util;

import com.bratevo.framework.exception.CoreException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.opencsv.CSVReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.stereotype.Component;

@Component
@Qualifier("foundationUtils")
public class FoundationUtils
{

	private static final String CLASS_NAME = FoundationUtils.class.getCanonicalName();

	/**
	 * Loaded from the "appProperties" bean in init and null until then, so getProperty called
	 * before init fails with a NullPointerException.
	 */
	private static Properties coreProps;

	/**
	 * Loaded from the "errorProperties" bean in init; each value holds comma-separated parts that
	 * getErrorMessage splits.
	 */
	private static Properties errorProps;

	/**
	 * Set by the constructor and read by init, getObject and sendEmail.
	 */
	public static ApplicationContext appContext;

	/**
	 * Shared by every JSON helper; java.time support and text dates are only added in init, so
	 * output produced before init lacks them.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	@PostConstruct
	public void init() throws CoreException
	{
		System.out.println("Entered method init of FoundationUtils");
		// The bean must be a Properties instance, or the cast throws and startup stops.
		coreProps = (Properties) getAppContext().getBean("appProperties");
		errorProps = (Properties) getAppContext().getBean("errorProperties");

		final JavaTimeModule module = new JavaTimeModule();
		// Adds support for java.time types such as LocalDate and Instant, which the mapper would
		// otherwise not handle.
		mapper.registerModule(module);
		// Makes dates come out as ISO-8601 strings instead of numeric timestamps.
		mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		// Calling getProperty here makes startup fail if "bratevo.deploy.region" is not defined.
		AppLogger.writeLog(CLASS_NAME, new StringBuilder("Environment is--->").append(FoundationUtils.getProperty("bratevo.deploy.region")).toString(), AppLogger.DEBUG);
	}

	public FoundationUtils(final ApplicationContext appContext)
	{
		FoundationUtils.appContext = appContext;
	}

	public Properties getCoreProps()
	{
		return coreProps;
	}

	public Properties getErrorProps()
	{
		return errorProps;
	}

	private static ApplicationContext getAppContext()
	{
		return appContext;
	}

	/**
	 * Returns the raw bean; Spring's getBean throws when no bean has that name, which
	 * LocalCacheUtils uses to detect that Hazelcast is absent.
	 */
	public static Object getObject(final String beanName)
	{
		return getAppContext().getBean(beanName);
	}

	public static String getProperty(final String key) throws CoreException
	{
		// The sentinel default makes a missing key detectable; a property whose text equals the
		// sentinel is also reported as missing, and a non-String value throws ClassCastException
		// on the cast.
		final String value = (String) coreProps.getOrDefault(key, Constants.NO_SUCH_PROPERTY);

		if (value.equals(Constants.NO_SUCH_PROPERTY))
		{
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("No property with key--->").append(key).append(" found").toString(), AppLogger.ERROR);
			// A missing key raises an error instead of returning null, so callers never receive
			// null.
			throw new CoreException(Constants.NO_SUCH_KEY[0], Constants.NO_SUCH_KEY[1]);
		}
		return value;
	}

	public static String[] getErrorMessage(final String key) throws CoreException
	{
		final String value = (String) errorProps.getOrDefault(key, Constants.NO_SUCH_PROPERTY);

		if (value.equals(Constants.NO_SUCH_PROPERTY))
		{
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("No property with key--->").append(key).append(" found").toString(), AppLogger.ERROR);
			throw new CoreException(Constants.NO_SUCH_KEY[0], Constants.NO_SUCH_KEY[1]);
		}
		// For example a value "E42,Record not found" yields ["E42", "Record not found"]; each
		// further comma in the message adds another element.
		return value.split(",");
	}

	public static Date getCurrentDate()
	{
		// Built from the current epoch milliseconds, so the time of day is kept in the value
		// although toString prints only the date.
		return new Date(new java.util.Date().getTime());
	}

	public static String NoNull(final String text)
	{
		return text == null ? "" : text;
	}

	public static ObjectNode createObjectNode()
	{
		return mapper.createObjectNode();
	}

	public static ArrayNode createArrayNode()
	{
		return mapper.createArrayNode();
	}

	public static ObjectMapper getObjectMapper()
	{
		return mapper;
	}

	public static String convertJsonToString(final ObjectNode jsonObj) throws CoreException
	{
		String strJson = null;
		// Null input gets INVALID_INPUT_PARAMS, while serialization failures get
		// INTERNAL_ERROR_OCCURED, so callers can tell the two apart.
		if (jsonObj == null)
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}

		try
		{
			strJson = mapper.writeValueAsString(jsonObj);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the json object to String", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return strJson;
	}

	public static ObjectNode convertStringToJson(final String strJson) throws CoreException
	{
		ObjectNode jsonObj = null;
		if (strJson == null)
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}

		try
		{
			// The text must be a JSON object: an array such as "[1]" or a scalar makes the cast
			// throw ClassCastException, which the catch below turns into INTERNAL_ERROR_OCCURED,
			// as it does malformed text.
			jsonObj = (ObjectNode) mapper.readTree(strJson);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the String to JSON Obj", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return jsonObj;
	}

	public static ArrayNode convertStringToArrayNode(final String strArray) throws CoreException
	{
		ArrayNode jsonObj = null;
		if (strArray == null)
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}

		try
		{
			// Mirror of convertStringToJson: only a top-level JSON array passes the cast.
			jsonObj = (ArrayNode) mapper.readTree(strArray);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the String Array to Array Obj", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return jsonObj;
	}

	public static ObjectNode convertMapToJson(final Map<String, ? extends Object> map) throws CoreException
	{
		ObjectNode jsonObj = null;
		// An empty map is rejected like null, and with the same log text.
		if (map == null || map.isEmpty())
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}

		try
		{
			// Serializes to text and parses it back through convertStringToJson, so the mapper's
			// date settings apply and the result is checked to be an object.
			final String jsonStr = mapper.writeValueAsString(map);
			jsonObj = convertStringToJson(jsonStr);
		}
		catch (final CoreException ex)
		{
			// Rethrown unchanged so the code set by convertStringToJson, which has already logged,
			// is kept instead of being wrapped again.
			throw ex;
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the Map to JSON Obj", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return jsonObj;
	}

	@SuppressWarnings(
	{
			"unchecked", "rawtypes"
	})
	public static Map<String, Object> convertObjectToMap(final Object object) throws CoreException
	{
		if (object == null)
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}

		Map<String, Object> objectMap = null;

		try
		{
			// The target type is a String-to-String map, so every value comes back as a String
			// even though the declared value type is Object; the raw cast bridges the two generic
			// types.
			objectMap = (Map) getObjectMapper().convertValue(object, new TypeReference<HashMap<String, String>>()
			{
			});
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("Value of the object as Map----->").append(objectMap).toString(), AppLogger.DEBUG);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the Object to Map", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return objectMap;
	}

	public static ArrayNode convertListToArrayNode(final List<?> object) throws CoreException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArrayNode arrayNode = null;
		try
		{
			// Writes into an in-memory buffer; Jackson writes UTF-8 to streams, which matches the
			// decoding on the next line.
			mapper.writeValue(out, object);
			final String strArray = out.toString("UTF-8");
			arrayNode = convertStringToArrayNode(strArray);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while converting the List to Map", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		return arrayNode;
	}

	public static ObjectNode convertObjectToJson(final Object obj) throws CoreException
	{
		String jsonStr = null;
		try
		{
			jsonStr = mapper.writeValueAsString(obj);
		}
		catch (final JsonProcessingException ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while convertObjectToJson", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		// convertStringToJson rejects output that is not a JSON object, for example when obj is a
		// List or a String.
		return convertStringToJson(jsonStr);
	}

	@SuppressWarnings(
	{
			"unchecked", "rawtypes"
	})
	public static Map<String, Object> convertJSONStringToMap(final String jsonStr) throws CoreException
	{
		// Both null and "" are rejected before parsing.
		if (jsonStr == null || jsonStr.isEmpty())
		{
			AppLogger.writeLog(CLASS_NAME, "Input Object is null", AppLogger.ERROR);
			throw new CoreException(Constants.INVALID_INPUT_PARAMS[0], Constants.INVALID_INPUT_PARAMS[1]);
		}
		Map<String, Object> jsonMap = null;
		try
		{
			// Parse errors and values that cannot be read as strings surface as IOException
			// subclasses and are caught below.
			jsonMap = (Map) getObjectMapper().readValue(jsonStr, new TypeReference<HashMap<String, String>>()
			{
			});
		}
		catch (final IOException e)
		{
			AppLogger.writeLog(CLASS_NAME, "IOException in convertJSONStringToMap", AppLogger.ERROR, e);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		return jsonMap;
	}

	public static List<String[]> readCSVFileAsList(final String fileName) throws CoreException
	{
		List<String[]> entries = null;
		// FileReader decodes with the platform default charset; try-with-resources closes the
		// reader whichever way the block exits.
		try (final CSVReader reader = new CSVReader(new FileReader(fileName)))
		{
			// Loads every row into memory, including the header row.
			entries = reader.readAll();
		}
		catch (final FileNotFoundException e)
		{
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("File Not Found in readCSVFileAsList--->").append(fileName).toString(), AppLogger.ERROR, e);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		catch (final IOException e)
		{
			AppLogger.writeLog(CLASS_NAME, "IOException in readCSVFileAsList", AppLogger.ERROR, e);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		return entries;
	}

	public static ObjectNode readCSVFileAsJson(final String fileName) throws CoreException
	{
		final ObjectNode node = FoundationUtils.createObjectNode();
		final ArrayNode fileEntries = FoundationUtils.createArrayNode();
		try (final CSVReader reader = new CSVReader(new FileReader(fileName)))
		{
			final List<String[]> entries = reader.readAll();
			// An empty file leaves the node without an "entries" field, while a header-only file
			// yields an empty "entries" array.
			if (entries != null && entries.size() > 0)
			{
				// first row holds the column headers
				final String[] headers = entries.get(0);
				entries.subList(1, entries.size()).stream().forEach(s -> {
					final ObjectNode entry = FoundationUtils.createObjectNode();
					// The loop is bounded by the header count. With headers [id, name], the row
					// [7, a, x] becomes {"id":"7","name":"a"}, and the row [7] throws
					// ArrayIndexOutOfBoundsException, which the second catch turns into
					// INTERNAL_ERROR_OCCURED.
					for (int i = 0; i < headers.length; i++)
					{
						// put replaces an existing field, so when two columns share a header the
						// later column's value wins.
						entry.put(headers[i], s[i]);
					}
					fileEntries.add(entry);
				});
				// Result shape: {"entries":[{header: cell, ...}, ...]}, one object per data row in
				// file order.
				node.putArray("entries").addAll(fileEntries);
			}
		}
		catch (final IOException ex)
		{
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("IOException occured while processing the CSVFile--->").append(fileName).toString(), AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, new StringBuilder("Exception occured while processing the CSVFile--->").append(fileName).toString(), AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		return node;
	}

	public static Object sendPostRequest(final String url, final ObjectNode data) throws CoreException
	{

		AppLogger.writeLog(CLASS_NAME, "Entered method sendPostRequest", AppLogger.DEBUG);

		// A new client is built for each call, and closed with its connections when the call ends.
		final CloseableHttpClient client = HttpClientBuilder.create().build();
		final HttpPost request = new HttpPost(url);
		StringEntity entity = null;
		ObjectNode jsonResponse = null;
		// A Java 9 try-with-resources on an existing variable, which closes the client on every
		// exit path, including the non-200 throw.
		try (client)
		{

			// The node's toString gives its JSON text, which is sent as a UTF-8 application/json
			// body.
			entity = new StringEntity(data.toString(), "UTF-8");
			entity.setContentType("application/json");
			request.setEntity(entity);
			final HttpResponse response = client.execute(request);

			// Only exactly 200 is accepted; a 201 or 204 also raises DESTINATION_ERROR.
			if (response.getStatusLine().getStatusCode() != 200)
			{
				AppLogger.writeLog(CLASS_NAME, new StringBuilder("Error occured in the web service call--->").append(response.getStatusLine()).toString(), AppLogger.ERROR);
				throw new CoreException(Constants.DESTINATION_ERROR[0], Constants.DESTINATION_ERROR[1]);
			}
			final String json = EntityUtils.toString(response.getEntity(), "UTF-8");
			// The response body must be a JSON object, or convertStringToJson throws; on success
			// the Object return value is always an ObjectNode.
			jsonResponse = FoundationUtils.convertStringToJson(json);
		}
		catch (final UnsupportedEncodingException ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Encoding exception occured while trying to call the web service", AppLogger.ERROR, ex);
			throw new CoreException(Constants.DESTINATION_ENCODING_ERROR[0], Constants.DESTINATION_ENCODING_ERROR[1]);
		}
		catch (final ClientProtocolException ex)
		{
			AppLogger.writeLog(CLASS_NAME, "ClientProtocol exception occured while trying to call the web service", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}
		catch (final IOException ex)
		{
			AppLogger.writeLog(CLASS_NAME, "ClientProtocol exception occured while trying to call the web service", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		AppLogger.writeLog(CLASS_NAME, "Exit method sendPostRequest", AppLogger.DEBUG);
		return jsonResponse;
	}

	public static boolean sendEmail(final String[] to, final String subject, final String message) throws CoreException
	{
		try
		{
			// Looked up on every call; a missing "mailSender" bean lands in the catch below like a
			// send failure and yields EMAIL_ERROR_OCCURED.
			final MailSender mailSender = (MailSender) getAppContext().getBean("mailSender");
			final SimpleMailMessage simpleMsg = new SimpleMailMessage();
			simpleMsg.setTo(to);
			simpleMsg.setSubject(subject);
			simpleMsg.setText(message);
			// Builds a header of the form "Name <address>" from the two Constants values.
			simpleMsg.setFrom(new StringBuilder(Constants.EMAIL_FROM_USERNAME).append(" ").append("<").append(Constants.EMAIL_FROM_ADDRESS).append(">").toString());
			mailSender.send(simpleMsg);
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while sending email", AppLogger.ERROR, ex);
			throw new CoreException(Constants.EMAIL_ERROR_OCCURED[0], Constants.EMAIL_ERROR_OCCURED[1]);
		}
		// Returns true only on success; failures throw instead of returning false.
		return true;
	}

	public static boolean saveFileFromStream(final InputStream ios, final String fileName) throws CoreException
	{
		AppLogger.writeLog(CLASS_NAME, "Entered method saveFileFromStream", AppLogger.DEBUG);

		try
		{
			// Commons IO creates any missing parent directories, overwrites an existing file and
			// closes the input stream.
			FileUtils.copyInputStreamToFile(ios, new File(fileName));
		}
		catch (final Exception ex)
		{
			AppLogger.writeLog(CLASS_NAME, "Error occured while saveFileFromStream", AppLogger.ERROR, ex);
			throw new CoreException(Constants.INTERNAL_ERROR_OCCURED[0], Constants.INTERNAL_ERROR_OCCURED[1]);
		}

		AppLogger.writeLog(CLASS_NAME, "Exit method saveFileFromStream", AppLogger.DEBUG);

		return true;
	}

}
