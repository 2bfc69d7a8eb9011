/*
 * Sends an unjail request to the remote service on its own thread and reports the result to staff
 * and to the plugin log. The constructor resolves the target named in the request to a known
 * player and stores its name, UUID and address. run() acts only when that worked. MakeUnJail sends
 * the sender's UUID or the server id, branches on the returned status and unjail code, writes the
 * matching notices and log lines, and then closes the Api.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class UnJail extends Thread {

	private Server server;
	private Player sender;
	private String[] message;
	private String playername;
	/**
	 * Name used in notices and logs: the sending player's name, or the server's name when isServer
	 * is true.
	 */
	private String Sendername;
	private UUID playerUUID;
	/**
	 * Only one of senderUUID and ServerID is filled, depending on isServer, and it goes out as the
	 * uuids parameter.
	 */
	private UUID senderUUID;
	private String AddressIp;
	private String Token;
	private Api Api;
	private String ServerID;
	private boolean isServer = false;

	/**
	 * Index 1 of the array must be the target's name, and index 0 is ignored. Player lookup
	 * happens on the calling thread, and only the remote call runs after start().
	 */
	public UnJail(Player sender, String[] message, boolean isServer) {
		this.server = Cerberus.getthisServer();
		this.message = message;
		this.Token = Cerberus.getConfiguration().getToken();
		this.Api = new Api();
		this.isServer = isServer;
		this.sender = sender;

		if (!isServer)
			senderUUID = this.sender.getUniqueId();
		else
			ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");

		if (!isServer)
			Sendername = this.sender.getName();
		else
			Sendername = Cerberus.getthisServer().getName();

		// A name that never joined this server has getFirstPlayed() of 0 and takes the else
		// branch.
		OfflinePlayer target = server.getOfflinePlayer(this.message[1]);
		if ((target != null) && (target.getFirstPlayed() > 0)) {
			playername = target.getName();
			playerUUID = target.getUniqueId();
			if (target.isOnline())
				AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
			else
				AddressIp = "0.0.0.0";
		} else {
			if (isAlive()) {
				interrupt();
			}
			// playername is left null here, so run() does nothing, and the sender is told the
			// player does not exist.
			this.sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
		}
	}

	// the report is sent on this thread once it is started, for a player found above
	public void run() {
		if (playername != null) {
			MakeUnJail();
		}
	}

	@SuppressWarnings("unchecked")
	private void MakeUnJail() {

		// Both requests carry the same parameters apart from uuids. A null map means no reply.
		// Otherwise status, response, errorCode and errorMessage are read from it.
		Map<String, ?> Result;
		// Execution
		if (!isServer)
			Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID,
					"&uuids=" + senderUUID, "&username=" + playername, "&userip=" + AddressIp, "&type=unjail",
					"&token=" + Token);
		else
			Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID, "&uuids=" + ServerID,
					"&username=" + playername, "&userip=" + AddressIp, "&type=unjail", "&token=" + Token);

		// Traitement
		if (Result != null) {
			String Statut = (String) Result.get("status");
			// "success" is matched without regard to case. Any other status is handled as an
			// error.
			if (Statut.equalsIgnoreCase("success")) {
				Map<String, String> response = (Map<String, String>) Result.get("response");
				// "1" means the unjail was done, and "2" means the player was not jailed. Both of
				// these notices name this sender. Any other value gives the not-unjailed notice,
				// which names the response's "Sender" instead.
				String UnJail = response.get("UnJail");
				if (UnJail.equalsIgnoreCase("1")) {
					// System to notify
					if (Cerberus.getConfiguration().getMessage()) {
						// Only ops or holders of cerberus.notify are told, and only if the
						// configured message flag is set. The log line is written regardless.
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp()) || (Cerberus.HasPermission(player, "cerberus.notify"))) {
								player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage()
										.getMessage("EVENT.UNJAIL.UNJAILED", playername, Sendername));
							}
						}
					}
					// Message To the log
					Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.UNJAILED", playername,
							playerUUID.toString(), Sendername));
				}

				else if (UnJail.equalsIgnoreCase("2")) {
					// System to notify
					if (Cerberus.getConfiguration().getMessage()) {
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp()) || (Cerberus.HasPermission(player, "cerberus.notify"))) {
								player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage(
										"EVENT.UNJAIL.ALREADYUNJAILED", playername, Sendername));
							}
						}
					}
					// Message To the log
					Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.ALREADYUNJAILED",
							playername, playerUUID.toString(), Sendername));
				}

				else {
					// System to notify
					if (Cerberus.getConfiguration().getMessage()) {
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp()) || (Cerberus.HasPermission(player, "cerberus.notify"))) {
								player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage()
										.getMessage("EVENT.UNJAIL.NOTUNJAILED", playername, response.get("Sender")));
							}
						}
					}
					// Message To the log
					Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.NOTUNJAILED", playername,
							playerUUID.toString(), response.get("Sender")));
				}

			} else {
				// Catch Errors
				String ErrorCode = (String) Result.get("errorCode");
				String ErrorMessage = (String) Result.get("errorMessage");

				Cerberus.getlog().write("Code: " + ErrorCode);
				// Code and message are logged raw and then again as localized ERROR text. Only the
				// sender is notified here, and only with op or cerberus.notify.
				Cerberus.getlog().write("Message: " + ErrorMessage);

				// System to notify
				if ((sender.isOp()) || (Cerberus.HasPermission(sender, "cerberus.notify")))
					sender.sendMessage(
							Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
				// Message To the log
				Cerberus.getlog()
						.write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
			}
		}

		else {
			// if fail
			Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1",
					"Cannot Communicate with the Server. Error occur when " + playername + " try to be Unjailed."));
		}

		// Every branch ends here, including a missing reply logged with code "-1", so the Api is
		// closed on each outcome.
		Api.CloseApi();
		if (isAlive()) {
			interrupt();
		}

	}

}
