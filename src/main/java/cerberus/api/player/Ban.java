/*
 * Reports a ban of a named player to a remote service through Api, then relays the answer to staff
 * chat and to the plugin log. The constructor resolves the target from message[1], joins any
 * further words into a reason, and records whether a player or the server itself issued the
 * command. Once the thread is started, run hands off to MakeBan. MakeBan sends one request,
 * branches on the returned status and Banned value, and closes the Api at the end. If the target
 * cannot be resolved, playername stays null and run sends nothing.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Ban extends Thread {

    private Player sender;
    private String[] message;
    private String playername;
    private String Sendername;
    private UUID playerUUID;
    private UUID senderUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    private boolean isOnline;
    /**
     * Stays null when only the command word and target name are given; string concatenation then
     * puts the text "null" into the request.
     */
    private String reason = null;
    /**
     * When true, the command came from the server rather than a player: ServerID replaces the
     * sender UUID, and staff notices go only to operators.
     */
    private boolean isServer = false;
    /**
     * Server identifier with every space turned into a hyphen, so the &uuids= piece of the request
     * holds no spaces.
     */
    private String ServerID;

    /**
     * Expects message to hold the command word, then the target name, then optional reason words.
     * Everything MakeBan needs is captured here, on the calling thread, before the thread is
     * started.
     */
    public Ban(Player sender, String[] message, boolean isServer) {
        this.message = message;
        this.sender = sender;
        this.Token = Cerberus.getConfiguration().getToken();
        this.Api = new Api();
        this.isServer = isServer;
        // Words from index 2 on are joined with "|". For example, {"ban", "Steve", "griefing",
        // "spawn"} gives reason "griefing|spawn"; the first pass takes the word alone because
        // reason is still null.
        if (message.length > 2) {
            for (int i = 2; i < message.length; ++i) {
                if (reason != null) {
                    reason = reason + "|" + message[i];
                } else if (i == 2) {
                    reason = message[i];
                }
            }
        }
        if (!isServer) {
            this.senderUUID = sender.getUniqueId();
        } else {
            this.ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");
        }
        if (!isServer) {
            this.Sendername = sender.getName();
        } else {
            this.Sendername = Cerberus.getthisServer().getName();
        }
        OfflinePlayer target = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);
        // getFirstPlayed is 0 for a name that has never joined, so only known players get a name,
        // UUID and address.
        if (target != null && target.getFirstPlayed() > 0) {
            this.playername = target.getName();
            this.playerUUID = target.getUniqueId();
            this.isOnline = target.isOnline();
            if (target.isOnline()) {
                // An online target is reported with its current connection address; an offline one
                // is sent as 0.0.0.0.
                this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
            } else {
                this.AddressIp = "0.0.0.0";
            }
        } else {
            if (this.isAlive()) {
                interrupt();
            }
            // playername stays null on this path, so run later skips the request entirely.
            this.sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
        }
    }

    // the report is sent on this thread once it is started, for a player found above
    public void run() {
        if (playername != null) {
            MakeBan();
        }
    }

    private void MakeBan() {
        Map<String, ?> Result;
        // The two requests differ only in the &uuids= value: the sender's UUID for a player,
        // ServerID for the server.
        if (!isServer) {
            Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID, "&uuids=" + senderUUID, "&username=" + playername, "&userip=" + AddressIp, "&type=ban", "&token=" + Token, "&sender=" + Sendername, "&reason=" + reason);
        } else {
            Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID, "&uuids=" + ServerID, "&username=" + playername, "&userip=" + AddressIp, "&type=ban", "&token=" + Token, "&sender=" + Sendername, "&reason=" + reason);
        }
        // A null result is the case where the service could not be reached; it only reaches the
        // log below.
        if (Result != null) {
            String Statut = (String) Result.get("status");
            if (Statut.equalsIgnoreCase("success")) {
                Map<String, String> response = (Map<String, String>) Result.get("response");
                String Banned = response.get("Banned");
                // Banned "1" announces the ban with the issuer's name. "2" reports an existing ban
                // credited to the Sender in the response. Any other value is logged as not banned.
                if (Banned.equalsIgnoreCase("1")) {
                    if (Cerberus.getConfiguration().getMessage()) {
                        for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            // Operators always get the notice; holders of cerberus.notify get it
                            // only for player-issued bans, because of the !isServer term.
                            if (player.isOp() || (Cerberus.HasPermission(player, "cerberus.notify") && !isServer)) {
                                player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.BAN.BANNED", playername, Sendername));
                            }
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.BANNED", playername, playerUUID.toString(), Sendername));
                } else if (Banned.equalsIgnoreCase("2")) {
                    if (Cerberus.getConfiguration().getMessage()) {
                        for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            if (player.isOp() || (Cerberus.HasPermission(player, "cerberus.notify") && !isServer)) {
                                player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.BAN.ALREADYBANNED", playername, response.get("Sender")));
                            }
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.ALREADYBANNED", playername, playerUUID.toString(), response.get("Sender")));
                } else {
                    if (Cerberus.getConfiguration().getMessage()) {
                        for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            if (player.isOp() || (Cerberus.HasPermission(player, "cerberus.notify") && !isServer)) {
                                player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.BAN.NOTBANNED", playername, Sendername));
                            }
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.NOTBANNED", playername, playerUUID.toString(), Sendername));
                }
            } else {
                String ErrorCode = (String) Result.get("errorCode");
                String ErrorMessage = (String) Result.get("errorMessage");
                Cerberus.getlog().write("Code: " + ErrorCode);
                Cerberus.getlog().write("Message: " + ErrorMessage);
                // The issuer is told only when a sender object exists and it is an operator or,
                // outside server mode, holds cerberus.notify.
                if (sender != null && (sender.isOp() || (Cerberus.HasPermission(sender, "cerberus.notify") && !isServer))) {
                    sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
            }
        } else {
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + playername + " is banned."));
        }
        // Reached on every path after the request, so the Api is closed once per ban whatever the
        // outcome.
        Api.CloseApi();
        if (this.isAlive()) {
            interrupt();
        }
    }
}
