/*
 * Checks how ban, kick, mute, jail and unban commands, typed by players or the console, are
 * reported to the Cerberus service and to ops: who may report, which targets are refused, what
 * needs Essentials, and how a lost or silent service is handled. Console lines such as type=ban,
 * token=... show what a report carried, so assertions on them check what was sent.
 */
package cerberus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;

public class ModerationTest{
	@Rule
	public Session session = new Session();

	@Test
	public void banIsReportedWithItsReasonForOpsAndCommandHoldersOnly() throws Exception{
		// Gina reports through cerberus.command; Hank is neither op nor holder, so his ban of Dave
		// must not reach the service.
		this.session.start("essentials", "ops=Alice", "perms=Gina:cerberus.command", "players=Carl,Dave,Hank");
		String console = this.session.type("Alice joins", "Bob joins", "Gina joins", "Hank joins",
				"Alice /ban Bob griefing again", "Gina /ban Carl spam", "Hank /ban Dave");
		assertTrue(console.contains("type=ban, token="));
		// Reason words reach the report joined by |.
		assertTrue(console.contains("sender=Alice, reason=griefing|again}"));
		assertTrue(console.contains("[to Alice] [Cerberus] Bob has been banned by Alice."));
		assertTrue(console.contains("[Server] Bob left the game"));
		assertTrue(this.session.host.server.getOfflinePlayer("Bob").isBanned());
		assertTrue(console.contains("sender=Gina, reason=spam}"));
		// Carl is not online, yet his ban is reported and logged.
		assertTrue(this.session.file("Cerberus.log").contains("Carl ("));
		assertFalse(console.contains("username=Dave"));
	}

	@Test
	public void banIsRefusedForOneselfAnUnknownNameAnExemptOrABannedPlayer() throws Exception{
		// Ivan holds essentials.ban.exempt, and Bob starts banned on the server, a ban that names
		// Server as its sender.
		this.session.start("essentials", "ops=Alice", "perms=Ivan:essentials.ban.exempt", "banned=Bob");
		String console = this.session.type("Alice joins", "Ivan joins", "Alice /ban Nobody", "Alice /ban Ivan", "Alice /ban Bob", "Alice /ban Alice");
		assertTrue(console.contains("[to Alice] [Cerberus] This player has never played on this server."));
		assertTrue(console.contains("[to Alice] [Cerberus] Ivan cannot be banned."));
		assertTrue(console.contains("[to Alice] [Cerberus] Bob is already banned by Server."));
		assertTrue(console.contains("[to Alice] [Cerberus] You cannot ban yourself."));
		// None of the four refusals (unknown name, exempt, already banned, oneself) may send a
		// report.
		assertFalse(console.contains("type=ban"));
	}

	@Test
	public void banOfAPlayerBannedFromAnotherServerOfTheRegistrationSaysWhoBannedHim() throws Exception{
		this.session.start("ops=Alice", "players=Bob");
		this.session.type("Alice joins", "Alice /ban Bob");
		// Same folder, so the same saved token: the service still holds the first start's ban and
		// names Alice to Zoe.
		this.session.start("ops=Zoe", "players=Bob");
		String console = this.session.type("Zoe joins", "Zoe /ban Bob");
		assertTrue(console.contains("[to Zoe] [Cerberus] Bob is already banned by Alice."));
		assertTrue(this.session.file("Cerberus.log").contains(") is already banned by Alice."));
	}

	@Test
	public void kickIsReportedForAnOnlinePlayerOnly() throws Exception{
		this.session.start("ops=Alice", "players=Carl");
		// Carl is only known, not online, so kicking him is refused instead of reported.
		String console = this.session.type("Alice joins", "Bob joins", "Alice /kick Bob being rude", "Alice /kick Carl");
		assertTrue(console.contains("type=kick, token="));
		assertTrue(console.contains("reason=being|rude}"));
		assertTrue(console.contains("[to Alice] [Cerberus] Bob has been kicked by Alice."));
		assertTrue(console.contains("[Server] Bob left the game"));
		assertTrue(console.contains("[to Alice] [Cerberus] Carl is not online: Alice cannot kick Carl."));
	}

	@Test
	public void muteAndJailFollowTheUsersStateInEssentials() throws Exception{
		// jails=tower defines the only jail: /silence toggles the mute back off, and jailing into
		// the unknown nowhere leaves Dave free, so it is reported as cancelled.
		this.session.start("essentials", "ops=Alice", "players=Dave", "jails=tower");
		String console = this.session.type("Alice joins", "Alice /mute Dave", "Alice /silence Dave",
				"Alice /jail Dave nowhere", "Alice /jail Dave tower", "Alice /unjail Dave");
		assertTrue(console.contains("[to Alice] [Cerberus] Dave has been muted by Alice."));
		assertTrue(console.contains("[to Alice] [Cerberus] Dave has been unmuted by Alice."));
		assertTrue(console.contains("[to Alice] [Cerberus] The jailing of Dave was cancelled."));
		assertTrue(console.contains("[to Alice] [Cerberus] Dave has been jailed by Alice."));
		assertTrue(console.contains("[to Alice] [Cerberus] Dave has been freed by Alice."));
	}

