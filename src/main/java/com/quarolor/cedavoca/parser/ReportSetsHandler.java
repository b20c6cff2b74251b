/*
 * Groups report SET elements by SETMASTERID into lists of
 * "USMID||TITLE||TESTTYPE||WORDCOUNT||DATE" strings, kept in document order. The map is made once
 * in the constructor, so parsing twice with one handler merges both results.
 */
package com.quarolor.cedavoca.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ReportSetsHandler extends DefaultHandler {
	private Map<String, ArrayList<String>> FReportSetsMap;

	public Map<String, ArrayList<String>> getReportSets() {
		return this.FReportSetsMap;
	}

	public ReportSetsHandler() {
		this.FReportSetsMap = new HashMap<String, ArrayList<String>>();
	}


	public void startElement(String nsURI, String strippedName, String tagName,
			Attributes atts) throws SAXException {
		if (strippedName.equals("SET")) {
			// Keys are the parsed id re-rendered, so "007" and "7" share the list "7". A missing
			// or non-numeric id throws and ends the parse.
			int ID = Integer.parseInt(atts.getValue("SETMASTERID"));
			String item = atts.getValue("USMID") + "||"
					+ atts.getValue("TITLE") + "||"
					+ atts.getValue("TESTTYPE") + "||"
					+ atts.getValue("WORDCOUNT") + "||"
					+ atts.getValue("DATE");
			
			if (this.FReportSetsMap.containsKey(Integer.toString(ID))) {
				this.FReportSetsMap.get(Integer.toString(ID)).add(item);
			} else {
				this.FReportSetsMap.put(Integer.toString(ID),
						new ArrayList<String>());
				this.FReportSetsMap.get(Integer.toString(ID)).add(item);
			}
		}
	}

	public void endElement(String namespaceURI, String strippedName,
			String tagName) throws SAXException {
		if (strippedName.equals("REPORTSETS")) {

		}
	}

	public void characters(char chars[], int start, int wlen) {

	}
}
