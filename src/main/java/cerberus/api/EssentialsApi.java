package cerberus.api;

import cerberus.Cerberus;

import java.util.ArrayList;
import java.util.List;

public class EssentialsApi{
	private List<String> jails = new ArrayList<String>();

	/**
	 * Reads again the names of the jails of the linked Essentials.
	 */
	public void update(){
		this.jails = new ArrayList<String>(Cerberus.getEssentials().getJails().getList());
	}
	
	public int getJailsCount(){
		return this.jails.size();
	}
	
	public List<String> getJailsList(){
		return this.jails;
	}
}
