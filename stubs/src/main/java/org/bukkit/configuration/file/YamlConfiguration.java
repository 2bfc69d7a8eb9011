/*
 * Stand-in for Bukkit's YamlConfiguration: a FileConfiguration read from and written to YAML by SnakeYAML.
 */
package org.bukkit.configuration.file;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class YamlConfiguration extends FileConfiguration{

	@SuppressWarnings("unchecked")
	public void load(Reader reader) throws IOException{
		try{
			Object loaded = new Yaml().load(reader);
			// A top level that is not a map gives no values here, where Bukkit throws
			// InvalidConfigurationException.
			this.values = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<String, Object>();
		}
		catch(RuntimeException e){
			// Bad YAML comes out as an IOException here, not Bukkit's
			// InvalidConfigurationException.
			throw new IOException(e.getMessage(), e);
		}
		finally{
			reader.close();
		}
	}

	public void load(File file) throws IOException{
		load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
	}

	public void save(File file) throws IOException{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
		try{
			new Yaml(options).dump(this.values, writer);
		}
		finally{
			writer.close();
		}
	}
}
