package com.torletor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the chat backend stand-in (stubs/server) in its own process once per test run, and reads
 * what it logged: its PUSH lines stand for what the push service would deliver.
 */
public final class BackendStub {

	private static final File LOG = new File("target/stub/server.log");
	private static Process server;

	private BackendStub() {
	}

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		LOG.getParentFile().mkdirs();
		String java = System.getProperty("java.home") + "/bin/java";
		server = new ProcessBuilder(java, "stubs/server/ChatBackendStub.java", "target/stub/keystore.p12")
				.redirectErrorStream(true).redirectOutput(LOG).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300; i++) {
			try (Socket ignored = new Socket("localhost", 443)) {
				return;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the backend stub did not start");
	}

	/** Registers a user with the server, as another device would; answers the user name. */
	public static String register(String username, String phone, String deviceId) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://chat-backend.example/userregistration.php").openConnection();
		connection.setDoOutput(true);
		String form = "username=" + username + "&phone_num=" + phone + "&email_id=" + username
				+ "@mail.example&password=secret&device_id=" + deviceId + "&firstname=" + username
				+ "&lastname=Test&user_location=Town";
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		if (!new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"OK\"")) {
			throw new IllegalStateException("not registered: " + username);
		}
		return username;
	}

	/** The lines the server logged that contain every one of the given texts. */
	public static List<String> logLines(String... texts) throws IOException {
		List<String> found = new ArrayList<String>();
		for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
			boolean all = true;
			for (String text : texts) {
				all &= line.contains(text);
			}
			if (all) {
				found.add(line);
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
