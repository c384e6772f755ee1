/*
 * Runs WebService against a local JDK HttpServer, which records each request's path and body and
 * answers with whatever reply holds. call starts a request on WebService's own thread, then waits
 * up to 15 seconds on a one-slot queue for the listener's result. The tests check the request
 * path, the form-encoded body, which string element of the reply is returned, and what a failed
 * read or connection gives.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	private HttpServer http;
	private String url, reply, body, path;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build the URL.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			path = ex.getRequestURI().getPath();
			// Stored for the test to check after call returns.
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] b = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(b);
			}
		});
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/svc";
	}

	@After
	public void stop() {
		http.stop(0);
	}

	@Test
	public void postsEncodedFieldsWithKeyAndReadsLastString() throws Exception {
		// Two string elements, so the expected "last" shows that the final one is read, not the
		// first.
		reply = "<?xml version=\"1.0\"?><r><string>first</string><string>last</string></r>";
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("Name", "a b&c=d");
		assertEquals("last", call("Login", property));
		assertEquals("/svc/Login", path);
		// A space becomes +, & becomes %26 and = becomes %3D. A Key field is appended after the
		// given fields, and its value only has to be non-empty and free of &.
		assertTrue(body, body.matches("Name=a\\+b%26c%3Dd&Key=[^&]+"));
	}

	@Test
	public void replyWithoutStringOrNoServerGivesNull() throws Exception {
		reply = "<?xml version=\"1.0\"?><r><other>0</other></r>";
		assertNull(call("Login", new HashMap<String, Object>()));
		// With the server stopped, the second call cannot connect, and that failure must also
		// reach the listener as null.
		http.stop(0);
		assertNull(call("Login", new HashMap<String, Object>()));
	}

	private String call(String method, HashMap<String, Object> property) throws Exception {
		BlockingQueue<String> results = new ArrayBlockingQueue<String>(1);
		WebService ws = new WebService(RuntimeEnvironment.getApplication(), url, 1, false, method);
		// String.valueOf turns a null result into "null", because ArrayBlockingQueue refuses null
		// elements; call maps it back below.
		ws.addWebServiceListener((m, id, result) -> results.add(String.valueOf(result)));
		ws.SyncGetReturnByThread(property);
		String result = results.poll(15, TimeUnit.SECONDS);
		return "null".equals(result) ? null : result;
	}
}
