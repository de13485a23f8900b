/*
 * Tests the updater in three ways: whether a newer version on a local HTTP server is offered,
 * whether a release installs and restarts in its own JVM, and whether an archive without folder
 * entries unpacks while the window's text changes happen only on the event thread. serve starts
 * the server script and stores its process and base URL in fields. The tests read these fields,
 * and stopServer clears them after each test. stopServer also turns the updater setting in the
 * shared Configuration.instance back off.
 */
package com.syrator.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvarex.LgcUpdater;
import com.melvarex.UpdaterView;
import com.syrator.model.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update runs against the stand-in server of stubs/update-server.
 */
class UpdaterTest extends GuiTest {

	/** The program of the test release: it only tells that it was started. */
	public static class Restarted {
		/**
		 * The second test waits for this file inside the install folder, so the release must be
		 * started with that folder as its working directory.
		 */
		public static void main(String[] args) throws Exception {
			Files.writeString(Path.of("restarted"), "yes");
		}
	}

	/**
	 * JUnit gives each test a new empty folder here and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Stays null until serve runs, so stopServer checks it before destroying.
	 */
	private Process server;
	private String url;

	/** Serves the folder with the stand-in server on a free port of 127.0.0.1. */
	private void serve(Path folder) throws Exception {
		int port;
		// Port 0 lets the system pick a free port. The socket is closed before the script is given
		// the port number.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("bash", "stubs/update-server/serve.sh", Integer.toString(port), folder.toString()).inheritIO().start();
		url = "http://127.0.0.1:" + port + "/";
		// The loop polls up to 100 times, 100 ms apart, so it waits about ten seconds. If the
		// server never answers, serve returns anyway and the test fails at its first request.
		for (int wait = 0; wait < 100; wait++) {
			try {
				new URL(url).openStream().close();
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}

	@AfterEach
	void stopServer() {
		if (server != null) server.destroy();
		// Turns the updater off so that later tests do not contact a server that is already gone.
		Configuration.instance.setProperty(Configuration.PROP_UPDATER_ACTIVE, "false");
	}

	@Test
	void aDifferentVersionOnTheServerIsOfferedAndNoAnswerLetsTheProgramGoOn() throws Exception {
		Files.writeString(dir.resolve("version.txt"), "9.9\n");
		serve(dir);
		Configuration.instance.setProperty(Configuration.PROP_UPDATER_ACTIVE, "true");
		Configuration.instance.setProperty(Configuration.PROP_UPDATER_SERVER, url);
		// The check is started without waiting for it, because it opens a dialog that the test
		// must answer before done completes.
		var done = later(view::checkForUpdate);
		assertEquals("A new version is available: 9.9", find(JLabel.class, l -> l.getText() != null && l.getText().startsWith("A new")).getText());
		click("Cancel");
		await(done);
		assertFalse(view.exited);

		// With the server stopped, a second check must end quietly and leave the window showing.
		server.destroy();
		server.waitFor();
		edt(() -> {
			view.checkForUpdate();
			return null;
		});
		assertTrue(view.isShowing());
	}

	@Test
	void theUpdaterInstallsTheNewVersionKeepsTheSettingsAndRestarts() throws Exception {
		// Builds a runnable jar holding only Restarted, with a Main-Class manifest entry. The
		// class bytes come from the test classpath.
		File jar = dir.resolve("restarted.jar").toFile();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Restarted.class.getName());
		String entry = Restarted.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(Restarted.class.getClassLoader().getResourceAsStream(entry).readAllBytes());
		}
		Path www = dir.resolve("www");
		// The script packs the jar as release 3.1 into www, and it must exit with code 0.
		assertEquals(0, new ProcessBuilder("bash", "stubs/update-server/make-release.sh", "3.1", jar.getPath(), www.toString())
				.inheritIO().start().waitFor());
		serve(www);

		Path install = dir.resolve("install");
		// Creates existing settings and a custom template, which the update must keep.
		Files.createDirectories(install.resolve("cfg/template"));
		Files.writeString(install.resolve("cfg/lgc.properties"), "custom.key=1\n");
		Files.writeString(install.resolve("cfg/template/style.css"), "body { color: red; }\n");
		// in its own JVM, as the program starts it
		Process updater = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				UpdaterView.class.getName(), url, dir.resolve("updater").toString(), install.toString(), "lgc3").inheritIO().start();
		// The updater gets 60 s to finish. The restarted program may still be running after that,
		// so the next line polls for its file for up to ten more seconds.
		assertTrue(updater.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		for (int wait = 0; wait < 100 && !Files.exists(install.resolve("restarted")); wait++) Thread.sleep(100);

		assertTrue(Files.exists(install.resolve("restarted")));
		assertTrue(Files.readString(install.resolve("cfg/project.properties")).contains("build.version=3.1"));
		assertTrue(Files.readString(install.resolve("cfg/lgc.properties")).contains("custom.key=1"));
		assertTrue(Files.readString(install.resolve("cfg/lgc.properties")).contains("com.syrator.properties.language=en"));
		assertEquals("body { color: red; }\n", Files.readString(install.resolve("cfg/template/style.css")));
	}

	@Test
	void aReleaseWithoutFolderEntriesUnpacksAndTheWindowShowsTheProgressFromTheEventThread() throws Exception {
		// The zip has a file entry but no folder entries, so unZipIt has to create lgc3/cfg
		// itself.
		Path zip = dir.resolve("lgc3.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			out.putNextEntry(new ZipEntry("lgc3/cfg/lgc.properties"));
			out.write("a=1\n".getBytes());
		}
		UpdaterView window = edt(UpdaterView::new);
		AtomicBoolean offTheEventThread = new AtomicBoolean();
		edt(() -> {
			in(window, JTextPane.class, t -> true).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { changedUpdate(e); }
				public void removeUpdate(DocumentEvent e) { changedUpdate(e); }
				// compareAndSet from false means that once one change is seen off the event
				// thread, the flag stays true.
				public void changedUpdate(DocumentEvent e) { offTheEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()); }
			});
			return null;
		});
		// from this thread, as the updater thread reports
		window.notifyEvent("log", "installing... <span id=\"zipprogid\">0%</span>");
		assertTrue(new LgcUpdater(window, url, dir.toString(), dir.toString(), "lgc3").unZipIt(zip.toString(), dir.resolve("out").toString()));
		assertEquals("a=1\n", Files.readString(dir.resolve("out/lgc3/cfg/lgc.properties")));
		// Runs an empty task on the event thread so that changes queued earlier have run before
		// the flag is checked.
		edt(() -> null);
		assertFalse(offTheEventThread.get());
	}
}
