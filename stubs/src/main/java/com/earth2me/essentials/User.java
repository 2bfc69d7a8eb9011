/*
 * Stand-in for an Essentials user: muted or not, jailed or not.
 */
package com.earth2me.essentials;

public class User{
	private boolean muted = false;
	private boolean jailed = false;

	public boolean isMuted(){
		return this.muted;
	}

	public void setMuted(boolean muted){
		this.muted = muted;
	}

	public boolean isJailed(){
		return this.jailed;
	}

	public void setJailed(boolean jailed){
		this.jailed = jailed;
	}
}
