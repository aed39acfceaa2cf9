/*
 * Checks the plug-in's lifecycle on a running test server. It confirms the default instance and
 * its bundle id, writes an error through log and finds the entry in the framework log file, and
 * resolves keys through several Messages classes. It then stops the server and expects the default
 * instance to be cleared. A second test checks the code-and-severity prefix that status messages
 * carry.
 */
package com.ibm.team.apt.internal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.osgi.framework.log.FrameworkLog;
import org.osgi.framework.BundleContext;
import org.junit.Test;

import standin.Server;
import standin.TestServer;

/** The plug-in's lifecycle, logging and messages as the server starts and stops it. */
public class APTServicePluginTest {

	@Test
	public void startLogMessagesAndStop() throws Exception {
		// The server is fetched before getDefault because, as the end of this test shows,
		// getDefault returns null once the server is stopped.
		Server server = TestServer.get();
		APTServicePlugin plugin = APTServicePlugin.getDefault();
		assertNotNull(plugin);
		assertEquals(APTServicePlugin.PLUGIN_ID, plugin.getBundle().getSymbolicName());

		// The nanoTime suffix makes the message unique, so the later search cannot match an entry
		// left by an earlier run.
		String message = "planning test message " + System.nanoTime();
		plugin.log(message);
		BundleContext context = plugin.getBundle().getBundleContext();
		// The log file comes from the FrameworkLog service in the bundle's context. It is read
		// whole as UTF-8 and searched, so the entry may sit anywhere in it.
		File file = context.getService(context.getServiceReference(FrameworkLog.class)).getFile();
		String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("!ENTRY " + APTServicePlugin.PLUGIN_ID + " 4 4 ")); // severity and code ERROR
		assertTrue(log.contains("!MESSAGE " + message));

		assertEquals("Overview", Messages.getServerString("APTMigrationHandler.OverviewPageName"));
		// A missing key gives back the key between exclamation marks rather than throwing.
		assertEquals("!NoSuchKey!", Messages.getServerString("NoSuchKey"));
		assertEquals("Progress", com.ibm.team.apt.internal.service.markup.Messages.getClientString("ProgressPresentationMarkupPart_PROGRESS"));
		assertEquals("Rank", com.ibm.team.apt.internal.service.projectarea.Messages.getString("NewRankingAttributeHelper.LABEL_NEWRANKING_ATTR"));
		assertTrue(com.ibm.team.apt.internal.service.calm.representations.Messages.ScheduleResource_EXPLAIN_ITERATION.contains("{0}"));
		// Loading each Messages class by name runs its static initialization. A class that fails
		// to initialize makes Class.forName throw and fails the test.
		for (String name : new String[] { "calm", "migration", "resource", "rest", "rest.serialize.repository", "tools", "tools.scope.impl", "wiki" }) {
			Class.forName("com.ibm.team.apt.internal.service." + name + ".Messages");
		}

		server.stop();
		assertNull(APTServicePlugin.getDefault());
	}

	@Test
	public void statusMessageIsPrefixedWithCodeAndSeverity() {
		// The message is the code, the severity letter (E, W or I), a space and then the text. For
		// example, WIKI_PAGE_NO_OWNER with "no owner" becomes "CRRTC1002E no owner". The third
		// case uses the three-argument constructor with null as its last argument.
		assertEquals("CRRTC1002E no owner", new APTServiceStatus(APTServiceStatus.Codes.Verifier_WIKI_PAGE_NO_OWNER, "no owner").getMessage());
		assertEquals("CRRTC1000W empty", new APTServiceStatus(APTServiceStatus.Codes.Verifier_PLAN_NAME_EMPTY, "empty").getMessage());
		assertEquals("CRRTC1003I note", new APTServiceStatus(APTServiceStatus.Codes.Verifier_IGNORE_LEVEL_PARAMETER, "note", null).getMessage());
	}
}
