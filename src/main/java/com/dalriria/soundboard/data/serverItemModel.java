/*
 * Carries one new sound entry, which DbGateway.newServerDBEntry_SoundTable reads through the
 * getters named after the sounds-table columns. soundType holds the name of the category column
 * that is set to 1.
 */
package com.dalriria.soundboard.data;

public class serverItemModel {
	String imagePath;
	 String name;
	 String soundPath;
	 String soundType;
	 int looped;
	public String getSoundType() {
		return soundType;
	}
	public String getZBUTTONPATH() {
		return imagePath;
	}
	public int getZISLOPPING() {
		return looped;
	}
	public String getZNAME() {
		return name;
	}
	public String getZSOUNDPATH() {
		return soundPath;
	}
	public void setSoundType(String soundType) {
		this.soundType = soundType;
	}
	public void setZBUTTONPATH(String imagePath) {
		this.imagePath = imagePath;
	}
	public void setZISLOPPING(int looped) {
		this.looped = looped;
	}
	public void setZNAME(String name) {
		this.name = name;
	}
	public void setZSOUNDPATH(String soundPath) {
		this.soundPath = soundPath;
	}
	 
	

}
