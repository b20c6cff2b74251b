/*
 * Parses category and set lists from element attributes alone, and ignores text content. Each CAT
 * is filed under its PARENTID and each SET under its CATID, in two maps from that id to a list of
 * entries joined with "||", kept in document order. Map keys are the id parsed and re-rendered,
 * while entries keep the raw attribute text: CAT ID=12 PARENTID=03 TTL=Verbs ODR=2 is stored under
 * "3" as "12||03||Verbs||2".
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.WordToRemember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CategoriesSetsHandler extends DefaultHandler {
	private Map<String, ArrayList<String>> FCategoryMap;
	private Map<String, ArrayList<String>> FSetMap;
	

	public Map<String, ArrayList<String>> getCategoriesSets() {
		return this.FCategoryMap;
	}

	public Map<String, ArrayList<String>> getSetsMap() {
		return this.FSetMap;
	}

	public ArrayList<WordToRemember> getWordsToRemeber() {
		return this.wordsToRemeber;
	}

	public CategoriesSetsHandler() {
		this.FCategoryMap = new HashMap<String, ArrayList<String>>();
		this.FSetMap = new HashMap<String, ArrayList<String>>();
	}

	private Boolean inEWOrd = false;
	private Boolean inKWord = false;
	private Boolean inMeaning = false;
	private Boolean inPOS = false;
	private Boolean inAudio = false;

	private WordToRemember word;
	private ArrayList<WordToRemember> wordsToRemeber;

	public void characters(char[] ch, int start, int length) {
	}

	public void endElement(String uri, String localName, String name) {
		if (localName.equals("CATEGORY")) {

		}
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("CAT")) {
			// A missing or non-numeric PARENTID throws NumberFormatException here, which ends the
			// parse.
			int parentID = Integer.parseInt(attributes.getValue("PARENTID"));
			String item = attributes.getValue("ID") + "||"
					+ attributes.getValue("PARENTID") + "||"
					+ attributes.getValue("TTL") + "||"
					+ attributes.getValue("ODR");
			if (this.FCategoryMap.containsKey(Integer.toString(parentID))) {
				this.FCategoryMap.get(Integer.toString(parentID)).add(item);
			} else {
				this.FCategoryMap.put(Integer.toString(parentID),
						new ArrayList<String>());
				this.FCategoryMap.get(Integer.toString(parentID)).add(item);
			}
		}
		if (localName.equals("SET")) {
			// CATID follows the same rule, so SET ID=5 CATID=3 TTL=Food becomes "5||3||Food" under
			// the key "3".
			int CATID = Integer.parseInt(attributes.getValue("CATID"));
			String item = attributes.getValue("ID") + "||"
					+ attributes.getValue("CATID") + "||"
					+ attributes.getValue("TTL");
			if (this.FSetMap.containsKey(Integer.toString(CATID))) {
				this.FSetMap.get(Integer.toString(CATID)).add(item);
			} else {
				this.FSetMap.put(Integer.toString(CATID),
						new ArrayList<String>());
				this.FSetMap.get(Integer.toString(CATID)).add(item);
			}
		}

	}
}
