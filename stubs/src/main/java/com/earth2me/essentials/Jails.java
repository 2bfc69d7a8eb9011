/*
 * Stand-in for the jails of Essentials: their names.
 */
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.List;

public class Jails{
	private final List<String> names = new ArrayList<String>();

	public List<String> getList(){
		return this.names;
	}
}
