/*
 * Stand-in for Bukkit's FileConfiguration: nested values read and set by dotted paths ("general.token").
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration{
	protected Map<String, Object> values = new LinkedHashMap<String, Object>();

	public abstract void load(Reader reader) throws IOException;

	public abstract void load(File file) throws IOException;

	public abstract void save(File file) throws IOException;

	public Object get(String path){
		Object value = this.values;
		for(String key : path.split("\\.")){
			if(!(value instanceof Map)){
				return null;
			}
			value = ((Map<?, ?>) value).get(key);
		}
		return value;
	}

	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}

	/**
	 * The top values by their keys (deep is not followed here).
	 */
	public Map<String, Object> getValues(boolean deep){
		// Deep is ignored, unlike in Bukkit, where true also lists every nested path.
		return new LinkedHashMap<String, Object>(this.values);
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value){
		Map<String, Object> section = this.values;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1; i++){
			if(!(section.get(keys[i]) instanceof Map)){
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		// A null value is stored under the key here, where Bukkit removes the key.
		section.put(keys[keys.length - 1], value);
	}
}
