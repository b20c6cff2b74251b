package com.quarolor.cedavoca.parser;

import android.util.Log;
import android.webkit.CookieManager;

import com.quarolor.cedavoca.VocaApplication;
import com.quarolor.cedavoca.security.RequestInfo;
import com.quarolor.cedavoca.security.SecurityHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX parse with a handler supplied by the caller, reading the XML either from the local
 * database or from a URL.
 */
public class androidXMLParser{

    private StringBuilder lessonSetXML;
    private StringBuilder topicSetXML;
    private StringBuilder StudiesSetXML;
    private StringBuilder strBldrXML;
    private VocaApplication vocaApp;

    public androidXMLParser() {
    }

    /**
     * Parses XML with the given handler. For whichParser 2, 3, 4 and 6 the XML is read from the
     * local database; for 1, 5 and 7 it is fetched from url.
     *
     * @param url represents the data source url.
     * @param appCtxt the application, saved for use throughout the parser
     * @param whichParser selects where the XML comes from
     * @param whichTopic passed to the words-to-remember and report queries
     * @param whichCategoryOrFileEndWith not used
     * @param categoryId passed to the studies query
     * @param handler the handler that receives the parse events
     *
     * @return the handler, or null when the reader could not be created or reading failed
     *
     * @throws IOException
     */

     public DefaultHandler ParseMe(URL url, VocaApplication appCtxt, int whichParser,
       String whichTopic, String whichCategoryOrFileEndWith, String categoryId, DefaultHandler handler) throws IOException {

         vocaApp = appCtxt;  //save the application context for use throughout the Parser

         // These sources set strBldrXML, which the string branch below parses. The network sources
         // 1, 5 and 7 leave it untouched.
         if (whichParser == 2)
           strBldrXML = lessonSetXML = vocaApp.getDaoManager().getDaoDBRetrieval().getVocaListenWords(url);
         else if (whichParser == 3)
           strBldrXML = StudiesSetXML = vocaApp.getDaoManager().getDaoDBRetrieval().getCategoryMain_Studies("1", categoryId);
         else if (whichParser == 4)
           strBldrXML = StudiesSetXML = vocaApp.getDaoManager().getDaoDBRetrieval().getWordsToRemember("1", whichTopic);
         else if (whichParser == 6)
           strBldrXML = StudiesSetXML = vocaApp.getDaoManager().getDaoDBRetrieval().getReportSets(url, "1", whichTopic);

         SAXParserFactory spf = SAXParserFactory.newInstance();
         spf.setNamespaceAware(true);
         SAXParser sp = null;
         // A SAXException here ends the call with null.
         try {
             sp = spf.newSAXParser();
         } catch (ParserConfigurationException e1) {
             e1.printStackTrace();
         } catch (SAXException e) {
             e.printStackTrace();
             return null;
         }
         // Get the XMLReader of the SAXParser we created.
         XMLReader xr = null;
         try {
             xr = sp.getXMLReader();
         } catch (SAXException e) {
             e.printStackTrace();
             return null;
         }
         // Do not resolve external entities where the reader supports switching them off
         try {
             xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
             xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (SAXException e) {
             // feature not supported by this reader
         }
         // Apply the handler to the XML-Reader
         xr.setContentHandler(handler);
         // openConnection does not contact the server. Only getInputStream below does, and only
         // for sources 1, 5 and 7.
         URLConnection conn = url.openConnection();
         InputSource source = null;

         if (whichParser == 1 || whichParser == 5 || whichParser == 7) {
              // Without request info, the request is sent with none of these headers.
              if (vocaApp.getRequestInfo() != null){
                    RequestInfo requestInfo = vocaApp.getRequestInfo();
                    String cookie = vocaApp.getCookieManager().getCookie();
                    String md5Cookie = SecurityHelper.MD5(cookie);
                    String custHeader = requestInfo.getPassword() + md5Cookie;
                    // KEY is the MD5 of the password followed by the MD5 of the current cookie, so
                    // it changes whenever the cookie changes.
                    String userKey = SecurityHelper.MD5(custHeader);
                    conn.setRequestProperty("KEY", userKey);
                    conn.setRequestProperty("User-Agent", requestInfo.getUseAgent());
                    conn.setRequestProperty("Salt", requestInfo.getSalt());
                    conn.setRequestProperty("Auth", requestInfo.getAuth());
                    conn.setRequestProperty("Referer", requestInfo.getReferer());
                    conn.setRequestProperty("Authorization", requestInfo.getAuthorization());
              }
              source = new InputSource(conn.getInputStream());
         }
         else
          source = new InputSource(new StringReader(strBldrXML.toString()));
        // An IOException while reading returns null. A SAXException still returns the handler with
        // whatever it collected before the error.
        try {
            xr.parse(source);
        } catch (IOException e3) {
            e3.printStackTrace();
            return null;
        } catch (SAXException e1) {
            e1.printStackTrace();
        } finally {
            // The network sources' stream is closed whether or not the parse succeeded
            if (source.getByteStream() != null)
                source.getByteStream().close();
        }
        return handler;
     }

    /**
     * Reads the stream as UTF-8 text, line by line.
     *
     * @param vocaStream the stream to read
     *
     * @return the text, or an empty string when the stream is null
     *
     * @throws IOException
     */
    public String convertStreamToString(InputStream vocaStream) throws IOException {
        // Every line, including the last, ends in "\n", whatever line endings the input used.
        if (vocaStream != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(vocaStream, "UTF-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
    * Logs the names of the cookies stored for the url.
    *
    * @param url
    * @return always null
    */
    private String getCookies(String url) {
         String cookieStr = null;
         CookieManager cookieManager = CookieManager.getInstance();
         cookieStr = cookieManager.getCookie(url);
         // Only the part of each cookie before its first '=' is logged.
         String[] cookieArray = cookieStr.split(";");
         for (String s : cookieArray)
            Log.i("Cookie", s.split("=", 2)[0].trim());
         return null;
    }

 }
