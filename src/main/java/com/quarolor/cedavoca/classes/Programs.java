/*
 * Carries a program's URL, Name and integer ID, and ProgramsAdapter displays the Name. The
 * no-argument constructor leaves both strings null and the ID at 0.
 */
package com.quarolor.cedavoca.classes;

public class Programs {
	private String URL;
	private String Name;
	private int ID;
	
	public Programs(){
		
	}
	
	public Programs(String URL, String Name, int ID){
		this.URL = URL;
		this.Name = Name;
		this.ID = ID;
	}
	
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}

}
