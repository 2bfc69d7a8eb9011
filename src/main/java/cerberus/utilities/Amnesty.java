package cerberus.utilities;

import cerberus.Cerberus;

import java.io.File;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Amnesty{
	private File amnestyFile;

	public Amnesty(){
		this.amnestyFile = new File(Cerberus.getPlugin().getDataFolder(),"amnesty.yml");
	}
	
	/**
	 * The players let in whatever Cerberus says, read from amnesty.yml: their UUIDs, with their names.
	 */
	public Map<String, Object> getList(){
		FileConfiguration amnesty = new YamlConfiguration();
		try{
			if(this.amnestyFile.exists()){
				amnesty.load(this.amnestyFile);
			}
		}
		catch(Exception e){
			Cerberus.getlog().write(e.toString());
		}
		return amnesty.getValues(false);
	}
}
