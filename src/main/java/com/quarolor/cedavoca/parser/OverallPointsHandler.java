/*
 * Reads the TODAY and TOTAL attributes of a POINTS element into a Points object. getOverallPoints
 * returns null if no POINTS element was seen, and the last one wins if there are several.
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.Points;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OverallPointsHandler extends DefaultHandler
{
	private Points overall;
	
	public void startElement(String nsURI, String strippedName, String tagName, Attributes atts) throws SAXException
	{
		if(strippedName.equals("POINTS"))
		{
			this.overall = new Points();
			// A missing or non-numeric value throws here and ends the parse.
			this.overall.setFiToday(Integer.parseInt( atts.getValue("TODAY") ));
			this.overall.setFiTotal(Integer.parseInt( atts.getValue("TOTAL") ));
		}
	}
	
	public void characters(char chars[], int start, int wlen)
	{
		
	}
	
	public void endElement(String namespaceURI, String strippedName, String tagName) throws SAXException
	{
		if(strippedName.equals("INFO"))
		{
		
		}
	}
	
	public Points getOverallPoints()
	{
		return this.overall;
	}
}
