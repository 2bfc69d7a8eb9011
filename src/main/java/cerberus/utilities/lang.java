package cerberus.utilities;

import cerberus.Cerberus;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class lang{
	private FileConfiguration messages;

	/**
	 * Reads the bundled file of the configured language, or the English one when it has none.
	 */
	public lang(){
		this.messages = new YamlConfiguration();
		InputStream in = Cerberus.getPlugin().getResource("lang/" + Cerberus.getConfiguration().getLanguage() + ".yml");
		if(in == null){
			in = Cerberus.getPlugin().getResource("lang/english.yml");
		}
		try{
			this.messages.load(new InputStreamReader(in, "UTF-8"));
		}
		catch(Exception e){
			Cerberus.getlog().write(e.toString());
		}
	}
	
	/**
	 * The message of the key, with {0}, {1}... replaced by the args in order.
	 */
	public String getMessage(String key, String... args){
		String message = this.messages.getString(key);
		for(int i = 0; i < args.length; i++){
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return message;
	}
}
