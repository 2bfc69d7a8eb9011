/*
 * Checks each pre-login with a remote service through Api and keeps Cerberus's notify list in step
 * with joins and quits. The pre-login handler sends the UUID, name, IP, configured level and
 * token, then reads "status"; on success, the "Kick" and "Level" response fields decide the
 * outcome, and the amnesty list can override a kick. Each outcome is logged and reported to
 * notify-list users, and the Api is closed at the end. Joins add ops and permission holders to the
 * notify list and quits remove them, while one hardcoded account name triggers broadcast greetings
 * and sounds.
 */
package cerberus;

import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class EventPreprocess extends Thread implements Listener{
			
	/**
	 * Level names are indexed by the service's "Level" value, which must be 0 to 4; for example,
	 * "3" prints "Orange".
	 */
	private final String[] slevel = {"White","Green","Yellow","Orange","Red"};

	// check login player with async login
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onAsyncPlayerLoginEvent(AsyncPlayerPreLoginEvent event){
		// a login that another plugin refused stays refused
		if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED)
			return;
		
		String PlayerName = event.getName();
		
		UUID PlayerUUID = event.getUniqueId();
		
		String AddressIp = event.getAddress().getHostAddress();
		
		// A new Api is made for each login and closed after the response is handled.
		Api api = new Api();
		
		
		// Each parameter is passed as a "&key=value" fragment after the method name.
		Map<String, ?> result = api.getMethod("onAsyncPlayerLoginEvent","&uuid="+PlayerUUID,"&username="+PlayerName,"&ip="+AddressIp,"&level="+Cerberus.getConfiguration().getLevelConverted(),
												"&token="+Cerberus.getConfiguration().getToken());

		if (result != null){
			// get reponse
			String Statut = (String) result.get("status");

			// Any status other than "success" is treated as a service error carrying errorCode and
			// errorMessage.
			if (Statut.equalsIgnoreCase("success")){
				// get Kick event and check
				@SuppressWarnings("unchecked")
				Map<String, String> response =(Map<String, String>) result.get("response");

				String Kick = response.get("Kick");
				// Level is parsed before the kick decision so that every branch can name it; a
				// non-numeric value throws NumberFormatException.
				int level = Integer.parseInt(response.get("Level"));
				// Only "1" refuses the login, and only if the UUID is not a key in the amnesty
				// list; any other value allows it.
				if (Kick.equalsIgnoreCase("1")){
					
					// check amnesty
					if (!Cerberus.getAmnesty().getList().containsKey(PlayerUUID.toString())){
						// cancel login
						event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.DARK_RED+Cerberus.getLanguage().getMessage("EVENT.KICK.MESSAGE")+ChatColor.GRAY+Cerberus.getLanguage().getMessage("EVENT.KICK.INFOS"));
						// send info to Notify Users
						if (Cerberus.getConfiguration().getMessage()){
							// The message flag is checked both before and inside the loop, so
							// notify users are messaged only when it is enabled.
							for(UUID uuid:Cerberus.getNotify()){
								if (Cerberus.getConfiguration().getMessage()){
									Cerberus.getthisServer().getPlayer(uuid).sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.KICK.PLAYEREXPULSED",PlayerName,slevel[level]));
								}
							}
						}
						// log info
						Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.PLAYEREXPULSED",PlayerName,PlayerUUID.toString(),slevel[level]));
						
					}else{
						//allow login
						event.allow();
						// send info to Notify Users
						if (Cerberus.getConfiguration().getMessage()){
							for(UUID uuid:Cerberus.getNotify()){
								if (Cerberus.getConfiguration().getMessage()){
									Cerberus.getthisServer().getPlayer(uuid).sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.LOGIN.AMNESTY",PlayerName,slevel[level]));
								}
							}
						}
						// log info
						Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.LOGIN.AMNESTY",PlayerName, PlayerUUID.toString(),slevel[level]));
					}
				// none Kick event
				}else{
					// allow login
					event.allow();
					// send info to Notify Users
					for(UUID uuid:Cerberus.getNotify()){
						if (Cerberus.getConfiguration().getMessage()){
							Cerberus.getthisServer().getPlayer(uuid).sendMessage(Cerberus.SendMessage()+ Cerberus.getLanguage().getMessage("EVENT.LOGIN.ACCEPT",PlayerName,slevel[level]));
						}
					}
					// message and bell for Master.
					for (Player player:Cerberus.getPlugin().getServer().getOnlinePlayers()){
						// The name check sits inside the loop, so every online player gets the
						// greeting and the thunder sound; the configured language "french" or
						// "francais" picks the French text.
						if (event.getName().equalsIgnoreCase("Nyxel")){
							if (!Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("french") && !Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("francais")){			
								player.sendMessage(Cerberus.SendMessage()+ ChatColor.WHITE + "> Welcome, Master Nyxel ! '");
							}else{
								player.sendMessage(Cerberus.SendMessage()+ ChatColor.WHITE + "> Bonjour, Maitre Nyxel ! ");
							}
							// The sound plays at each listener's own location with volume 100 and
							// pitch 1.
							player.playSound(player.getLocation(),Sound.AMBIENCE_THUNDER,100,1);		
						}
					}
					// log info
					Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.LOGIN.ACCEPT",PlayerName, PlayerUUID.toString(),slevel[level]));
				}
			// error returned by the server
			}else{
				// On a service error, every notify-list user is messaged whatever the message flag
				// says, and the login result is left unchanged.
				String ErrorCode = (String)result.get("errorCode");
				String ErrorMessage = (String)result.get("errorMessage");
				for ( UUID uuid:Cerberus.getNotify()){
					Cerberus.getthisServer().getPlayer(uuid)
					.sendMessage(Cerberus.SendMessage()
					+ Cerberus.getLanguage().getMessage("ERROR",ErrorCode,ErrorMessage
					+" Error occur when "+PlayerName+" try to log in."));
				}
				Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR",ErrorCode,ErrorMessage+" Error occur when "+PlayerName+" try to log in."));
			}
			
		// none communication with Server	
		} else {
			// A null result means the service gave no answer; this is only logged, with code "-1",
			// so the login proceeds as allowed.
			Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR","-1","Cannot Communicate with the Server. Error occur when "+PlayerName+" try to log in."));
		}
		api.CloseApi();	
		
	}

	/*
	 * Add and remove admin to the notify list
	 * */

	// remove Ops and players with permission from the Notify list
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void PlayerQuitEvent(PlayerQuitEvent event){
		
		// On quit, the hardcoded account triggers a farewell and a teleport sound for all online
		// players, in French or English.
		String PlayerName = event.getPlayer().getName();
		// farewell for the master account
		if (PlayerName.equalsIgnoreCase("Nyxel")){
			for (Player player:Cerberus.getPlugin().getServer().getOnlinePlayers()){
				if (!Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("french") && !Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("francais")){
					player.sendMessage(Cerberus.SendMessage()+ ChatColor.WHITE + "> See you later, Master Nyxel ! ");
				}
				else{
					player.sendMessage(Cerberus.SendMessage()+ ChatColor.WHITE + "> A la prochaine, Maitre Nyxel ! ");
				}
				player.playSound(player.getLocation(),Sound.ENDERMAN_TELEPORT,100,1);
			}
		}

		
		// The UUID is removed only if it is present in the notify list.
		if (Cerberus.getNotify().contains(event.getPlayer().getUniqueId()))
			Cerberus.Notifyremove(event.getPlayer().getUniqueId());
	}
	
	// add Ops and player with permission in notify list
	@EventHandler(priority = EventPriority.MONITOR) 
	public void onPlayerJoin(PlayerJoinEvent event){
	    // Being an op or having either of the two notify permissions is enough to be added to the
	    // notify list on join.
	    if  (event.getPlayer().isOp() || event.getPlayer().hasPermission("cerberus.notify") || event.getPlayer().hasPermission("cerberus.cerberus.notify")){
	    		Cerberus.Notifyadd(event.getPlayer().getUniqueId());
			}
	}
}
