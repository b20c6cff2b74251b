/*
 * Builds the Programs list from PROG elements, renaming the name "Voca" to "Essentials". The list
 * is created at PROGS, so PROGS must open before any PROG, and a second PROGS starts a new list.
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.Programs;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProgramsHandler extends DefaultHandler
{
	
	private String PHPUrl;
	private String name;
	private int id;
	private Programs program;
	private ArrayList<Programs> programsList;
	

	public void startElement (String nsURI, String strippedName, String tagName, Attributes attrs) throws SAXException
	{
		if(strippedName.equals("PROGS"))
		{
			this.programsList = new ArrayList<Programs>();
		}
		
		else if(strippedName.equals("PROG"))
		{
			this.PHPUrl = attrs.getValue("PHPURL");
			this.name = attrs.getValue("NAME");
			// The match is exact and case-sensitive, and a PROG without NAME throws here.
			if(this.name.equals("Voca"))
			{
				this.name = "Essentials";
			}
			// ID must be numeric, or the parse ends here.
			this.id = Integer.parseInt(attrs.getValue("ID"));
			this.program = new Programs(this.PHPUrl, this.name, this.id);
			this.programsList.add(this.program);
		}
	}
	
	public ArrayList<Programs> getProgramsList()
	{
		return this.programsList;
	}
	
}
