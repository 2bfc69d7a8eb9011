/*
 * Runs the plugin's startup. If the server is in online mode, it probes the remote service with a
 * plain socket connection. It then builds the shared config, log, language, amnesty and command
 * objects, registers commands and listeners, and links to Essentials when that plugin is enabled.
 * With no saved token it registers the server remotely, stores the returned token and replays each
 * locally banned, muted or jailed offline player as a Ban, Mute or Jail job; with a token it asks
 * the service to confirm the registration. A failed step disables the plugin, and the static
 * object getters return null until onEnable sets them.
 */
package cerberus;

import cerberus.api.Api;
import cerberus.api.EssentialsApi;
import cerberus.api.player.Ban;
import cerberus.api.player.Jail;
import cerberus.api.player.Mute;
import cerberus.utilities.Amnesty;
import cerberus.utilities.Config;
import cerberus.utilities.Log;
import cerberus.utilities.lang;

import com.earth2me.essentials.Essentials;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Cerberus extends JavaPlugin implements Listener
{	
	//My instance
	private static Server server = null;
	
	private static lang language;
	/**
	 * These two are instance fields, unlike the statics around them, and are registered as event
	 * listeners once the service is reachable.
	 */
	private EventPreprocess EventListener;
	private CommandPreprocess CommandPreprocess;
	private static Log log;
	private static Cerberus Plugin;
	private static Config Config;
	private static Amnesty Amnesty;
	private static command Command;
	
	//My private information
	private static final String version = "0.1.5";
	private static final String configversion = "0.3";
	private static final String languageVersion = "0.3";	
	
	//Essentials instance
	private static Essentials Essentials;
	private static EssentialsApi EssentialsApi;
	private static boolean UseEssentials = false;
	/**
	 * Players whose commands are to be ignored, shared statically; addIgnoredCommand and
	 * removeIgnoredCommand keep each UUID in it at most once.
	 */
	private static final List<UUID> ignoreCommand = new ArrayList<UUID>();
	
	//Set to false on any fatal synchronization error
	private boolean NOERROR = true;
	private static List<UUID> NotifyPermissions = new ArrayList<UUID>();
	
	public void onDisable()
	{}

	public void onEnable()
	{
		//if the server is not in online mode the plugin will not work.
		if(getServer().getOnlineMode())
		{
			// Registered before the reachability probe, so this runs even when the plugin disables
			// itself later.
			getServer().getPluginManager().registerEvents(this, this);
			
			//Check the connection
			boolean reachable = false;
			Socket soc = null;
			try 
			{
				System.out.print("[Cerberus] Trying to Synchronize with Cerberus...");
				// Only tests that a TCP connection to the API host and port can be opened; any
				// exception leaves reachable false, and the finally block closes the socket
				// straight away.
				soc = new Socket(Api.getHost(),Api.getPort());
				reachable = true;
			} 
			catch (Exception e) 
			{
				//Do Nothing.
			}  
			finally 
			{
				if (soc!=null)
				{
					try 
					{
						soc.close();
					} 
					catch (Exception e) 
					{
						//Do Nothing
					}  
				}
			}
			
			
			if(reachable)
			{
				// Set first so that getPlugin() is non-null for everything constructed after this
				// point.
				Plugin = this;
				//load the config Instance
				Config = new Config();
				
				//load the log instance
				log = new Log();
				
				//load the language instance
				language = new lang();
				
				//load the Server instance
				server = getServer();
				
				//Used to check if the plugin is registered on the server.
				Api Api = new Api();
				
				Amnesty = new Amnesty();
				Command = new command();
				EventListener = new EventPreprocess();
				CommandPreprocess = new CommandPreprocess();
				// The three command names all route to the same executor instance.
				getCommand("cerberus").setExecutor(Command);
				getCommand("cerb").setExecutor(Command);
				getCommand("cr").setExecutor(Command);
				
				getServer().getPluginManager().registerEvents(EventListener, this);
				getServer().getPluginManager().registerEvents(CommandPreprocess, this);
				//if he use of Essentials plugin.
				if(Bukkit.getServer().getPluginManager().isPluginEnabled("Essentials"))
				{
					// UseEssentials stays false unless this lookup returns a non-null instance, so
					// every later Essentials call is guarded by that flag.
					Essentials = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
					if(Essentials != null)
					{
						UseEssentials = true;
						log.write(language.getMessage("ESSENTIAL.LINKED"));
						EssentialsApi = new EssentialsApi();
					}
				}
				
				// A null or empty token means the server has no registration yet, so it takes the
				// register branch; otherwise the stored token is checked remotely.
				if(getConfiguration().getToken() == null || getConfiguration().getToken().isEmpty())
				{
					Map<String,?> Result = Api.getMethod("OnNewServerRegister","&ip="+server.getIp().replace(".", "-"),"&port="+server.getPort(),"&serveurname="+server.getServerName().replace(" ", "-"),"&sid="+server.getServerId().replace(" ", "-"));
					
					if(Result!=null)
					{
						// status is compared case-insensitively with success; any other value is
						// reported through errorCode and errorMessage and marks the startup as
						// failed.
						String Statut = (String) Result.get("status");
						if(Statut.equalsIgnoreCase("success"))
						{
							@SuppressWarnings("unchecked")
							Map<String, String> response = (Map<String, String>) Result.get("response");
							
							// The token comes from the nested response map and is stored with
							// setToken; once getToken returns it non-empty, startup takes the
							// verification branch instead.
							String Token = response.get("Token");
							getConfiguration().setToken(Token);
							log.write(language.getMessage("EVENT.REGISTERSERVER.SUCCEFUL"));
							log.write(language.getMessage("EVENT.BANNEDLIST.GETTINGINFORMATION"));
							
							log.write(language.getMessage("EVENT.REGISTERSERVER.SUCCEFUL"));
							log.write(language.getMessage("EVENT.BANNEDLIST.GETTINGINFORMATION"));
							
							// The counters only tally how many jobs were started and are logged
							// after the loop. Each job gets a null sender, an argument array
							// shaped like a typed command such as ban followed by the name, and
							// the true flag.
							int ban = 0,mute = 0, jail = 0;
							for(OfflinePlayer Offp : server.getOfflinePlayers())
							{
								if(Offp.isBanned())
								{
									new Ban(null,new String[] { "ban", Offp.getName() },true).start();
									ban++;
								}
								//if essentials
								if(UseEssentials)
								{
									// Mute and jail states are read from Essentials only when it
									// is linked, so without it both counts stay 0.
									if(getEssentials().getUser(Offp.getName()).isMuted())
									{
										new Mute(null,new String[] { "mute", Offp.getName() },true).start();
										mute++;
									}
									
									if(getEssentials().getUser(Offp.getName()).isJailed())
									{
										new Jail(null,new String[] { "jail", Offp.getName() },true).start();
										jail++;
									}
								}
							}
							log.write(language.getMessage("EVENT.BANNEDLIST.DONE",ban+""));
							log.write(language.getMessage("EVENT.MUTEDLIST.DONE", mute+""));
							log.write(language.getMessage("EVENT.JAILEDLIST.DONE", jail+""));
						}
						else
						{
							log.write(language.getMessage("ERROR",Result.get("errorCode").toString(),Result.get("errorMessage").toString()));
							NOERROR = false;
						}
						
					}
					else
					{
						log.write(language.getMessage("EVENT.REGISTERSERVER.ERROR"));
						NOERROR = false;
					}
					
				}
				else
				{
					//Check if the plugin well registered		
					Map<String,?> Result = Api.getMethod("IsServerRegister","&token="+getConfiguration().getToken(),"&ip="+server.getIp().replace(".", "-"),"&port="+server.getPort(),"&serveurname="+server.getServerName().replace(" ", "-"),"&sid="+server.getServerId().replace(" ", "-"));
					
					if(Result!=null)
					{
						// On success NOERROR is set back to true. On failure, both error fields
						// are logged when present, otherwise a -1 code is written instead.
						String Statut = (String) Result.get("status");
						if(Statut.equalsIgnoreCase("success"))
							NOERROR = true;
						else
						{							
							if(Result.get("errorCode")!=null && Result.get("errorMessage")!=null)
								log.write(language.getMessage("ERROR",Result.get("errorCode").toString(),Result.get("errorMessage").toString()));
							else
								log.write(language.getMessage("ERROR","-1","Cannot ger ErrorCode."));
							NOERROR = false;
						}
					}
					else
						NOERROR = false;
				}
				
				
				// NOERROR decides the outcome: true prints the banner and logs success, false logs
				// the failure and disables the plugin.
				if(NOERROR) //if no Fatal error.
				{
					System.out.print(
							"\n\n                            /\\_/\\____,"+
							"\n                  ,___/\\_/\\ \\  ~     /" +
							"\n                  \\     ~  \\ )   XXX"+
							"\n                    XXX     /    /\\_/\\___,"+
							"\n                       \\o-o/-o-o/   ~    /"+
							"\n                        ) /     \\    XXX"+
							"\n                       _|    / \\ \\_/"+
							"\n                    ,-/   _  \\_/   \\"+
							"\n                   / (   /____,__|  )"+
							"\n                  (  |_ (    )  \\) _|"+
							"\n                 _/ _)   \\   \\__/   (_"+
							"\n         b'ger  (,-(,(,(,/      \\,),),)\n\n"); //Api logo.
					
					//successfully registered
					log.write("[Cerberus] Synchronized with Cerberus.");
				}
				else
				{			
					log.write("[Cerberus] Cannot be Synchronized with Cerberus. Cerberus Disable itself.",true);
					setEnabled(false);
				}
				
				// Runs after the registration or verification calls on both outcomes, since those
				// calls use this Api instance.
				Api.CloseApi();
			}
			else
			{
				System.out.print("[Cerberus] Cannot be Synchronized with Cerberus. Cerberus Disable itself.");
				setEnabled(false);
			}
		}
		else
		{
			System.out.print("[Cerberus] Your server isn't in Online Mode. Sorry but this plugin can support only Online Mode version. Cerberus Disable itself.");
			setEnabled(false);
		}
	}

	public static String SendMessage() 
	{
		// The tag is shown in dark purple and then the colour switches to dark gray, so any text
		// appended after the prefix appears gray.
		return ChatColor.DARK_PURPLE+"[Cerberus]"+ChatColor.DARK_GRAY;
	}

	public static lang getLanguage() 
	{
		return language;
	}
	
	public static Config getConfiguration()
	{
		return Config;
	}
	
	public static Log getlog() 
	{
		return log;
	}

	public static Cerberus getPlugin() 
	{
		return Plugin;
	}
	
	public static Amnesty getAmnesty() 
	{
		return Amnesty;
	}
	
	public static String getVersion() 
	{
		return version;
	}
	
	public static String getLanguageVersion() 
	{
		return languageVersion;
	}
	
	public static String getConfigVersion() 
	{
		return configversion;
	}
	
	public static Essentials getEssentials() 
	{
		return Essentials;
	}
	
	public static boolean getUseEssentials() 
	{
		return UseEssentials;
	}
	
	public static EssentialsApi getEssentialsApi() 
	{
		return EssentialsApi;
	}
	
	public static Server getthisServer()
	{
		return server;
	}
	
	public static List<UUID> getIgnoredCommand()
	{
		return ignoreCommand;
	}
	
	public static boolean isIgnoredCommand(UUID uuid) 
	{
		return ignoreCommand.contains(uuid);
	}
	
	public static void removeIgnoredCommand(UUID uuid) {
		
		// remove is called with a UUID object, so it removes by equality rather than by index; the
		// contains check makes unknown IDs a no-op.
		if(ignoreCommand.contains(uuid))
			ignoreCommand.remove(uuid);
	}
	
	public static void addIgnoredCommand(UUID uuid) {
		
		// The contains check keeps each UUID in the list at most once.
		if(!ignoreCommand.contains(uuid))
			ignoreCommand.add(uuid);
	}
	
	public static boolean HasPermission(Player Player, String Perm)
	{
		// Gives true only when the player is non-null, holds Perm according to hasPermission, and
		// the server has at least one world.
		for(World World : getthisServer().getWorlds())
			if(Player != null && Player.hasPermission(Perm)) return true;
		return false;
	}
	

	public static List<UUID> getNotify() {
		return NotifyPermissions;
	}

	public static void Notifyadd(UUID u) {
		// The list gains each UUID at most once, whatever the number of calls.
		if(!NotifyPermissions.contains(u)) 
			NotifyPermissions.add(u);
	}

	public static void Notifyremove(UUID u) {
		// Removing by UUID object; an absent ID leaves the list unchanged.
		if(NotifyPermissions.contains(u))
			NotifyPermissions.remove(u);
	}
	
}
