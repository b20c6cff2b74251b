/*
 * Parses a word list in one of two modes fixed by the constructor: LISTEN_RECORD_VOCAWORD fills
 * listenWords with VocaWord objects, and TEST_VOCAWORD fills testWords with TestVocaWord objects.
 * Any other type value collects nothing. startElement creates the word at WORD from its attributes
 * and raises one flag for each text child. characters appends text to the field of the raised
 * flag, and endElement lowers the flag and, at WORD, adds the word to the list. Text is appended
 * rather than set because SAX may split one element's text across several characters calls.
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VocaWordsHandler extends DefaultHandler{
	public static final int TEST_VOCAWORD = 0;
    public static final String TEST_BASE_URL = "http://words.example/getvocawords.php?";
    
    public static final int LISTEN_RECORD_VOCAWORD = 1;
    public static final String LISTEN_RECORD_BASE_URL = "http://words.example/trainer_getvoca.php?";
    // 해당 값에 의해, 불러 오기전의 기본 파싱 형태가 달라져야 한다.
    //(0:voca or em test / 1: listen test)
    private int vocaWordType;
	private ArrayList<VocaWord> listenWords;
	private ArrayList<TestVocaWord> testWords;
    private Boolean inMeaning;
	private Boolean inPos;
	private Boolean inKword;
	private Boolean inEWord;
	private Boolean inTestKWord;
	private Boolean inSentenceID;
	private Boolean inTestPos;
	private Boolean inPhonetic;
	private Boolean inTestMeaning;
	private Boolean inAudio;
	private VocaWord vocaWord;
	private TestVocaWord testVocaWord;
    
    public ArrayList<VocaWord> getListenWords() {
		return this.listenWords;
	}
	
    public ArrayList<TestVocaWord> getTestWords() {
		return this.testWords;
	}
    
	public VocaWordsHandler(int vocaWordType ) {
		listenWords = new ArrayList<VocaWord>();
		testWords = new ArrayList<TestVocaWord>();
		this.vocaWordType = vocaWordType;
		// Every flag starts false, so text between elements is dropped.
		inMeaning = inPos = inKword = inEWord = inTestKWord = inSentenceID = inTestPos = inPhonetic = inTestMeaning = inAudio = false;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
		    // Flags are tested in a fixed order, and only the first raised one receives the text.
		    if ( LISTEN_RECORD_VOCAWORD == vocaWordType ) {
		    	if (inPos) {
					vocaWord.setPOS(vocaWord.getPOS() + new String(ch, start, length) );
				} 
				else if (inMeaning) {
					vocaWord.setMeaning( vocaWord.getMeaning() + new String(ch, start, length) );
				}
				else if(inKword)
				{
					// KWORD text goes to koreanVersion in this mode and to kWord in test mode.
					vocaWord.setKoreanVersion( vocaWord.getKoreanVersion() + new String(ch, start, length));
				}
	    	}
		    else if ( TEST_VOCAWORD == vocaWordType ) {
		    	if (inEWord) {
					testVocaWord.seteWord(testVocaWord.geteWord() + new String(ch, start, length));
				} else if (inTestKWord) {
					testVocaWord.setkWord( testVocaWord.getkWord() + new String(ch, start, length) );
				} else if (inTestPos) {
					testVocaWord.setPOS(testVocaWord.getPOS() + new String(ch, start, length));
				} else if (inPhonetic) {
					testVocaWord.setPhonetic(testVocaWord.getPhonetic() + new String(ch, start, length));
				} else if(inTestMeaning){
					testVocaWord.setMeaning(testVocaWord.getMeaning() + new String(ch, start, length));
				} else if(inAudio){
					testVocaWord.setAudio(testVocaWord.getAudio() + new String(ch, start, length));
				}
	    	}
		}
		catch(Exception e) {
			// An error here prints and skips this piece of text only; parsing goes on.
			e.printStackTrace();
		}
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		try {
		    if ( LISTEN_RECORD_VOCAWORD == vocaWordType ) {
				if ("WORD".equals(localName)) {
					// A word whose start failed is null here and is not added.
					if (vocaWord != null) {
						listenWords.add(vocaWord);
					}
				} else if ("POS".equals(localName)) {
					inPos = false;
				} else if("MEANING".equals(localName)) {
					inMeaning=false;
				}
				else if("KWORD".equals(localName)){
					inKword=false;
				}
		    }
		    else if( TEST_VOCAWORD == vocaWordType ) {
		    	// The same word object stays current until the next WORD start, so later text only
		    	// reaches it while a flag is raised.
		    	if ("WORD".equals(localName)) {
					if (testVocaWord != null) {
						testWords.add(testVocaWord);
					}
				} else if ("EWORD".equals(localName)) {
					inEWord = false;
				} else if ("KWORD".equals(localName)) {
					inTestKWord = false;
				} else if ("POS".equals(localName)) {
					inTestPos = false;
				} else if ("PHONETIC".equals(localName)) {
					inPhonetic = false;
				} else if("MEANING".equals(localName)) {
					inTestMeaning = false;
				} else if("SENTENCE".equals(localName)) {
				} else if("AUDIO".equals(localName)) {
					inAudio = false;
				}
		    }
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		try {
			if ( LISTEN_RECORD_VOCAWORD == vocaWordType ) {
				if ("WORD".equals(localName)) {
					// A missing or non-numeric ID throws here, and the catch below clears the
					// word.
					vocaWord = new VocaWord(Integer.parseInt(attributes.getValue("ID")),
							attributes.getValue("EWORD"));
				} else if ("POS".equals(localName)) {
					this.inPos = true;
				} else if ("MEANING".equals(localName)) {
					inMeaning = true;
				}
				else if ("KWORD".equals(localName)) {
					inKword = true;
				}
		    }
			else if ( TEST_VOCAWORD == vocaWordType ) {
				if ("WORD".equals(localName)) { 
					// ID, SETDETAILSID and LEVEL are all required; if any is missing or not
					// numeric, the word is cleared.
					testVocaWord = new TestVocaWord(Integer.parseInt(attributes.getValue("ID")), Integer.parseInt(attributes.getValue("SETDETAILSID")), Integer.parseInt(attributes.getValue("LEVEL")));
				} else if ("EWORD".equals(localName)) {
					inEWord = true;
				} else if ("KWORD".equals(localName)) {
					inTestKWord = true;
				} else if ("POS".equals(localName)) {
					inTestPos = true;
				} else if ("PHONETIC".equals(localName)) {
					inPhonetic = true;
				} else if ("MEANING".equals(localName)) {
					inTestMeaning = true;
				} else if ("SENTENCE".equals(localName)) {
					int _sentenceID = 0 ;
					// Only the ID attribute of SENTENCE is kept, with 0 as the fallback. No flag
					// is set for it, so its text is not stored.
					try { _sentenceID = Integer.parseInt(attributes.getValue("ID") );} catch ( Exception e ) { }
					testVocaWord.setSentenceID( _sentenceID );
				} else if ("AUDIO".equals(localName)) {
					inAudio = true;
				}
		    }
		}
		catch(Exception e){
			// A word whose attributes don't parse is left out: its text and end tag go to no word
			vocaWord = null;
			// Both words are cleared whatever the mode.
			testVocaWord = null;
			e.printStackTrace();
		}
	}
}
