/*
 * Checks login handling through the Session rule, which for each test runs a Cerberus service on
 * the loopback address and a host server in a temporary folder. Tests start the host with options,
 * type lines as players or the console, and read back the console, Cerberus.log and config.yml.
 */
package cerberus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.junit.Rule;
import org.junit.Test;

public class LoginTest{
	@Rule
	public Session session = new Session();

	/**
	 * Refuses every pre-login whose name is not exactly Alice; registered under Essentials, it
	 * acts as another plug-in that refused first.
	 */
	public static class Whitelist implements Listener{
		@EventHandler
		public void onLogin(AsyncPlayerPreLoginEvent event){
			if(!event.getName().equals("Alice")){
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "You are not white-listed.");
			}
		}
	}

	@Test
	public void aLoginThatAnotherPluginRefusedStaysRefused() throws Exception{
		// The essentials option is needed so that a plug-in named Essentials exists to own the
		// listener registered next.
		this.session.start("essentials", "ops=Alice");
		this.session.host.server.getPluginManager().registerEvents(new Whitelist(), this.session.host.server.getPluginManager().getPlugin("Essentials"));
		String console = this.session.type("Alice joins", "Bob joins");
		assertTrue(console.contains("[Server] Alice ("));
		assertTrue(console.contains("[Server] Bob is refused: You are not white-listed."));
	}

	@Test
	public void aPlayerBannedOnTheServiceIsRefusedUnlessUnderAmnesty() throws Exception{
		this.session.start("ops=Alice");
		// Bob's first join reads level White; one ban reported through Alice's /ban makes it
		// Green, which the default level: green refuses on his next join.
		String console = this.session.type("Alice joins", "Bob joins", "Alice /ban Bob cheating", "Bob joins");
		assertTrue(console.contains("[to Alice] [Cerberus] Bob is logging in (level White)."));
		assertTrue(console.contains("[Server] Bob is refused: Cerberus refuses you: you are banned from too many servers. Ask the staff"));
		assertTrue(console.contains("[to Alice] [Cerberus] Bob was refused at login (level Green)."));
		String uuid = this.session.host.server.getOfflinePlayer("Bob").getUniqueId().toString();
		assertTrue(this.session.file("Cerberus.log").contains("Bob (" + uuid + ") was refused at login (level Green)."));
		// Amnesty.getList reads amnesty.yml again on each call, so writing Bob's UUID with his
		// name takes effect without a restart.
		this.session.write("amnesty.yml", uuid + ": Bob\n");
		console = this.session.type("Bob joins");
		assertTrue(console.contains("[to Alice] [Cerberus] Bob is logging in under amnesty (level Green)."));
		assertTrue(console.contains("[Server] Bob (" + uuid + ") joined the game"));
	}

	@Test
	public void levelRedLetsInAPlayerBannedOnOneServer() throws Exception{
		this.session.start("ops=Alice", "players=Bob");
		this.session.type("Alice joins", "Alice /ban Bob");
		// start() with no options builds a new host in the same folder and so reads the edited
		// config.yml, while the service, not restarted, still holds Bob's ban.
		this.session.write("config.yml", this.session.file("config.yml").replace("level: green", "level: red"));
		this.session.start();
		assertTrue(this.session.type("Bob joins").contains("[Server] Bob ("));
		assertTrue(this.session.file("Cerberus.log").contains(") is logging in (level Green)."));
	}

	@Test
	public void anUnreachableServiceOrARefusedTokenAtLoginIsLoggedAndTheLoginGoesOn() throws Exception{
		this.session.start("ops=Alice");
		this.session.type("Alice joins");
		// With the service stopped the login logs ERROR -1; restarted on the same port, the
		// service knows no token and answers 401, and each login still goes through.
		this.session.stopService();
		assertTrue(this.session.type("Paul joins").contains("[Server] Paul ("));
		assertTrue(this.session.file("Cerberus.log").contains(" ERROR -1: Cannot Communicate with the Server. Error occur when Paul try to log in."));
		this.session.startService();
		String console = this.session.type("Carl joins");
		assertTrue(console.contains("[to Alice] [Cerberus] ERROR 401: This server is not registered with Cerberus. Error occur when Carl try to log in."));
		assertTrue(console.contains("[Server] Carl ("));
		assertTrue(this.session.file("Cerberus.log").contains(" ERROR 401: This server is not registered with Cerberus. Error occur when Carl"));
	}

	@Test
	public void opsAndNotifyHoldersAreToldWhileOnlineUnlessMessagesAreOff() throws Exception{
		// Nina holds cerberus.notify without being op; Paul holds neither, so he must get no
		// Cerberus line.
		this.session.start("ops=Alice", "perms=Nina:cerberus.notify");
		String console = this.session.type("Alice joins", "Nina joins", "Paul joins", "Carl joins");
		assertTrue(console.contains("[to Alice] [Cerberus] Carl is logging in"));
		assertTrue(console.contains("[to Nina] [Cerberus] Carl is logging in"));
		assertFalse(console.contains("[to Paul] [Cerberus]"));
		// Only players online when a login happens are told, so Nina, gone, hears nothing of Dave.
		console = this.session.type("Nina quits", "Dave joins");
		assertTrue(console.contains("[to Alice] [Cerberus] Dave is logging in"));
		assertFalse(console.contains("[to Nina]"));
		// With message: false nothing reaches players, but the login is still written to the log.
		this.session.write("config.yml", this.session.file("config.yml").replace("message: true", "message: false"));
		this.session.start("ops=Alice");
		assertFalse(this.session.type("Alice joins", "Eve joins").contains("[to Alice]"));
		assertTrue(this.session.file("Cerberus.log").contains(") is logging in (level White)."));
	}

	@Test
	public void theMasterIsGreetedAndSpeaksInCerberusName() throws Exception{
		this.session.start();
		// A chat line the master starts with Cerberus goes out in Cerberus' name with that word
		// cut, its space kept, hence two spaces; Paul's same start stays plain chat.
		String console = this.session.type("Paul joins", "Nyxel joins", "Nyxel says Cerberus hello everyone", "Paul says Cerberus is great", "Nyxel quits");
		assertTrue(console.contains("[to Paul] [Cerberus]> Welcome, Master Nyxel !"));
		assertTrue(console.contains("[sound to Paul] AMBIENCE_THUNDER"));
		assertTrue(console.contains("[to Paul] [Cerberus]>  hello everyone"));
		assertFalse(console.contains("<Nyxel>"));
		assertTrue(console.contains("[to Nyxel] <Paul> Cerberus is great"));
		assertTrue(console.contains("[to Paul] [Cerberus]> See you later, Master Nyxel !"));
		assertTrue(console.contains("[sound to Paul] ENDERMAN_TELEPORT"));
		// lang: french makes the lang class load the bundled lang/french.yml on the next start.
		this.session.write("config.yml", this.session.file("config.yml").replace("lang: english", "lang: french"));
		this.session.start();
		assertTrue(this.session.type("Paul joins", "Nyxel joins").contains("[to Paul] [Cerberus]> Bonjour, Maitre Nyxel !"));
	}
}
