/*
 * Reports a mute of a named player to a remote service through Api and announces the result to
 * staff and the plugin log. All work happens inside the constructor, on the calling thread: once
 * the target is resolved, it calls MakeMute directly, and the class defines no run method of its
 * own. MakeMute first asks the plugin's Essentials user record whether a player-issued target is
 * already muted, and only then sends a request. The Api is closed at the end.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Mute extends Thread {

    private Server server;
    private Player sender;
    private String[] message;
    private String playername;
    private String Sendername;
    private UUID playerUUID;
    private UUID senderUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    /**
     * Server identifier with spaces turned into hyphens; it fills the &uuids= piece when isServer
     * is set.
     */
    private String ServerID;
    /**
     * Besides choosing the sender identity, this flag skips the local already-muted check in
     * MakeMute.
     */
    private boolean isServer = false;

    /**
     * Expects message[1] to be the target name; mute sends no reason, so later words are ignored.
     */
    public Mute(Player sender, String[] message, boolean isServer) {
        this.server = Cerberus.getthisServer();
        this.message = message;
        this.Token = Cerberus.getConfiguration().getToken();
        this.Api = new Api();
        this.isServer = isServer;
        this.sender = sender;
        if (!isServer) {
            this.senderUUID = this.sender.getUniqueId();
        } else {
            this.ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");
        }
        if (!isServer) {
            this.Sendername = this.sender.getName();
        } else {
            this.Sendername = Cerberus.getthisServer().getName();
        }
        // Looks the name up through the cached server handle, so offline players can be muted as
        // well.
        OfflinePlayer target = this.server.getOfflinePlayer(message[1]);
        // A getFirstPlayed of 0 means the name never joined; such names get the not-found message
        // and no request.
        if (target != null && target.getFirstPlayed() > 0) {
            this.playername = target.getName();
            this.playerUUID = target.getUniqueId();
            if (target.isOnline()) {
                // Online targets send their connection address; offline ones send 0.0.0.0.
                this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
            } else {
                this.AddressIp = "0.0.0.0";
            }
            // The request is made right here, so the caller blocks until the service answers or
            // the call fails.
            MakeMute();
        } else {
            if (this.isAlive()) {
                interrupt();
            }
            this.sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
        }
    }

    private void MakeMute() {
        // For player-issued mutes, a target that the Essentials user record already marks as muted
        // skips the request and goes to the else branch below. Server-issued mutes always send.
        if (isServer || !Cerberus.getEssentials().getOfflineUser(playername).isMuted()) {
            Map<String, ?> Result;
            if (!isServer) {
                // Unlike the other actions, no &reason= piece is sent; the two calls differ only
                // in sender UUID versus ServerID.
                Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID, "&uuids=" + senderUUID, "&username=" + playername, "&userip=" + AddressIp, "&type=mute", "&token=" + Token, "&sender=" + Sendername);
            } else {
                Result = Api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + playerUUID, "&uuids=" + ServerID, "&username=" + playername, "&userip=" + AddressIp, "&type=mute", "&token=" + Token, "&sender=" + Sendername);
            }
            // A null result means no answer from the service, and only a log line is written.
            if (Result != null) {
                String Statut = (String) Result.get("status");
                if (Statut.equalsIgnoreCase("success")) {
                    Map<String, String> response = (Map<String, String>) Result.get("response");
                    String Muted = response.get("Muted");
                    // Muted "1" announces the mute, "2" reports an existing mute credited to the
                    // Sender from the response, and any other value is reported as not muted.
                    if (Muted.equalsIgnoreCase("1")) {
                        // The configuration's message switch gates only the chat notices; the log
                        // line follows in every case.
                        if (Cerberus.getConfiguration().getMessage()) {
                            for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                                if (player.isOp() || Cerberus.HasPermission(player, "cerberus.notify")) {
                                    player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.MUTE.MUTED", playername, Sendername));
                                }
                            }
                        }
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.MUTED", playername, playerUUID.toString(), Sendername));
                    } else if (Muted.equalsIgnoreCase("2")) {
                        if (Cerberus.getConfiguration().getMessage()) {
                            for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                                if (player.isOp() || Cerberus.HasPermission(player, "cerberus.notify")) {
                                    player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.MUTE.ALREADYMUTED", playername, response.get("Sender")));
                                }
                            }
                        }
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.ALREADYMUTED", playername, playerUUID.toString(), response.get("Sender")));
                    } else {
                        if (Cerberus.getConfiguration().getMessage()) {
                            for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                                if (player.isOp() || Cerberus.HasPermission(player, "cerberus.notify")) {
                                    player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.MUTE.NOTMUTED", playername, Sendername));
                                }
                            }
                        }
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.NOTMUTED", playername, playerUUID.toString(), Sendername));
                    }
                } else {
                    // Any status other than success is logged as a raw code and message, then as
                    // the localized ERROR line.
                    String ErrorCode = (String) Result.get("errorCode");
                    String ErrorMessage = (String) Result.get("errorMessage");
                    Cerberus.getlog().write("Code: " + ErrorCode);
                    Cerberus.getlog().write("Message: " + ErrorMessage);
                    // The issuer hears of the error only if a sender object exists and it is an
                    // operator or holds cerberus.notify.
                    if (sender != null && (sender.isOp() || Cerberus.HasPermission(sender, "cerberus.notify"))) {
                        sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                }
                if (this.isAlive()) {
                    interrupt();
                }
            } else {
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + playername + " try to be Muted."));
            }
        } else {
            // Locally detected existing mutes are announced without checking the message switch,
            // with the fixed name "someone" in place of the original issuer.
            for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                if (player.isOp() || Cerberus.HasPermission(player, "cerberus.notify")) {
                    player.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.MUTE.ALREADYMUTED", playername, "someone"));
                }
            }
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.ALREADYMUTED", playername, playerUUID.toString(), "someone"));
        }
        // Closes the Api after every branch, whether or not a request was sent.
        Api.CloseApi();
        if (this.isAlive()) {
            interrupt();
        }
    }
}
