/*
 * Watches chat, player commands and console commands at MONITOR priority, and hands moderation
 * commands to worker classes that each run on their own thread via start(). For player commands,
 * the first word picks a branch (ban, kick, the mute family, the jail family or the unban family)
 * and the second word names the target. The checks run in a fixed order: self-targeting, whether
 * the target has played before, Essentials exemption, then the target's current state. If another
 * listener has already cancelled the command, no worker starts; the sender is told and the attempt
 * is logged. Shared state (notify list, language, log, Essentials access) is read through static
 * members of Cerberus, and chat from one hardcoded account that starts with the word "Cerberus" is
 * rebroadcast under the plugin prefix.
 */
package cerberus;

import cerberus.api.player.Ban;
import cerberus.api.player.Jail;
import cerberus.api.player.Kick;
import cerberus.api.player.Mute;
import cerberus.api.player.UnBan;
import cerberus.api.player.UnJail;
import cerberus.api.player.UnMute;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class CommandPreprocess extends Thread implements Listener{
		
	// Cerberus speaks for the master account
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event){

		Player sender = event.getPlayer();
		// The message is split on single spaces, so "Cerberus hello world" gives
		// ["Cerberus","hello","world"], and a double space leaves an empty token that is carried
		// into the rebuilt text.
		String[] message = event.getMessage().split(" ");
		if (message != null && message.length >= 1
		&& message[0].equalsIgnoreCase("Cerberus")
		&& sender.getName().equalsIgnoreCase("Nyxel")){
			
			for (Player player : Cerberus.getthisServer().getOnlinePlayers()){
				// The text is rebuilt once per online player, and every token gets a leading
				// space, so "Cerberus hi all" yields " hi all"; the word alone gets a fixed reply.
				String reason = "";
				if (message.length > 1){
					for (int i = 1; i < message.length; i++){
						reason = reason + " " + message[i];
					}
				}else
					reason = "Je suis a votre Service, Maitre Nyxel.";
				
				player.sendMessage(Cerberus.SendMessage()+ ChatColor.WHITE + "> " + reason);
			}
			// Cancelling hides the original chat line, so players see only the prefixed broadcast.
			event.setCancelled(true);
		}
	}
			
	// check moderation commands
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerCommandPreprocessEvent(final PlayerCommandPreprocessEvent event){
		Player sender = event.getPlayer();
		// only ops and players with cerberus.command are checked
		if (!sender.isOp() 
		&& !Cerberus.HasPermission(sender, "cerberus.command"))
			return;
		
		// command Ignored by the mod ?
		if (Cerberus.isIgnoredCommand(sender.getUniqueId())){
			// Returning here skips every moderation check for this sender while they are in the
			// ignore state.
			sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("EVENT.IGNOREMOD.ISINMOD"));
			return;
		}
		// The message keeps its leading slash, hence comparisons with "/ban" and similar; a
		// command with no target (length 1) matches no branch and passes through unchecked.
		String[] message = event.getMessage().split(" ");
		
		if (message != null && message.length >= 2){
			
			if (message[0].equalsIgnoreCase("/ban")){
				// The comparison ignores case, so "/ban MyName" from "myname" is still refused as
				// self-targeting.
				if (!sender.getName().equalsIgnoreCase(message[1])){
					// A name the server has never seen fails hasPlayedBefore and gets DOESNTEXIST
					// instead of starting a worker.
					if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null
					&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null
					&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore()){
						
						String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();
						// Cancel the Command ?
							if (!Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).isBanned()){
								// With Essentials in use, the target's essentials.ban.exempt
								// permission is checked through Cerberus.HasPermission before
								// anything is started; without Essentials that check is skipped.
								if (Cerberus.getUseEssentials()){
									// EssentialsBan
									if (!Cerberus.HasPermission(Cerberus.getthisServer().getPlayer(message[1]), "essentials.ban.exempt")){ 
										// The worker receives the sender, the full token array and
										// false, and runs on its own thread via start().
										if (!event.isCancelled()){
											new Ban(sender,message, false).start(); 
										}
										else{
											sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.BAN.CANCEL",message[1]));
											Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.CANCEL",message[1], playeruuid));
										}
									}else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.BAN.EXEMPT",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.EXEMPT",message[1], playeruuid));
									}
								}else {
									if (!event.isCancelled())
										new Ban(sender,message, false).start(); 
									else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.BAN.CANCEL",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.CANCEL",message[1], playeruuid));
									}
								}
							}else{
								// For an already-banned target, each notify-list user gets
								// ALREADYBANNED naming "Server". The log write sits inside the
								// loop, so it happens once per notified user, and not at all if
								// the list is empty or messages are disabled.
								for(UUID uuid:Cerberus.getNotify()){
									if (Cerberus.getConfiguration().getMessage()){
										Cerberus.getthisServer().getPlayer(uuid).sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.BAN.ALREADYBANNED",message[1], "Server"));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.ALREADYBANNED",message[1], playeruuid, "Server"));
									}
								}
								
							}
					}else
						sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
				}else
					sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.BAN.SELF"));
				
			}else if (message[0].equalsIgnoreCase("/kick")){
				if (!sender.getName().equalsIgnoreCase(message[1])){
					// The kick branch looks the player up once and reuses the result, unlike the
					// ban branch.
					OfflinePlayer player = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);
					if (player != null
					&& player.getUniqueId() != null
					&& player.hasPlayedBefore()){
						
						// Only an online target can be kicked. For an offline one, NOTONLINE is
						// sent with the arguments (target, sender, target) and logged with the
						// UUID added.
						if (player.isOnline()){
							String playeruuid = player.getUniqueId().toString();
														
							// The Essentials exemption check uses the player found by UUID.
							if (Cerberus.getUseEssentials()){
								// EssentialsKick
								if (!Cerberus.HasPermission(Cerberus.getthisServer().getPlayer(player.getUniqueId()), "essentials.kick.exempt")){ 
									if (!event.isCancelled())
										new Kick(sender,message, false).start(); 
									else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.CANCEL",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.CANCEL",message[1], playeruuid));
									}
								}else {
									sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.EXEMPT",message[1]));
									Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.EXEMPT",message[1], playeruuid));
								}
							}else {
								if (!event.isCancelled())
									new Kick(sender,message, false).start(); 
								else{
									sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.CANCEL",message[1]));
									Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.CANCEL",message[1], playeruuid));
								}
							}
						}else{
							sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.NOTONLINE",player.getName(),sender.getName(),player.getName()));
							Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.NOTONLINE",player.getName(),player.getUniqueId().toString(),sender.getName(),player.getName()));
						}
					} else
						sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
				}else
					sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.SELF"));
				
			}else if (message[0].equalsIgnoreCase("/mute") || message[0].equalsIgnoreCase("/unmute") || message[0].equalsIgnoreCase("/demute") || message[0].equalsIgnoreCase("/silence")){
				// All four spellings share one branch. Whether Mute or UnMute runs depends on the
				// target's current Essentials mute state, not on the word typed, so "/mute" on a
				// muted player starts UnMute. Without Essentials, the sender gets
				// ESSENTIAL.ENABLE.
				if (Cerberus.getUseEssentials()){
					// EssentialsMute
					if (!sender.getName().equalsIgnoreCase(message[1])){
						if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null
						&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null
						&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore()){
													
							OfflinePlayer player = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);
							String playeruuid = player.getUniqueId().toString();
							// Cancel the Command ?
							if (!Cerberus.HasPermission(Cerberus.getthisServer().getPlayer(player.getUniqueId()), "essentials.mute.exempt")){ 
								// Mute state is read from the Essentials offline user looked up by
								// the typed name.
								if (!Cerberus.getEssentials().getOfflineUser(message[1]).isMuted()){
									if (!event.isCancelled())
										new Mute(sender,message, false).start(); 
									else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.MUTE.CANCEL",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.CANCEL",message[1], playeruuid));
									}
								}else{
									if (!event.isCancelled())
										new UnMute(sender,message, false).start();
									else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.UNMUTE.CANCEL",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNMUTE.CANCEL",message[1], playeruuid));
									}

								}
							}else{
								sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.MUTE.EXEMPT",message[1]));
								Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.EXEMPT",message[1], playeruuid));
							}
						}else
							sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
					}else
						sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.MUTE.SELF"));
				}else
					sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("ESSENTIAL.ENABLE"));
				
			}else if (message[0].equalsIgnoreCase("/unjail") || message[0].equalsIgnoreCase("/jail") || message[0].equalsIgnoreCase("/dejail")){
				// EssentialsJail
				if (Cerberus.getUseEssentials()){
					
					// The Essentials jail data is refreshed first, so the jail count and list read
					// below are up to date.
					Cerberus.getEssentialsApi().update();
					if (!sender.getName().equalsIgnoreCase(message[1])){
						if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null
						&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null
						&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore()){
							
							OfflinePlayer player = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);
							String playeruuid = player.getUniqueId().toString();
							// jail when not jailed and a jail is given, otherwise unjail
							if (!Cerberus.getEssentials().getOfflineUser(message[1]).isJailed()
							&& message.length > 2
							&& Cerberus.getEssentialsApi().getJailsCount() > 0){
								// The jail name is the third token and must be in the jail list.
								// For example, "/jail Bob cell1" with jails [cell1] and Bob free
								// starts Jail, while "/jail Bob" with no jail name goes to the
								// UnJail branch.
								if (Cerberus.getEssentialsApi().getJailsList().contains(message[2])){
									if (!event.isCancelled())
										new Jail(sender,message, false).start();
									else{
										sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.JAIL.CANCEL",message[1]));
										Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.CANCEL",message[1], playeruuid));
									}

								}else{
									
									// An unknown jail name is reported with the same CANCEL text
									// and log line as a cancelled command.
									sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.JAIL.CANCEL",message[1]));
									Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.CANCEL",message[1], playeruuid));
								}
							}else
								if (!event.isCancelled())
									new UnJail(sender,message, false).start();
								else{
									// This branch is reached for a jailed target, a missing jail
									// name or zero jails, whichever command word was used.
									sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.UNJAIL.CANCEL",message[1]));
									Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.CANCEL",message[1], playeruuid));
								}
						}else
							sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
					}else
						sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.JAIL.SELF"));
				}else
					sender.sendMessage(Cerberus.getLanguage().getMessage("ESSENTIAL.ENABLE"));
			}
			else if (message[0].equalsIgnoreCase("/unban") || message[0].equalsIgnoreCase("/pardon")){

				if (!sender.getName().equalsIgnoreCase(message[1])){
					if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null
					&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null
					&& Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore()){
						
						// The unban branch runs the same self and existence checks as ban, but has
						// no Essentials exemption step.
						String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();
						// Cancel the Command ?
						if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).isBanned()){ 
							if (!event.isCancelled())
								new UnBan(sender,message, false).start();
							else{
								sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.UNBAN.CANCEL",message[1]));
								Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNBAN.CANCEL",message[1], playeruuid));
							}
						}else{
							// A target who is not banned gets NOTUNBANNED, and the log line is
							// built with the name only.
							sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.UNBAN.NOTUNBANNED",message[1]));
							Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNBAN.NOTUNBANNED",message[1]));
						}
					}else
						sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
				}else
					sender.sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.UNBAN.SELF"));
				
			}
		}
	}
	
	// check ban and unban typed at the console, reported with the server as sender
	@EventHandler(priority = EventPriority.MONITOR)
	public void onServerCommandEvent(ServerCommandEvent event){
		// Console commands carry no leading slash, so the tokens are compared with "ban", "unban"
		// and "pardon".
		String[] message = event.getCommand().split(" ");
		
		if (message.length >= 2 && (message[0].equalsIgnoreCase("ban") || message[0].equalsIgnoreCase("unban") || message[0].equalsIgnoreCase("pardon"))){
			OfflinePlayer player = Cerberus.getthisServer().getOfflinePlayer(message[1]);
			// Unlike the player path, a console ban of an unbanned player always starts the server
			// Ban worker and passes event.isCancelled() for it to handle; an unban starts only
			// when the target is banned and the event is not cancelled.
			if (!player.hasPlayedBefore())
				event.getSender().sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
			else if (message[0].equalsIgnoreCase("ban") && !player.isBanned())
				new cerberus.api.server.Ban(Cerberus.getthisServer(), player.getUniqueId(), null, message, true, event.isCancelled()).start();
			else if (!message[0].equalsIgnoreCase("ban") && player.isBanned() && !event.isCancelled())
				new cerberus.api.server.UnBan(null, message, true).start();
		}
	}
}
