/*
 * Runs the plug-in's command. When the first argument is "ignore", in any case, and the sender is
 * a player, it flips that player's UUID in and out of Cerberus' set of players with ignore mode
 * on, then tells them the new state. When a non-player asks, it sends a players-only message
 * instead. Any other arguments, or none, send the version. Each reply starts with
 * Cerberus.SendMessage() and takes its text from the loaded language file.
 */
package cerberus;

import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class command implements CommandExecutor{

	/**
	 * /cerberus, /cerb, /cr: the version; with "ignore", toggles the sender's ignore mode.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(args.length > 0 && args[0].equalsIgnoreCase("ignore")){
			if(sender instanceof Player){
				UUID uuid = ((Player) sender).getUniqueId();
				if(Cerberus.isIgnoredCommand(uuid)){
					Cerberus.removeIgnoredCommand(uuid);
					sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("COMMAND.IGNORE.OFF"));
				}
				else{
					Cerberus.addIgnoredCommand(uuid);
					sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("COMMAND.IGNORE.ON"));
				}
			}
			else{
				sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("COMMAND.IGNORE.PLAYERONLY"));
			}
		}
		else{
			sender.sendMessage(Cerberus.SendMessage() + Cerberus.getLanguage().getMessage("COMMAND.VERSION", Cerberus.getVersion()));
		}
		// Returning true on every path means Bukkit never shows the command's usage text.
		return true;
	}
}
