/*
 * Starts one embedded Tomcat per JVM for all test classes and sends HTTP calls to the InA service
 * path. start must run before call, because call reads the port from the started connector. json
 * parses a response body as an object, and jwt builds an unsigned token for a user name.
 */
package com.sap.xsahaa;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.catalina.startup.Tomcat;

/**
 * Runs the webapp of src/main/webapp in an embedded Tomcat, as the container joins it, and calls
 * the InA service over HTTP.
 */
final class WebappServer {

	private static Tomcat tomcat;

	static synchronized void start() throws Exception {
		// The null check inside a synchronized method makes later start calls from other test
		// classes reuse the first server.
		if (tomcat == null) {
			tomcat = new Tomcat();
			tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
			// With port 0 the system picks a free port, and call reads the real one back from the
			// connector.
			tomcat.setPort(0);
			// Naming gives the webapp JNDI, so its env-entry values can be looked up.
			tomcat.enableNaming();
			// getConnector creates the default HTTP connector that start then opens.
			tomcat.getConnector();
			tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
			tomcat.start();
		}
	}

	static HttpResponse<String> call(String method, String handler, String body, String jwt) throws Exception {
		URI uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + "/sap/bc/ina/service/v2/" + handler);
		HttpRequest.Builder request = HttpRequest.newBuilder(uri).method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
		if (jwt != null) {
			request.header("Authorization", "Bearer " + jwt);
		}
		return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
	}

	static JsonObject json(HttpResponse<String> response) {
		return JsonParser.parseString(response.body()).getAsJsonObject();
	}

	/** An unsigned JWT for the user, as the sign-in service would hand it on. */
	static String jwt(String userName) {
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		String payload = "{\"user_name\":\"" + userName + "\"}";
		// "alg" none with an empty signature still yields the three dot-separated parts that
		// AccessToken requires.
		return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "." + encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
	}
}
