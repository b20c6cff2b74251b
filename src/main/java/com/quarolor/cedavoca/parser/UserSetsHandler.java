/*
 * Turns a USERSETS document into a list of Set objects, one per SET, which is added to the list at
 * its end tag. USERSETS must open first, because it creates the list. Numeric SET attributes fall
 * back to 0 when missing or not numeric. TEST1 and TEST2 elements change the most recent SET: they
 * record the voca or em usersetMasterID and reset that test's counters.
 */
package com.quarolor.cedavoca.parser;

import com.quarolor.cedavoca.classes.Set;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSetsHandler extends DefaultHandler {

    private ArrayList<Set> userSets;
    private Set userSet;
  
    public UserSetsHandler() {
    }
  
    @Override  
    public void endElement(String uri, String localName, String name)  
        throws SAXException {
        if ("SET".equals(localName)) {
        	// Adds the same object that TEST1 and TEST2 changed, so their changes are kept.
        	userSets.add(userSet);
        }
    }
  
    @Override  
    public void startElement(String namespaceURI, String localName, String qName,  
        Attributes attributes) throws SAXException {
        if ("USERSETS".equals(localName)) {
        	userSets = new ArrayList<Set>();
        } else if ("SET".equals(localName)) {
        	String title = attributes.getValue("TITLE");
        	int _listenTrainerCorrectCount = 0;
        	// parseInt(null) also throws NumberFormatException, so a missing attribute gives 0 as
        	// well.
        	try { _listenTrainerCorrectCount = Integer.parseInt(attributes.getValue("TRAINERDONE")); } catch (NumberFormatException n) { }
        	int _id = 0;
        	try { _id = Integer.parseInt(attributes.getValue("ID")); } catch (NumberFormatException n) { }
        	int _categoryId = 0;
        	try { _categoryId = Integer.parseInt(attributes.getValue("CATEGORYID")); } catch (NumberFormatException n) { }
        	int _wordsCount = 0;
        	try { _wordsCount = Integer.parseInt(attributes.getValue("WORDS")); } catch (NumberFormatException n) { }
        	int _userSetId = 0;
        	try { _userSetId = Integer.parseInt(attributes.getValue("USERSETID")); } catch (NumberFormatException n) { }
        	int _voca_AnswerCorrectCount = 0;
        	// Passed to the constructor as the voca correct count, but reset to 0 below if the SET
        	// has a TEST1 child. TEST2TRIALS and TEST2 work the same way.
        	try { _voca_AnswerCorrectCount = Integer.parseInt(attributes.getValue("TEST1TRIALS")); } catch (NumberFormatException n) { }
        	int _em_AnswerCorrectCount = 0;
        	try { _em_AnswerCorrectCount = Integer.parseInt(attributes.getValue("TEST2TRIALS")); } catch (NumberFormatException n) { }
        	
        	userSet = new Set (_id, _categoryId, title, _wordsCount, _userSetId, _voca_AnswerCorrectCount, _em_AnswerCorrectCount);
        	
        	// 듣기 연습 기록을 저장
        	userSet.setListen_record_stats(_listenTrainerCorrectCount);
        	
        } else if ("TEST1".equals(localName)) {
        	int _voca_usersetMasterID = -1;
        	// Falls back to -1 rather than 0 when USERSETMASTERID is missing or not numeric.
        	try { _voca_usersetMasterID = Integer.parseInt(attributes.getValue("USERSETMASTERID")); } catch (Exception n) { }
        	userSet.setVoca_usersetMasterID(_voca_usersetMasterID);
        	
        	// 초기값 주의 //
        	userSet.set_voca_AnswerCorrectCount(0);
        	userSet.set_voca_AnswerTotalCount(0);
        	userSet.set_voca_LatestStudyCount (0);
        	
        	// Presence of TEST1 alone sets the voca test stats to 1 and clears restudy. TEST2 does
        	// the same for em below.
        	userSet.setVoca_test_stats(1);
        	userSet.set_voca_isRestudy(false);
        	
        } else if ("TEST2".equals(localName)) {
	        int _em_usersetMasterID = -1;
	    	try { _em_usersetMasterID = Integer.parseInt(attributes.getValue("USERSETMASTERID")); } catch (Exception n) { }
	    	userSet.setEm_usersetMasterID(_em_usersetMasterID);
	    	
	    	// 초기값 주의 //
	    	userSet.set_em_AnswerCorrectCount(0);
	    	userSet.set_em_AnswerTotalCount(0);
	    	userSet.set_em_LatestStudyCount(0);
	    	
	    	userSet.setEm_test_stats(1);
	    	userSet.set_em_isRestudy(false);
        }
    }
    
  
    public ArrayList<Set> getUserSets() {
        return userSets;
    }
}
