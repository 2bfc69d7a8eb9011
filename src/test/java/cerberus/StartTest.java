/*
 * Checks the plug-in's start: a first start registers with the Cerberus service, saves a
 * 32-hex-digit token to config.yml and reports the server's banned, muted and jailed players;
 * later starts check that token. A token the service refuses, an unreachable service or a server
 * not in online mode leaves the plug-in disabled.
 */
package cerberus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class StartTest{
	@Rule
	public Session session = new Session();

	@Test
	public void firstStartRegistersAndReportsTheServersBannedMutedAndJailedPlayers() throws Exception{
		// Frank is only a known player, so he is in no report.
		String console = this.session.start("essentials", "banned=Bob,Carl", "muted=Dave", "jailed=Eve", "players=Frank");
		assertTrue(this.session.enabled());
		assertTrue(console.contains("b'ger"));
		assertTrue(this.session.file("config.yml").matches("(?s).*token: [0-9a-f]{32}\n.*"));
		String log = this.session.file("Cerberus.log");
		assertTrue(log.contains("Linked with Essentials."));
		assertTrue(log.matches("(?s).*Bob \\(.*\\) has been banned by Cerberus Test Server.*"));
		assertTrue(log.matches("(?s).*Carl \\(.*\\) has been banned by Cerberus Test Server.*"));
		assertTrue(log.matches("(?s).*Dave \\(.*\\) has been muted by Cerberus Test Server.*"));
		assertTrue(log.matches("(?s).*Eve \\(.*\\) has been jailed by Cerberus Test Server.*"));
		assertFalse(log.contains("Frank"));
		assertTrue(log.contains("2 banned player(s) reported."));
		assertTrue(log.contains("1 muted player(s) reported."));
		assertTrue(log.contains("1 jailed player(s) reported."));
		assertTrue(log.contains("[Cerberus] Synchronized with Cerberus."));
	}

	@Test
	public void laterStartChecksTheSavedTokenAndPrintsTheLogInDebug() throws Exception{
		this.session.start();
		// Turning debug on and restarting must leave config.yml unchanged, the saved token reused,
		// and echo the log to the console.
		String config = this.session.file("config.yml").replace("debug: false", "debug: true");
		this.session.write("config.yml", config);
		String console = this.session.start();
		assertTrue(this.session.enabled());
		assertEquals(config, this.session.file("config.yml"));
		assertTrue(console.contains("[Cerberus] Synchronized with Cerberus."));
		assertTrue(this.session.file("Cerberus.log").matches("(?s)(.*Synchronized with Cerberus.*){2}"));
	}

	@Test
	public void aTokenTheServiceRefusesDisablesThePlugin() throws Exception{
		this.session.start();
		// The service restarted on the same port knows no token, so the saved one gets 401, the
		// plug-in is disabled and /cerberus is unknown.
		this.session.stopService();
		this.session.startService();
		this.session.start();
		assertFalse(this.session.enabled());
		assertTrue(this.session.file("Cerberus.log").contains(" ERROR 401: This server is not registered with Cerberus."));
		assertTrue(this.session.type("Alice joins", "Alice /cerberus").contains("Unknown command"));
	}

	@Test
	public void anUnreachableServiceOrAnOfflineServerRefusesTheStart() throws Exception{
		// No config.yml is written when the first start cannot reach the service.
		this.session.stopService();
		assertTrue(this.session.start().contains("Cannot be Synchronized with Cerberus. Cerberus Disable itself."));
		assertFalse(this.session.enabled());
		assertEquals("", this.session.file("config.yml"));
		this.session.startService();
		// The offline option runs the host outside online mode.
		assertTrue(this.session.start("offline").contains("isn't in Online Mode"));
		assertFalse(this.session.enabled());
	}
}
