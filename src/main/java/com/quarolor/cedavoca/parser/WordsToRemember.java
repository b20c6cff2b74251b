/*
 * SAX content handler that turns a WORDSTOREMEMBER document into a list of WordToRemember entries.
 * startElement creates the list, builds a new entry from each WORD's attributes, and raises a flag
 * for the text child being entered. characters appends text to the field that the raised flag
 * names, and endElement lowers the flag. A closing WORD adds the entry to the list. Elements are
 * matched by local name, so the parser must be namespace-aware and report local names.
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.WordToRemember;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WordsToRemember extends DefaultHandler {

    private WordToRemember word;
    /**
     * Stays null until a WORDSTOREMEMBER start tag is seen, so WORD elements must sit inside it.
     * Before that tag, getWordsToRemeber returns null.
     */
    private ArrayList<WordToRemember> wordsToRemeber;
    private Boolean inEWOrd;
    private Boolean inKWord;
    private Boolean inMeaning;
    private Boolean inPOS;
    private Boolean inAudio;

    public WordsToRemember()
    {
        // The flags are boxed Booleans that start as null, so each is set to false here. Unboxing
        // a null in characters would throw.
        inEWOrd = false;
        inKWord = false;
        inMeaning = false;
        inPOS = false;
        inAudio = false;
    }

    public ArrayList<WordToRemember> getWordsToRemeber()
    {
        return wordsToRemeber;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // A parser may deliver one element's text in several chunks, which is why text is appended
        // rather than assigned. If several flags are true at once, the first in this order wins.
        if (inEWOrd)
            word.seteWord(word.geteWord() + new String(ch, start, length));
        else if (inKWord)
            word.setkWord(word.getkWord() + new String(ch, start, length));
        else if (inMeaning)
            word.setMeaning(word.getMeaning() + new String(ch, start, length));
        else if (inAudio)
            word.setAudio(word.getAudio() + new String(ch, start, length));
        else if (inPOS)
            word.setPos(word.getPos() + new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Text between child elements arrives with every flag false, so it is dropped.
        if ("WORD".equals(localName))
            wordsToRemeber.add(word);
        else if ("EWORD".equals(localName))
            inEWOrd = false;
        else if ("KWORD".equals(localName))
            inKWord = false;
        else if ("MEANING".equals(localName))
            inMeaning = false;
        else if ("AUDIO".equals(localName))
            inAudio = false;
        else if ("POS".equals(localName))
            inPOS = false;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // WORDSTOREMEMBER starts a new list; each WORD starts a new entry built from its attributes
        if ("WORDSTOREMEMBER".equals(localName))
            wordsToRemeber = new ArrayList<WordToRemember>();
        else if ("WORD".equals(localName)) {
            word = new WordToRemember(
                    attributes.getValue("ID"),
                    attributes.getValue("SETMASTERID"),
                    attributes.getValue("USERSETDETAILSID"),
                    attributes.getValue("STATUS"));
        }
        else if ("EWORD".equals(localName))
            inEWOrd = true;
        else if ("KWORD".equals(localName))
            inKWord = true;
        else if ("MEANING".equals(localName))
            inMeaning = true;
        else if ("AUDIO".equals(localName))
            inAudio = true;
        else if ("POS".equals(localName))
            inPOS = true;
    }

}