	@Test
	public void muteAndJailNeedEssentials() throws Exception{
		this.session.start("ops=Alice", "players=Dave");
		String console = this.session.type("Alice joins", "Alice /mute Dave", "Alice /jail Dave tower");
		// The message must appear twice, once for each command.
		assertTrue(console.matches("(?s)(.*Essentials is not enabled on this server.*){2}"));
		assertFalse(console.contains("type="));
	}

	@Test
	public void unbanIsReportedForABannedPlayerOnly() throws Exception{
		this.session.start("ops=Alice", "banned=Bob", "players=Carl");
		// /pardon is the other name for unban; Carl was never banned.
		String console = this.session.type("Alice joins", "Alice /unban Bob", "Alice /pardon Carl");
		assertTrue(console.contains("[to Alice] [Cerberus] Bob has been unbanned by Alice."));
		assertTrue(console.contains("[to Alice] [Cerberus] Carl is not banned."));
		assertFalse(this.session.host.server.getOfflinePlayer("Bob").isBanned());
	}

	@Test
	public void consoleBanAndUnbanAreReportedWithTheServerAsSender() throws Exception{
		this.session.start("ops=Alice", "players=Frank");
		// A console ban names the Server as sender, while a console pardon names the server's
		// name; an unknown name is answered on the console.
		String console = this.session.type("Alice joins", "console ban Frank", "console pardon Frank", "console ban Nobody");
		assertTrue(console.contains("[to Alice] [Cerberus] Frank has been banned by the Server."));
		assertTrue(console.contains("[to Alice] [Cerberus] Frank has been unbanned by Cerberus Test Server."));
		assertTrue(console.contains("[to console] [Cerberus] This player has never played on this server."));
		assertTrue(this.session.file("Cerberus.log").contains("Frank (" + this.session.host.server.getOfflinePlayer("Frank").getUniqueId() + ") has been unbanned"));
	}

	@Test
	public void consoleBanAndUnbanLogWhatTheServiceCouldNotTake() throws Exception{
		this.session.start("ops=Alice", "players=Frank,Hank", "banned=Carl");
		this.session.type("Alice joins");
		// Stopped service: the ban is logged as ERROR -1. Restarted, the service knows no token,
		// so both the next ban and the pardon log ERROR 401, with no exception on the console and
		// the local ban kept.
		this.session.stopService();
		this.session.type("console ban Frank");
		assertTrue(this.session.file("Cerberus.log").contains(" ERROR -1: Cannot Communicate with the Server. Error occur when Frank is banned."));
		this.session.startService();
		String console = this.session.type("console ban Hank", "console pardon Carl");
		assertFalse(console.contains("Exception"));
		assertTrue(this.session.file("Cerberus.log").matches("(?s)(.* ERROR 401: This server is not registered with Cerberus.*){2}"));
		assertTrue(this.session.host.server.getOfflinePlayer("Hank").isBanned());
	}

	@Test(timeout = 20000)
	public void aReportWaitsForTheServiceWithoutHoldingUpTheServer() throws Exception{
		this.session.start("ops=Alice", "players=Bob");
		this.session.type("Alice joins");
		this.session.stopService();
		// A socket on the service's port that accepts but never answers holds the report open;
		// host.type, unlike session.type, does not wait for report threads, so Bob must be banned
		// while the report still waits.
		ServerSocket silent = new ServerSocket(Integer.parseInt(System.getProperty("cerberus.port")), 50, InetAddress.getLoopbackAddress());
		this.session.host.type("Alice /ban Bob");
		assertTrue(this.session.host.server.getOfflinePlayer("Bob").isBanned());
		Socket report = silent.accept();
		// Closing both ends fails the report; settle then joins its thread, and the failure is
		// logged as ERROR -1.
		silent.close();
		report.close();
		this.session.settle();
		assertTrue(this.session.file("Cerberus.log").contains(" ERROR -1: Cannot Communicate with the Server. Error occur when Bob is banned."));
	}

	@Test
	public void cerberusCommandAnswersTheVersionAndTogglesTheIgnoreMode() throws Exception{
		this.session.start("ops=Alice", "players=Bob");
		// /cr and /cerb are other names for /cerberus; in ignore mode Alice's own commands are not
		// reported.
		String console = this.session.type("Alice joins", "Alice /cerberus", "Alice /cr ignore", "Alice /ban Bob griefing");
		assertTrue(console.contains("[to Alice] [Cerberus] Cerberus version 0.1.5."));
		assertTrue(console.contains("[to Alice] [Cerberus] Ignore mode on"));
		assertTrue(console.contains("[to Alice] [Cerberus] You are in ignore mode"));
		assertFalse(console.contains("type=ban"));
		console = this.session.type("Alice /cerb ignore", "Alice /unban Bob", "console cerberus ignore");
		assertTrue(console.contains("[to Alice] [Cerberus] Ignore mode off"));
		assertTrue(console.contains("type=unban"));
		// The console cannot take ignore mode.
		assertTrue(console.contains("[to console] [Cerberus] The ignore mode is for players only."));
	}
}
