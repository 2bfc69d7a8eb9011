/*
 * Stand-in host: the part of a Bukkit server that runs Cerberus, at a console. It makes an online-mode server
 * (127.0.0.1:25565, a UUID for id), adds the Essentials stand-in when asked, loads Cerberus through its plugin.yml
 * with the data folder plugins/Cerberus, enables it, then reads typed lines and prints what players are sent.
 * Start: java -Dcerberus.host=127.0.0.1 -Dcerberus.port=<port> -cp "target/classes:target/lib/*" standin.Host [options]
 * Options: offline, essentials, and players the server knows already: players=A,B ops=A banned=A,B
 * perms=A:cerberus.command,B:cerberus.notify; with essentials muted=A jailed=A jails=tower,mine
 */
package standin;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.java.JavaPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Host{
	private static final String USAGE = "[Server] Type: <name> joins | <name> quits | <name> says <text> | <name> /<command ...> | console <command ...>";
	private static final List<String> MUTES = Arrays.asList("mute", "unmute", "demute", "silence");

	public final Server server;
	private final Essentials essentials;
	private final JavaPlugin plugin;
	private final CommandSender console = new CommandSender(){
		public void sendMessage(String message){
			System.out.println("[to console] " + message.replaceAll("\u00a7.", ""));
		}
	};

	public static void main(String[] args) throws Exception{
		Host host = new Host(new File("."), args);
		System.out.println();
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			if(!line.trim().isEmpty()){
				host.type(line.trim());
			}
		}
	}

	public Host(File folder, String... options) throws Exception{
		List<String> flags = Arrays.asList(options);
		this.server = new Server("Cerberus Test Server", "127.0.0.1", 25565, UUID.randomUUID().toString(), !flags.contains("offline"));
		Bukkit.setServer(this.server);
		if(flags.contains("essentials")){
			this.essentials = new Essentials();
			this.essentials.init(this.server, new File(folder, "plugins/Essentials"), "Essentials", Collections.emptyList());
			this.server.getPluginManager().addPlugin(this.essentials);
			this.essentials.setEnabled(true);
		}
		else{
			this.essentials = null;
		}
		for(String option : options){
			String[] keyValues = option.split("=", 2);
			for(String value : keyValues.length > 1 ? keyValues[1].split(",") : new String[0]){
				know(keyValues[0], value);
			}
		}
		this.plugin = load(folder);
		this.server.getPluginManager().addPlugin(this.plugin);
		this.plugin.setEnabled(true);
	}

	private void know(String key, String value){
		if(key.equals("jails")){
			this.essentials.getJails().getList().add(value);
			return;
		}
		String name = value.split(":")[0];
		Player player = this.server.addPlayer(name);
		if(key.equals("ops")){
			player.setOp(true);
		}
		else if(key.equals("perms")){
			player.addPermission(value.substring(name.length() + 1));
		}
		else if(key.equals("banned")){
			player.setBanned(true);
		}
		else if(key.equals("muted")){
			this.essentials.getUser(name).setMuted(true);
		}
		else if(key.equals("jailed")){
			this.essentials.getUser(name).setJailed(true);
		}
	}

	/**
	 * Loads the plug-in that plugin.yml names. Its own classes are loaded anew, as a server does for each
	 * plug-in, so that nothing of an earlier start is kept.
	 */
	private JavaPlugin load(File folder) throws Exception{
		URL description = Host.class.getClassLoader().getResource("plugin.yml");
		FileConfiguration yml = new YamlConfiguration();
		yml.load(new InputStreamReader(description.openStream(), StandardCharsets.UTF_8));
		String main = yml.getString("main");
		final String own = main.substring(0, main.lastIndexOf('.') + 1);
		String base = description.toString().substring(0, description.toString().length() - "plugin.yml".length());
		ClassLoader loader = new URLClassLoader(new URL[]{new URL(base)}, Host.class.getClassLoader()){
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException{
				if(!name.startsWith(own)){
					return super.loadClass(name, resolve);
				}
				synchronized(getClassLoadingLock(name)){
					Class<?> loaded = findLoadedClass(name);
					return loaded != null ? loaded : findClass(name);
				}
			}
		};
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).newInstance();
		String name = yml.getString("name");
		plugin.init(this.server, new File(folder, "plugins/" + name), name, ((Map<?, ?>) yml.get("commands")).keySet());
		return plugin;
	}

	/**
	 * One typed line: <name> joins | <name> quits | <name> says <text> | <name> /<command ...> | console <command ...>
	 */
	public void type(String line){
		String[] words = line.split(" ", 2);
		String what = words.length > 1 ? words[1] : "";
		if(words[0].equalsIgnoreCase("console")){
			ServerCommandEvent event = new ServerCommandEvent(this.console, what);
			this.server.getPluginManager().callEvent(event);
			if(!event.isCancelled()){
				perform(this.console, what);
			}
			return;
		}
		if(what.equals("joins")){
			join(words[0]);
			return;
		}
		Player player = this.server.getPlayer(words[0]);
		if(player == null){
			System.out.println("[Server] " + words[0] + " is not online.");
		}
		else if(what.equals("quits")){
			quit(player);
		}
		else if(what.startsWith("says ")){
			AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, what.substring(5));
			this.server.getPluginManager().callEvent(chat);
			// Every online player gets the line as "<name> text" here, while Bukkit sends it to
			// the event's recipients in the event's format.
			for(Player to : chat.isCancelled() ? Collections.<Player>emptyList() : this.server.getOnlinePlayers()){
				to.sendMessage("<" + player.getName() + "> " + chat.getMessage());
			}
		}
		else if(what.startsWith("/")){
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, what);
			this.server.getPluginManager().callEvent(event);
			if(!event.isCancelled()){
				perform(player, what.substring(1));
			}
		}
		else{
			System.out.println(USAGE);
		}
	}

	private void join(String name){
		OfflinePlayer known = this.server.getOfflinePlayer(name);
		if(known.isOnline()){
			System.out.println("[Server] " + known.getName() + " is online already.");
			return;
		}
		AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(known.getName(), InetAddress.getLoopbackAddress(), known.getUniqueId());
		this.server.getPluginManager().callEvent(login);
		// Only the pre-login event can refuse a player here. The host checks no bans or whitelist
		// and fires no PlayerLoginEvent, where a Bukkit server does both before the join.
		if(login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED){
			System.out.println("[Server] " + known.getName() + " is refused: " + login.getKickMessage().replaceAll("\u00a7.", ""));
			return;
		}
		Player player = this.server.addPlayer(known.getName());
		player.setOnline(true);
		System.out.println("[Server] " + player.getName() + " (" + player.getUniqueId() + ") joined the game");
		this.server.getPluginManager().callEvent(new PlayerJoinEvent(player));
	}

	private void quit(Player player){
		this.server.getPluginManager().callEvent(new PlayerQuitEvent(player));
		player.setOnline(false);
		System.out.println("[Server] " + player.getName() + " left the game");
	}

	/**
	 * What the server itself does of a command, once the plug-ins' handlers have let it through.
	 */
	private void perform(CommandSender sender, String line){
		String[] words = line.split(" ");
		String label = words[0].toLowerCase();
		PluginCommand command = this.plugin.getCommand(label);
		if(command != null && this.plugin.isEnabled()){
			command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		OfflinePlayer target = this.server.getOfflinePlayer(words.length > 1 ? words[1] : "");
		User user = this.essentials == null ? null : this.essentials.getUser(target.getName());
		if(words.length < 2){
			System.out.println("[Server] Unknown command, or no player named.");
		}
		else if(label.equals("ban") || label.equals("pardon") || label.equals("unban")){
			target.setBanned(label.equals("ban"));
			System.out.println("[Server] " + target.getName() + (target.isBanned() ? " is banned" : " is not banned"));
			if(target.isBanned() && target.isOnline()){
				// Banning an online player fires only PlayerQuitEvent here, while Bukkit fires
				// PlayerKickEvent first.
				quit(target.getPlayer());
			}
		}
		else if(label.equals("kick") && target.isOnline()){
			// Kicking fires only PlayerQuitEvent, while Bukkit fires PlayerKickEvent first, and a
			// handler there may cancel the kick.
			quit(target.getPlayer());
		}
		else if(user != null && MUTES.contains(label)){
			user.setMuted(!user.isMuted());
			System.out.println("[Server] " + target.getName() + (user.isMuted() ? " is muted" : " is not muted"));
		}
		else if(user != null && (label.equals("jail") || label.equals("unjail") || label.equals("dejail"))){
			user.setJailed(label.equals("jail") && !user.isJailed() && words.length > 2 && this.essentials.getJails().getList().contains(words[2]));
			System.out.println("[Server] " + target.getName() + (user.isJailed() ? " is jailed" : " is not jailed"));
		}
		else{
			System.out.println("[Server] Unknown command, or " + words[1] + " is not online.");
		}
	}
}
