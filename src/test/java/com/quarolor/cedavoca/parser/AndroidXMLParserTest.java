/*
 * Checks that androidXMLParser and its handlers turn the server's XML replies into programs and
 * words, and that VocaWordsHandler leaves out a WORD without its ID. The first test fetches the
 * replies over HTTP, passing 1 for programs and 2 for words. The second test parses inline XML
 * with a namespace-aware SAX parser, as the handlers need.
 */
package com.quarolor.cedavoca.parser;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;

import com.quarolor.cedavoca.Host;
import com.quarolor.cedavoca.VocaApplication;
import com.quarolor.cedavoca.classes.Programs;
import com.quarolor.cedavoca.classes.TestVocaWord;
import com.quarolor.cedavoca.classes.VocaWord;
import com.quarolor.cedavoca.commons.CIPath;

import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The handlers match elements by localName, which only a namespace-aware SAX parser fills. */
@RunWith(RobolectricTestRunner.class)
public class AndroidXMLParserTest extends Host {

    @Test
    public void programsAndWordsRepliesGiveTheProgramsAndTheWords() throws Exception {
        VocaApplication app = signedInApp();
        String path = new CIPath(app).getHTTPPath();
        ProgramsHandler programs = (ProgramsHandler) new androidXMLParser().ParseMe(
                new URL(path + "getprograms.php"), app, 1, "0", "0", "1", new ProgramsHandler());
        assertEquals(Arrays.asList("Essentials", "Grammar"),
                programs.getProgramsList().stream().map(Programs::getName).collect(toList()));

        VocaWordsHandler words = (VocaWordsHandler) new androidXMLParser().ParseMe(
                new URL(path + "getvocawords.php?SetMasterID=104"), app, 2, "104", "1101", "1", new VocaWordsHandler(VocaWordsHandler.TEST_VOCAWORD));
        // Set 104's English words, in the order of the reply.
        assertEquals(Arrays.asList("bread", "rice", "ice cream"),
                words.getTestWords().stream().map(TestVocaWord::geteWord).collect(toList()));
    }

    @Test
    public void aWordWithoutItsNumericIdIsLeftOutInBothModes() throws Exception {
        // The second WORD has no ID attribute, so only rice should remain.
        String xml = "<VOCAWORDS><WORD ID=\"5\" EWORD=\"rice\" SETDETAILSID=\"2\" LEVEL=\"1\"><EWORD>rice</EWORD><KWORD>쌀</KWORD></WORD>"
                + "<WORD EWORD=\"egg\" SETDETAILSID=\"3\" LEVEL=\"1\"><EWORD>egg</EWORD><KWORD>달걀</KWORD></WORD></VOCAWORDS>";
        // TEST_VOCAWORD keeps the English words and LISTEN_RECORD_VOCAWORD keeps the Korean
        // versions; both leave out egg.
        assertEquals(Arrays.asList("rice"), parse(xml, new VocaWordsHandler(VocaWordsHandler.TEST_VOCAWORD))
                .getTestWords().stream().map(TestVocaWord::geteWord).collect(toList()));
        assertEquals(Arrays.asList("쌀"), parse(xml, new VocaWordsHandler(VocaWordsHandler.LISTEN_RECORD_VOCAWORD))
                .getListenWords().stream().map(VocaWord::getKoreanVersion).collect(toList()));
    }

    private static VocaWordsHandler parse(String xml, VocaWordsHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, localName is not filled and the handlers match no element.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
        return handler;
    }
}
