/*
 * Reads vocabulary study data from a local SQLite database and turns it into text for the app: an
 * HTML report of per-round results, a delimited list of categories, score summaries, and XML
 * documents for sets, words, studies and words still to remember. Several methods instead post a
 * fixed flag to a URL through HTTPLib and return the response body without its last character. The
 * constructor stores the database and the application, and every method shares them; the
 * application supplies the localized strings for the report. getUserSets_STANDALONE calls
 * getStudyScoreDetail twice per set to fill its TEST1 and TEST2 elements, and the XML builders
 * escape ampersands over the finished text.
 */
package com.quarolor.cedavoca.db.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;

import com.quarolor.cedavoca.R;
import com.quarolor.cedavoca.VocaApplication;
import com.quarolor.cedavoca.commons.HTTPLib;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DaoDBRetrieval {

	/**
	 * Every query in this class runs on this handle; nothing here opens or closes it.
	 */
	private SQLiteDatabase database;
	/**
	 * Cast from the constructor's context; it supplies the report's localized strings and is
	 * passed to HTTPLib by the network methods.
	 */
	private VocaApplication vocaApp;
	/**
	 * HTML builder opened in the constructor with the head and meta tag, then completed by
	 * getDBDataHTMLReport, which appends the style, body and tables.
	 */
	private StringBuilder fsbHTML;

	/**
	 * The context must be a VocaApplication, or the cast below throws ClassCastException; only the
	 * opening of the HTML head is written here.
	 */
	public DaoDBRetrieval(SQLiteDatabase objDB, Context context) {
		this.database = objDB;
		vocaApp = (VocaApplication) context;

		fsbHTML = new StringBuilder();
		fsbHTML.append("<html>"
				+ "<head>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
	}

	/**
	 * The second "||" field of source is the set master id. The method first reads one iStudyCount
	 * for that set and test type, then walks at most three consecutive study counts from it,
	 * adding one table per count that has rows and stopping at the first count that has none.
	 */
	public String getDBDataHTMLReport(int testtype, String rows, String source) {

		String fiset_master_ID = null;
		String sourceFields[] = null;

		Cursor cursor = null;
		int iStudyCount = 0;

		// append css to html.
		fsbHTML.append(getCss());

		fsbHTML.append("</head>");
		fsbHTML.append("<body>");

		// For example "a||17||b" splits into ["a", "17", "b"], so fiset_master_ID becomes "17"; a
		// source without "||" has no index 1 and throws.
		sourceFields = source.split("\\|\\|");
		fiset_master_ID = sourceFields[1];

		iStudyCount = 0;

		try {
			// The set id is bound as a parameter, while the int test type is concatenated into the
			// SQL text.
			String lsfirststudycnt = "SELECT iStudyCount FROM user_set_details WHERE set_master_id = ?"
					+ " AND iTestType = " + testtype;
			cursor = database.rawQuery(lsfirststudycnt,
					new String[] { fiset_master_ID });

			// The query has no ORDER BY, so this is the count of whichever matching row SQLite
			// returns first.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				iStudyCount = cursor.getInt(0); // study count of the first row
			}
		} catch (Exception ex) {
			// On a failed query the start falls back to 0 and cursor keeps whatever it held
			// before.
			iStudyCount = 0;
		}

		// With a first count of 3, lastStudyCount is 5 and the loop visits 3, 4 and 5, so at most
		// three tables are built.
		int lastStudyCount = iStudyCount + 2; // this loop for create html code.

		// This still tests the first lookup's cursor; zero rows means the set has no details for
		// this test type and only the no-report heading is written.
		if (cursor.getCount() != 0) {

			String lsSql;

			String sRndTest3 = "";
			int iRowCounter = 0;
			String sDate = "";

			for (int i = iStudyCount; i <= lastStudyCount; i++) {

				// Existence check for study count i; its rows are read by the second query below.
				lsSql = "SELECT iStudyCount FROM user_set_details WHERE iStudyCount = "
						+ i
						+ " AND set_master_id = ?"
						+ " AND iTestType = " + testtype;

				// The previous cursor is closed before the variable is reassigned, so at most one
				// loop cursor is open at a time.
				cursor.close();
				try {
					cursor = database.rawQuery(lsSql,
							new String[] { fiset_master_ID });
				} catch (Exception ex) {
					// A failed query ends the loop; the variable then still refers to the closed
					// cursor, which the isClosed check at the end skips.
					break;
				}

				if (cursor.getCount() != 0) {

					// Test type 1 reads rounds 1 to 3 and writes seven headers; any other value
					// reads rounds 4 to 6 but shows only two round columns, giving six headers.
					if (testtype == 1) {
						lsSql = "SELECT id, dictionary_id, sRnd1XO, sRnd2XO, sRnd3XO, user_set_master_id, bDone FROM user_set_details  WHERE set_master_id = ?"
								+ " AND iTestType = "
								+ testtype + " AND iStudyCount = " + i;
						// Each header cell gets id h0, h1 or h2 from iRowCounter, matching the
						// th#h0 to th#h2 rules in getCss, so the at most three tables get
						// alternating header colours.
						fsbHTML.append("<table><th id=\"h" + iRowCounter
								+ "\">"
								+ vocaApp.getString(R.string.report_date)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_no)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_word)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_et)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_te)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_spell)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.wtr)
								+ "</th>");
					} else {
						lsSql = "SELECT id, dictionary_id, sRnd4XO, sRnd5XO, sRnd6XO, user_set_master_id, bDone FROM user_set_details  WHERE set_master_id = ?"
								+ " AND iTestType = "
								+ testtype + " AND iStudyCount = " + i;
						fsbHTML.append("<table><th id=\"h" + iRowCounter
								+ "\">"
								+ vocaApp.getString(R.string.report_date)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_no)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_word)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_eem)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.report_eme)
								+ "</th><th id=\"h" + iRowCounter + "\">"
								+ vocaApp.getString(R.string.wtr)
								+ "</th>");
					}

					cursor.close();
					cursor = database.rawQuery(lsSql,
							new String[] { fiset_master_ID });

					// lnCnt becomes the rowspan of the date cell, so one date cell covers every
					// row of this table.
					int lnCnt = cursor.getCount();

					int row = 0;
					int firstrow = 0;

					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							// Columns are read by position: 1 dictionary id, 2 and 3 the first two
							// round marks, 4 the third, 5 user set master id, 6 bDone.
							String dictionary_id = cursor.getString(1);
							String sRndTestXO1 = cursor.getString(2);
							String sRndTestXO2 = cursor.getString(3);

							row++;
							String user_set_master_id = cursor.getString(5);
							int iStatusTemp = cursor.getInt(6);

							String mark;

							// Only test type 1 uses the third round mark; otherwise it is blanked
							// and no cell is written for it.
							if (testtype == 1) {
								sRndTest3 = cursor.getString(4);
							} else {
								sRndTest3 = "";
							}

							// get english word of this dictionary_id
							String sqlWord = "SELECT dictionary_word FROM user_wordcount  WHERE dictionary_id = "
									+ dictionary_id;
							Cursor engWordTemp = database.rawQuery(sqlWord,
									null);

							String sengWord = "";

							if (engWordTemp.getCount() > 0) {
								engWordTemp.moveToFirst();
								sengWord = engWordTemp.getString(0);
							}
							engWordTemp.close();

							// One more query per row reads the date; sDate lives outside the loop,
							// so when no row matches it keeps the previous value, though only the
							// first row's date is printed.
							lsSql = "SELECT dDate FROM user_set_masters  WHERE set_master_id = ?"
									+ " AND id = "
									+ user_set_master_id;
							Cursor dateTemp = database.rawQuery(lsSql,
									new String[] { fiset_master_ID });

							if (dateTemp.getCount() > 0) {
								dateTemp.moveToFirst();
								sDate = dateTemp.getString(0);
							}
							dateTemp.close();

							fsbHTML.append("<tr>");
							// Only the first row writes the date cell; the rowspan set from lnCnt
							// fills the column for the rest.
							if (firstrow == 0) {
								fsbHTML.append("<td " + "rowspan=" + lnCnt
										+ ">" + sDate + "</td>");
								firstrow += 1;
							}

							// bDone 1 and -1 give mark O and anything else gives X; the mark
							// becomes the cell id, so td#O and td#X in getCss colour the cell.
							if (iStatusTemp == 1) {
								mark = "O"; // blue color
							} else if (iStatusTemp == 0) {
								mark = "X"; // red color
							} else if (iStatusTemp == -1) {
								mark = "O";
							} else {
								mark = "X";
							}

							fsbHTML.append("<td>" + row + "</td>");
							fsbHTML.append("<td id='" + mark + "'>" + sengWord
									+ "</td>");
							// Each round mark is both the cell id and its text, so a value of
							// exactly "O" or "X" picks up the matching colour rule and any other
							// value stays unstyled.
							fsbHTML.append("<td id='" + sRndTestXO1 + "'>"
									+ sRndTestXO1 + "</td>");
							fsbHTML.append("<td id='" + sRndTestXO2 + "'> "
									+ sRndTestXO2 + "</td>");

							if (testtype == 1) {
								fsbHTML.append("<td id='" + sRndTest3 + "'>"
										+ sRndTest3 + "</td>");
							}

							// Status text and mark are chosen separately: -1 gives "-", 0 gives
							// "not done", any other value "done"; bDone 2, for example, shows
							// "done" in the X colour.
							String resultStatus = "done";
							if (iStatusTemp == -1) {
								resultStatus = "-";
							} else if (iStatusTemp == 0) {
								resultStatus = "not done";
							}
							fsbHTML.append("<td id='" + mark + "'>"
									+ resultStatus + "</td>");

							fsbHTML.append("</tr>");
						}
					} else {
						// Reached only when the row query returns nothing even though the
						// existence check found rows.
						fsbHTML.append("<h1>"
								+ vocaApp.getString(R.string.no_report)
								+ "</h1>");
					}
				} else {
					// A missing first count writes the no-report heading; a missing later count
					// just ends the loop.
					if (i == iStudyCount) {
						fsbHTML.append("<h1>"
								+ vocaApp.getString(R.string.no_report)
								+ "</h1>");
					}
					break;
				}
				// Counts the tables written, driving the header ids above.
				iRowCounter += 1;
			}
		} else {
			fsbHTML.append("<h1>" + vocaApp.getString(R.string.no_report)
					+ "</h1>");
		}

		// Earlier cursors are closed as they are replaced, the last one here.
		if (cursor.isClosed() == false) {
			cursor.close();
		}

		// append the end tags.
		fsbHTML.append("</table></body></html>");

		// return HTML report in string.
		return fsbHTML.toString();
	}

	/**
	 * Static stylesheet with header colours keyed to the ids h0 to h2 and mark colours keyed to
	 * the ids O and X written by getDBDataHTMLReport.
	 */
	private static String getCss() {
		// built-in css to format the html.
		StringBuilder sbStyle = new StringBuilder();
		sbStyle.append("<style type=\"text/css\">");
		sbStyle.append("body{background: #fff; margin: 10px auto; "
				+ "padding: 10px; font:12px Verdana, Arial, Helvetica, sans-serif;}");
		sbStyle.append("table{border-collapse:collapse; width: 100%; margin: 10px 0 0 0;}");
		sbStyle.append("table, th, td{border: 1px solid #073e6f;}");
		sbStyle.append("th#h0{background-color: #0862b3;color: white;padding: 2px;}");
		sbStyle.append("th#h1{background-color: #298ddb;color: white;padding: 2px;}");
		sbStyle.append("th#h2{background-color: #0862b3;color: white;padding: 2px;}");
		sbStyle.append("td#O{color: #0000ff; }");
		sbStyle.append("td#X{color: #ff0000; }");
		sbStyle.append("h1{color: #298ddb; text-align: center;}");
		sbStyle.append("tr{background-color: #fff;}");
		sbStyle.append("td{text-align: center;padding: 10px 5px 10px 5px;}");
		sbStyle.append("</style>");
		return sbStyle.toString();
	}

	/**********
	 * Read the active categories directly from the local database.
	 * 
	 * @param operation
	 *            1 reads the categories, anything else returns "strResult"
	 * @param lssql
	 *            not used
	 * @param additional
	 *            not used
	 * @return categories grouped by parent
	 **********/
	public String getDBDirectData(int operation, String lssql, String additional) {
		// Builds one string of active categories ordered by parent then order: records
		// "id||name||parent||order||ready" are joined by "~~" within a parent group, groups are
		// joined by "&&", and each parent value skipped between two groups adds an "&&--"
		// placeholder.
		if (operation == 1) {
			Cursor lcursor = null;
			String currentStr = "";// a string for return 

			try {
				// LIKE '%2002%' matches any sProgramID containing that text; rows with sProgramID
				// 0 are also kept, and only iActive 1 rows are returned.
				String sql = "SELECT * FROM categories "
						+ "WHERE ( sProgramID LIKE '%2002%' OR sProgramID = 0 ) "
						+ "AND iActive = 1 ORDER BY iParent, iOrder ASC";
				// A failed query is swallowed and lcursor stays null.
				lcursor = database.rawQuery(sql, null);
			} catch (Exception ex) {
			}

			String strResult = "";
			int iparent_current = 0;
			int iParentGap = 0;

			int lnCategoryID = 0;
			int lnParent = 0;

			String lsNumber = "";

			int lncount = 0;

			lncount = lcursor.getCount();

			if (lcursor.getCount() > 0) {

				String lcategory_ID = "";
				String lsName = "";
				String lsParent = "";
				String lsReference = "";
				String lsReadyforUse = "";
				String lsOrder = "";

				while (lcursor.moveToNext()) {
					// Columns are read by position: 0 id, 1 number, 2 name, 3 parent, 4 reference,
					// 5 order, 6 ready flag; null id and parent become "0", and other text columns
					// are trimmed.
					if (lcursor.getString(0) == null) {
						lcategory_ID = "0";
					} else {
						lcategory_ID = lcursor.getString(0).trim();
					}

					if (lcursor.getString(1) == null) {
						lsNumber = "";
					} else {
						lsNumber = lcursor.getString(1).trim();
					}

					if (lcursor.getString(2) == null) {
						lsName = "";
					} else {
						lsName = lcursor.getString(2).trim();
					}

					if (lcursor.getString(3) == null) {
						lsParent = "0";
					} else {
						lsParent = lcursor.getString(3).trim();
					}

					if (lcursor.getString(4) == null) {
						lsReference = "";
					} else {
						lsReference = lcursor.getString(4).trim();
					}

					if (lcursor.getString(5) == null) {
						lsOrder = "";
					} else {
						lsOrder = lcursor.getString(5).trim();
					}

					if (lcursor.getString(6) == null) {
						lsReadyforUse = "0";
					} else {
						lsReadyforUse = lcursor.getString(6);
					}

					// lnCategoryID holds the row id (column 0) and lnParent holds the parent (column
					// 3), which is the value groups are keyed on. Both must parse as integers.
					lnCategoryID = Integer.parseInt(lcategory_ID);
					lnParent = Integer.parseInt(lsParent);

					// A row joins the open group when its parent equals iparent_current, which
					// starts at 0, and it is not the last row; otherwise the open group is flushed
					// into strResult.
					if ((lnParent == iparent_current)
							&& (lcursor.getPosition() != lncount - 1)) {

						currentStr = currentStr + "~~" + lcategory_ID + "||"
								+ lsName + "||" + lsParent + "||" + lsOrder
								+ "||" + lsReadyforUse;

					} else {

						// Worked trace with parents 0, 0, 2, 2 for rows a, b, c, d: a and b build
						// "~~a~~b"; c gives gap 2, flushes "&&a~~b", adds one "&&--" and opens
						// "~~c"; d is last, so it is appended to c's group and "&&c~~d" is
						// flushed, giving "a~~b&&--&&c~~d" after the final trim.
						iParentGap = Integer.parseInt(lsParent)
								- iparent_current;
						iparent_current = Integer.parseInt(lsParent);

						if (lcursor.getPosition() == lncount - 1) {

							// Index 2 of the split is the parent field of the open group's first
							// record; the last row is added with "~~" when it shares that parent
							// and with "&&" when it does not, then flushed with the group.
							String sGroupParent = currentStr.split("\\|\\|")[2];
							if (Integer.parseInt(sGroupParent) == Integer
									.parseInt(lsParent)) {

								currentStr = currentStr + "~~" + lcategory_ID
										+ "||" + lsName + "||" + lsParent + "||"
										+ lsOrder + "||" + lsReadyforUse;
							} else {

								currentStr = currentStr + "&&" + lcategory_ID
										+ "||" + lsName + "||" + lsParent + "||"
										+ lsOrder + "||" + lsReadyforUse;

							}
						}

						// substring(2) drops the leading "~~" of the open group before it is
						// joined with "&&".
						strResult += "&&" + currentStr.substring(2);

						// A gap of 1 adds no placeholder; a gap of 3 adds two "--" entries.
						if (iParentGap >= 2) {
							for (int i = 0; i < iParentGap - 1; i++) {
								strResult += "&&" + "--";
							}
						}

						// The current row opens the next group; after the last row this value is
						// already flushed and is not appended again.
						currentStr = "~~" + lcategory_ID + "||" + lsName + "||"
								+ lsParent + "||" + lsOrder + "||"
								+ lsReadyforUse;
					}
				}
			}

			if (lcursor.isClosed() == false) {
				lcursor.close();
			}

			// Removes the leading "&&" of the first group.
			strResult = strResult.substring(2);

			return strResult;
		} else {
			return "strResult";
		}
	}

	/**********
	 * Get study score detail for every word set. Query and count a user score
	 * (quiz score) and word count
	 * 
	 * @param testtype
	 *            test type
	 * @param fiset_ID
	 *            quiz game set id
	 * @param fiUserSetMasterID
	 *            user set master id
	 * @param ilStudyCnt
	 *            last study count
	 **********/
	public String[] getStudyScoreDetail(int testtype, int fiset_ID,
			int fiUserSetMasterID, int ilStudyCnt) {
		// Returns [score, word count, highest study count] as strings. Score and word count come
		// from the first user_set_masters row for the set and test type; when that word count is 0
		// or less it is replaced by the number of user_set_details rows at the highest study
		// count.
		Cursor lScoreCursor = null;
		String maxstudysql = "SELECT MAX(iStudyCount) "
				+ "FROM user_set_details " + "WHERE set_master_id ="
				+ Integer.toString(fiset_ID) + " AND iTestType ="
				+ Integer.toString(testtype);

		String strResult = "";
		String scoresql = "";
		String wordcntsql = "";
		String rndsql = "";

		int imaxstudycnt = 0;

		// If the MAX query throws, imaxstudycnt stays 0 and the rest still runs.
		try {
			lScoreCursor = database.rawQuery(maxstudysql, null);
			lScoreCursor.moveToFirst();
			imaxstudycnt = lScoreCursor.getInt(0);
			lScoreCursor.close();
		} catch (Exception e) {

		}

		scoresql = "SELECT iScore, iWordCnt  "
				+ "FROM user_set_masters WHERE set_master_id ="
				+ Integer.toString(fiset_ID) + " AND iTestType ="
				+ Integer.toString(testtype);

		lScoreCursor = database.rawQuery(scoresql, null);

		int lncount = lScoreCursor.getCount();

		String lsScore, liWordCount;

		lsScore = "0";
		liWordCount = "0";

		if (lScoreCursor.getCount() > 0) {
			// Every row is visited but only position 0 is read; null columns become "0".
			while (lScoreCursor.moveToNext()) {
				// total score ... trainer
				if (lScoreCursor.getPosition() <= 0) { // only the first row
					if (lScoreCursor.getString(0) != null) {
						lsScore = lScoreCursor.getString(0);
					} else {
						lsScore = "0";
					}

					if (lScoreCursor.getString(1) != null) {
						liWordCount = lScoreCursor.getString(1);
					} else {
						liWordCount = "0";
					}

				}
			}
		}

		// parseInt throws NumberFormatException when iWordCnt holds non-numeric text.
		if (Integer.parseInt(liWordCount) <= 0) {

			if (testtype == 1) {
				// The selected round columns are not read; only the row count matters, so 20 rows
				// at the highest study count give a word count of "20".
				rndsql = "iStudyCount, sRnd1XO, sRnd2XO, sRnd3XO";
			} else {
				rndsql = "iStudyCount, sRnd4XO, sRnd5XO";
			}

			wordcntsql = "SELECT " + rndsql + " "
					+ "FROM user_set_details WHERE set_master_id ="
					+ Integer.toString(fiset_ID) + " AND iStudyCount ="
					+ Integer.toString(imaxstudycnt) + " AND iTestType ="
					+ Integer.toString(testtype);

			lScoreCursor.close();
			lScoreCursor = database.rawQuery(wordcntsql, null);
			lncount = lScoreCursor.getCount();

			int liWordCnt = 0;

			if (lScoreCursor.getCount() > 0) {
				while (lScoreCursor.moveToNext()) {
					liWordCount = "0";
					liWordCnt += 1;
				}
			}

			liWordCount = Integer.toString(liWordCnt);
		}

		if (lScoreCursor.isClosed() == false) {
			lScoreCursor.close();
		}

		// Joined with "||" and split back into three elements, e.g. "7||20||3" becomes ["7", "20",
		// "3"].
		strResult = lsScore + "||" + liWordCount + "||"
				+ Integer.toString(imaxstudycnt);

		return strResult.split("\\|\\|");
	}

	/**********
	 * Get study score detail for every word set. Query and count a user score
	 * (quiz score) and word count
	 * 
	 * @param testtype
	 *            test type
	 * @param fiset_ID
	 *            quiz game set id
	 * @param fiUserSetMasterID
	 *            user set master id
	 * @param ilstudycnt
	 *            last study count
	 **********/
	public String[] getStudyScoreDetailFromRounds(int testtype, int fiset_ID,
			int fiUserSetMasterID, int ilstudycnt) {

		// Scores the round marks of user_set_details at the highest study count: each mark equal
		// to "o" in any case adds 1, and the total is rows times 3 for test type 1, times 2 for
		// type 2, and the plain row count otherwise. Example: type 1 with rows O X O, O O O, X X
		// X, o X X gives 6 of 12.
		Cursor lScoreCursor = null;
		String maxstudysql = "SELECT MAX(iStudyCount) "
				+ "FROM user_set_details "
				+ "WHERE set_master_id ="
				+ Integer.toString(fiset_ID)
				+ " AND iTestType ="
				+ Integer.toString(testtype);

		int iScoreTotal = 0;
		int imaxstudycnt = 0;

		try {
			lScoreCursor = database.rawQuery(maxstudysql, null);
			lScoreCursor.moveToFirst();
			imaxstudycnt = lScoreCursor.getInt(0); // max study count
			lScoreCursor.close();
		} catch (Exception ex) {

		}

		String rndsql = "";
		String lsQuery = "";
		int iWordCount = 0;
		String strResult = "";

		if (testtype == 1) {
			rndsql = "iStudyCount, sRnd1XO, sRnd2XO, sRnd3XO";
		} else {
			rndsql = "iStudyCount, sRnd4XO, sRnd5XO";
		}

		lsQuery = "SELECT " + rndsql + " "
				+ "FROM user_set_details WHERE set_master_id ="
				+ Integer.toString(fiset_ID) + " AND iStudyCount ="
				+ Integer.toString(imaxstudycnt) + " AND iTestType ="
				+ Integer.toString(testtype);

		lScoreCursor = database.rawQuery(lsQuery, null);
		int lncount = lScoreCursor.getCount();

		// Ends as the last row's iStudyCount; every row was selected at imaxstudycnt, so it equals
		// that value when rows exist and stays 0 when none do.
		int studyCount = 0;

		if (lScoreCursor.getCount() > 0) {
			iScoreTotal = 0;
			studyCount = 0;
			String strStudyCount = "";
			iWordCount = 0;

			while (lScoreCursor.moveToNext()) {
				// A null mark counts as "X", so it never adds to the score.
				String lTest1XO = "X";

				if (lScoreCursor.getString(0) != null)
					strStudyCount = lScoreCursor.getString(0);
				else
					strStudyCount = "0";

				if (lScoreCursor.getString(1) != null)
					lTest1XO = lScoreCursor.getString(1);
				else
					lTest1XO = "X";

				String lTest2XO = "X";

				if (lScoreCursor.getString(2) != null)
					lTest2XO = lScoreCursor.getString(2);
				else
					lTest2XO = "X";

				String lTest3XO = "X";

				// toLowerCase lets both "O" and "o" count as correct.
				if (lTest1XO.toLowerCase().equals("o"))
					iScoreTotal += 1;

				if (lTest2XO.toLowerCase().equals("o"))
					iScoreTotal += 1;

				if (testtype == 1) {
					if (lScoreCursor.getString(3) != null)
						lTest3XO = lScoreCursor.getString(3);
					else
						lTest3XO = "X";

					if (lTest3XO.toLowerCase().equals("o")) {
						iScoreTotal += 1;
					}
				}

				iWordCount++;

				studyCount = Integer.parseInt(strStudyCount);
			}
		}

		// Each row contributes one answer per round, so totals follow the round count of the test
		// type.
		if (testtype == 1) {
			iWordCount = iWordCount * 3;
		} else if (testtype == 2) {
			iWordCount = iWordCount * 2;
		}

		lScoreCursor.close();

		// correct answers, total answers, study count
		strResult = Integer.toString(iScoreTotal) + "||"
				+ Integer.toString(iWordCount) + "||" + Integer.toString(studyCount);

		return strResult.split("\\|\\|");
	}

	/**********
	 * Request the user's word sets from the server.
	 * 
	 * @param url
	 *            server url
	 * @param context
	 *            application context
	 **********/
	public StringBuilder getUserSets(URL url, VocaApplication context) {
		// Posts flag=3 to the URL, reads the whole body and drops its final character. Any
		// exception, including substring(0, -1) on an empty body, leaves the returned builder
		// empty.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		StringBuilder sb = new StringBuilder();
		String responseData;
		HTTPLib service = new HTTPLib(context);

		postData.add(new BasicNameValuePair("flag", "3"));
		InputStream responseBody = service.HTTPRequest(url.toString(), postData);
		try {
			responseData = service.convertStreamToString(responseBody);
			// Drops the last character of the response, so "abc;" becomes "abc".
			responseData = responseData.substring(0, responseData.length() - 1);

			sb.append(responseData);
		} catch (Exception ex) {
		}
		return sb;
	}

	/**********
	 * Build the user's word sets XML from the local database.
	 * 
	 * @param vocaId
	 *            comma separated category ids
	 * @param syncTime
	 *            not used
	 **********/
	public StringBuilder getUserSets_STANDALONE(String vocaId, String syncTime) {
		// Writes a USERSETS document with one SET element per active set in the given categories,
		// each holding TEST1 and TEST2 elements filled from getStudyScoreDetail.
		StringBuilder fsXml = new StringBuilder();

		String[] lsCategoryIDs = vocaId.split(",");
		StringBuilder lsPlaceholders = new StringBuilder();
		// Each id is trimmed and gets its own "?" placeholder; "3, 5" becomes IN (?,?) bound to
		// "3" and "5".
		for (int i = 0; i < lsCategoryIDs.length; i++) {
			lsCategoryIDs[i] = lsCategoryIDs[i].trim();
			if (i > 0) {
				lsPlaceholders.append(",");
			}
			lsPlaceholders.append("?");
		}

		// The left joins keep sets without user data; user_set_masters rows are matched only with
		// iWTRStatus 1, and grouping by set and test type can give one row per test type for the
		// same set.
		String lsSQL = "SELECT sm.id, sm.category_id, sm.sTitle, "
				+ "sm.iWordCount, us.id AS iUserSetID, us.iTest1Trials, us.iTest2Trials, "
				+ "usm.id AS UserSetMasterID, usm.iTestType, us.iTest1Score FROM set_masters sm "
				+ "LEFT JOIN user_sets us ON sm.id = us.set_master_id "
				+ "LEFT JOIN user_set_masters usm ON usm.set_master_id = sm.id AND usm.user_id = us.user_id AND usm.iWTRStatus = 1 "
				+ "WHERE sm.category_id IN (" + lsPlaceholders.toString() + ") AND sm.iActive <> 0 "
				+ " GROUP BY sm.id, usm.iTestType ORDER BY sm.iOrder, usm.id, usm.iTestType";

		// The trimmed ids are bound as strings, one per placeholder.
		Cursor lcursor = database.rawQuery(lsSQL, lsCategoryIDs);

		fsXml.append("           ");
		fsXml.append("<USERSETS>\n");

		lcursor.getColumnNames();

		if (lcursor.getCount() > 0) {
			// While the blog has next row
			String lsWord = "";

			while (lcursor.moveToNext()) {

				// Columns by position: 0 set id, 1 category, 2 title, 3 word count, 4 user set id,
				// 5 and 6 trials, 7 user set master id, 8 test type; nulls default to "0", the
				// title to "--".
				String lsSetID = lcursor.getString(0);
				String lfccategory_ID = lcursor.getString(1);
				String lsSetTitle;

				if (lcursor.getString(2) == null) {
					lsSetTitle = "--";
				} else {
					lsSetTitle = lcursor.getString(2);
				}

				String lfiWordCount = lcursor.getString(3);
				String lsUserSetID;

				if (lcursor.getString(4) == null) {
					lsUserSetID = "0";
				} else {
					lsUserSetID = lcursor.getString(4);
				}

				String lfiTest1Trials;

				if (lcursor.getString(5) == null) {
					lfiTest1Trials = "0";
				} else {
					lfiTest1Trials = lcursor.getString(5);
				}

				String lfiTest2Trials;

				if (lcursor.getString(6) == null) {
					lfiTest2Trials = "0";
				} else {
					lfiTest2Trials = lcursor.getString(6);
				}

				String lfcUserSetMasterID;

				if (lcursor.getString(7) == null) {
					lfcUserSetMasterID = "0";
				} else {
					lfcUserSetMasterID = lcursor.getString(7);
				}

				String lfcTestType;

				if (lcursor.getString(8) == null) {
					lfcTestType = "0";
				} else {
					lfcTestType = lcursor.getString(8);
				}

				if (lcursor.getString(9) != null) {
					lcursor.getString(9).toString();
				}

				// check duplication.
				if (lsWord.contains(lsSetTitle + "XX")) {
					lsWord = "";
				} else {
					lsWord = lsSetTitle + "XX";

					// Attribute values are inserted as read; TRAINERCLICKED, TRAINERDONE and
					// MEMORIZEDONE are always "0".
					fsXml.append("<SET ID=\"" + lsSetID
							+ "\" CATEGORYID=\""
							+ lfccategory_ID + "\" TITLE=\""
							+ lsSetTitle
							+ "\" WORDS=\"" + lfiWordCount
							+ "\" USERSETID=\""
							+ lsUserSetID + "\" TRAINERCLICKED=\""
							+ "0"
							+ "\" TRAINERDONE=\"" + "0"
							+ "\" MEMORIZEDONE=\""
							+ "0" + "\" TEST1TRIALS=\""
							+ lfiTest1Trials
							+ "\" TEST2TRIALS=\"" + lfiTest2Trials
							+ "\">\n");

					String testscore;
					String studycount2;
					// parseInt throws if the set id, user set master id or trial count is not
					// numeric text.
					String[] score1 = getStudyScoreDetail(1,
							Integer.parseInt(lsSetID),
							Integer.parseInt(lfcUserSetMasterID),
							Integer.parseInt(lfiTest1Trials));

					testscore = score1[0];
					String testtotal = score1[1];
					String status = "";

					// For row test type 1 or 2, STAT is "1" while the score is below the total,
					// e.g. 18 of 20, and "0" once it reaches it. Any other type gives STAT "0" and
					// USERSETMASTERID "-1", and type 0 also zeroes score and total.
					if (Integer.parseInt(lfcTestType) == 1) {
						if (Integer.parseInt(testscore) < Integer
								.parseInt(testtotal)) {
							status = "1";
						} else {
							status = "0";
						}

					} else if (Integer.parseInt(lfcTestType) == 2) {
						if (Integer.parseInt(testscore) < Integer
								.parseInt(testtotal)) {
							status = "1";
						} else {
							status = "0";
						}

					} else {
						// Type 0 is what a set with no joined user_set_masters row carries, since
						// a null test type became "0".
						if (Integer.parseInt(lfcTestType) == 0) {
							testtotal = "0";
							testscore = "0";
						}
						status = "0";
						lfcUserSetMasterID = "-1";
					}

					fsXml.append("<TEST1 STAT=\"" + status
							+ "\" RESTUDY=\""
							+ lfiTest1Trials
							+ "\" USERSETMASTERID=\""
							+ lfcUserSetMasterID
							+ "\" TESTSCORE=\"" + testscore
							+ "\" TESTTOTAL=\""
							+ testtotal + "\" STUDYCOUNT=\""
							+ score1[2]
							+ "\">\n");
					fsXml.append("</TEST1>\n");

					// lfcUserSetMasterID may already be "-1" from the TEST1 branch; the same
					// status rules then run on test type 2 data.
					String[] score2 = getStudyScoreDetail(2,
							Integer.parseInt(lsSetID),
							Integer.parseInt(lfcUserSetMasterID),
							Integer.parseInt(lfiTest2Trials));

					testscore = score2[0];
					testtotal = score2[1];
					studycount2 = score2[2];

					if (Integer.parseInt(lfcTestType) == 1) {

						if (Integer.parseInt(testscore) < Integer
								.parseInt(testtotal)) {
							status = "1";
						} else {
							status = "0";
						}

					} else if (Integer.parseInt(lfcTestType) == 2) {
						if (Integer.parseInt(testscore) < Integer
								.parseInt(testtotal)) {
							status = "1";
						} else {
							status = "0";
						}
					} else {
						if (Integer.parseInt(lfcTestType) == 0) {
							testtotal = "0";
							testscore = "0";
						}
						status = "0";
						lfcUserSetMasterID = "-1";
					}

					fsXml.append("<TEST2 STAT=\"" + status
							+ "\" RESTUDY=\""
							+ lfiTest2Trials
							+ "\" USERSETMASTERID=\""
							+ lfcUserSetMasterID
							+ "\" TESTSCORE=\"" + testscore
							+ "\" TESTTOTAL=\""
							+ testtotal + "\" STUDYCOUNT=\""
							+ studycount2
							+ "\">\n");

					fsXml.append("</TEST2>\n");
					fsXml.append("</SET>\n");

				}
			}
		}

		// The "XXXZ" marker is appended after the root element and removed below once escaping is
		// done.
		fsXml = fsXml.append("</USERSETS>").append("XXXZ");

		if (lcursor.isClosed() == false) {
			lcursor.close();
		}

		String stringResult = fsXml.toString();
		// Escaping runs over the finished document, so every "&" in a value becomes "&amp;",
		// including one that was already an entity.
		stringResult = stringResult.replaceAll("&", "&amp;");
		// replaceAll removes every "XXXZ" in the text, including any inside set values.
		stringResult = stringResult.replaceAll("XXXZ", "");
		// The declaration goes before the leading spaces written ahead of the root element.
		stringResult = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + stringResult;

		return new StringBuilder().append(stringResult);
	}

	/**********
	 * Escape ampersands and double quotes.
	 * 
	 * @param input
	 *            original string
	 **********/
	private String replaceWithEscapeChar(String input) {
		// Ampersands go first so the "&" of the added &quot; is not escaped again.
		input = input.replaceAll("&", "&amp;");
		// Example: A & "B" becomes A &amp; &quot;B&quot;.
		input = input.replaceAll("\"", "&quot;");

		return input;
	}

	/**********
	 * Request the user's points from the server.
	 * 
	 * @param url
	 *            server url
	 **********/
	public StringBuilder getUserPoints(URL url) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		StringBuilder sb = new StringBuilder();
		String responseData;
		HTTPLib service = new HTTPLib(vocaApp);

		postData.add(new BasicNameValuePair("flag", "3"));
		InputStream responseBody = service.HTTPRequest(url.toString(), postData);

		try {
			responseData = service.convertStreamToString(responseBody);
			responseData = responseData.substring(0, responseData.length() - 1);
			sb.append(responseData);
		} catch (Exception ex) {
		}

		return sb;
	}

	/**********
	 * Request the listening words from the server.
	 * 
	 * @param url
	 *            server url
	 **********/
	public StringBuilder getVocaListenWords(URL url) {
		// Same request and trimming as getUserSets, using the stored application, but the
		// connection is disconnected afterwards.
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		StringBuilder sb = new StringBuilder();
		String responseData;
		HTTPLib service = new HTTPLib(vocaApp);

		postData.add(new BasicNameValuePair("flag", "3"));

		InputStream responseBody = service.HTTPRequest(url.toString(), postData);

		try {
			responseData = service.convertStreamToString(responseBody);
			responseData = responseData.substring(0, responseData.length() - 1);

			sb.append(responseData);
		} catch (Exception ex) {
		}

		// Runs whether or not reading the response succeeded.
		service.disconnect();

		return sb;
	}

	/**********
	 * Build the words XML of a word set from the local database.
	 * 
	 * @param strUserID
	 *            not used
	 * @param aPlanID
	 *            not used
	 * @param fiSetID
	 *            set master id
	 **********/
	public StringBuilder getVocaListenWords_STANDALONE(String strUserID,
			String aPlanID, String fiSetID) {
		// Writes a VOCAWORDS document with one WORD per set_details row of the set, joined to its
		// dictionaries row.
		StringBuilder sbxml = new StringBuilder();

		String lsSQL = "SELECT SD.id AS SetDetailsID, SD.dictionary_id, SD.sentence_id, D.* "
				+ "FROM set_details SD "
				+ "INNER JOIN dictionaries D ON D.id = SD.dictionary_id "
				+ "WHERE SD.set_master_id = ?";

		Cursor lcursor = database.rawQuery(lsSQL, new String[] { fiSetID });

		sbxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sbxml.append("<VOCAWORDS>\n");

		if (lcursor.getCount() > 0) {

			while (lcursor.moveToNext()) {
				String lsSetDetailsID;

				if (lcursor.getString(0) == null) {
					lsSetDetailsID = "0";
				} else {
					lsSetDetailsID = lcursor.getString(0);
				}

				String lsSentenceID;

				if (lcursor.getString(2) == null) {
					lsSentenceID = "0";
				} else {
					lsSentenceID = lcursor.getString(2);
				}
				// From index 3 the columns come from D.*, by position: 3 word id, 4 word, 5 part
				// of speech, 6 level, 7 phonetic, 8 meaning, 9 the text written as KWORD, 10
				// audio, 11 image; these positions depend on the column order of dictionaries.
				String lsWordID = lcursor.getString(3);
				String lsWord = lcursor.getString(4);
				String lsPOS = lcursor.getString(5);
				String lsLevel = lcursor.getString(6);
				String lsPhonetic;

				if (lcursor.getString(7) == null) {
					lsPhonetic = "null";
				} else {
					lsPhonetic = lcursor.getString(7);
				}
				String lsMeaning;

				if (lcursor.getString(8) == null) {
					lsMeaning = "--";
				} else {
					lsMeaning = lcursor.getString(8);
				}

				String lsExampleSentence = lcursor.getString(9);
				String lsAudio;

				// A null audio or image falls back to the word; a null phonetic is written as the
				// text "null", and a null meaning as "--".
				if (lcursor.getString(10) == null) {
					lsAudio = lsWord;
				} else {
					lsAudio = lcursor.getString(10);
				}

				String lsImage;

				if (lcursor.getString(11) == null) {
					lsImage = lsWord.trim();
				} else {
					lsImage = lcursor.getString(11);
				}

				sbxml.append("<WORD ID=\""
						+ lsWordID + "\" SETDETAILSID=\""
						+ lsSetDetailsID
						+ "\" LEVEL=\"" + lsLevel
						+ "\">\n");
				sbxml.append("<EWORD>" + lsWord + "</EWORD>\n");
				sbxml.append("<KWORD>" + lsExampleSentence
						+ "</KWORD>\n");
				sbxml.append("<POS>" + lsPOS + "</POS>\n");
				sbxml.append("<PHONETIC>" + lsPhonetic + "</PHONETIC>\n");
				sbxml.append("<MEANING>" + lsMeaning + "</MEANING>\n");
				sbxml.append("<SENTENCE ID=\""
						+ lsSentenceID + "\"/>\n");

				sbxml.append("<AUDIO>" + lsAudio.trim() + "</AUDIO>\n");
				sbxml.append("<IMAGE>" + lsImage + "</IMAGE>\n");

				sbxml.append("</WORD>\n");
			}
		}

		sbxml = sbxml.append("</VOCAWORDS>");

		if (lcursor.isClosed() == false) {
			lcursor.close();
		}

		String stringResult = sbxml.toString();
		// Escaping runs over the whole finished document, so any "&" in a value becomes "&amp;".
		stringResult = stringResult.replaceAll("&", "&amp;");

		return new StringBuilder().append(stringResult);
	}

	/**********
	 * Build the studies XML assigned to a user from the local database.
	 * 
	 * @param uName
	 *            not used
	 * @param strUserID
	 *            user id
	 **********/
	public StringBuilder getCategoryMain_Studies(String uName, String strUserID) {
		// Lists the studies assigned to the user from tables in the DBREF schema, which must be
		// attached to this connection; when the user has none, every row of DBREF.studies is
		// listed instead, read by position 0 to 2.
		StringBuilder sbxml = new StringBuilder();

		String sql = "SELECT " + "studs.stud_id, " + "studs.stud_name, "
				+ "studs.stud_parent " + "FROM DBREF.user_study_assignment ass "
				+ "JOIN DBREF.studies studs " + "WHERE ass.usa_study > 0 "
				+ "AND ass.usa_user_id = ? "
				+ "AND ass.usa_study = studs.stud_id";

		Cursor csrStudies = null;
		// A failed query is printed and csrStudies stays null.
		try {
			csrStudies = database.rawQuery(sql, new String[] { strUserID });
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sbxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sbxml.append("<STUDIES userid=\"" + strUserID
				+ "\">\n");

		// A user with no assignments takes the fallback branch that lists all studies.
		if (csrStudies.getCount() > 0) {
			while (csrStudies.moveToNext()) {
				sbxml.append("<STUDY id=\""
						+ csrStudies.getString(0) + "\" name=\""
						+ replaceWithEscapeChar(csrStudies.getString(1))
						+ "\" stud_parent=\""
						+ csrStudies.getString(2) + "\"></STUDY>\n");
			}
		} else {

			// This cursor is closed inside the branch, while csrStudies is closed after the root
			// is written.
			Cursor csrAllStudies = database.rawQuery("SELECT * FROM DBREF.studies", null);

			if (csrAllStudies.getCount() > 0) {
				while (csrAllStudies.moveToNext()) {
					sbxml.append("<STUDY id=\""
							+ csrAllStudies.getString(0)
							+ "\" name=\""
							+ replaceWithEscapeChar(csrAllStudies.getString(1))
							+ "\" stud_parent=\""
							+ csrAllStudies.getString(2) + "\"></STUDY>\n");
				}
			}
			csrAllStudies.close();
		}

		sbxml = sbxml.append("</STUDIES>");

		if (csrStudies.isClosed() == false) {
			csrStudies.close();
		}

		String stringResult = sbxml.toString();
		// replace treats "&" literally, which here gives the same result as replaceAll since "&"
		// has no regex meaning.
		stringResult = stringResult.replace("&", "&amp;");

		return new StringBuilder().append(stringResult);
	}

	/**********
	 * Get HTTP response data from server. Get details of words set.
	 * 
	 * @return response body
	 **********/
	public StringBuilder getCategoriesSets(URL url) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		StringBuilder sb = new StringBuilder();
		String responseData;
		HTTPLib service = new HTTPLib(vocaApp);

		postData.add(new BasicNameValuePair("flag", "3"));
		InputStream responseBody = service.HTTPRequest(url.toString(), postData);

		try {
			responseData = service.convertStreamToString(responseBody);
			responseData = responseData.substring(0, responseData.length() - 1);
			sb.append(responseData);
		} catch (Exception ex) {
		}
		return sb;
	}

	/**********
	 * Request the report sets from the server.
	 * 
	 * @param url
	 *            server url
	 **********/
	public StringBuilder getReportSets(URL url, String st, String ed) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		StringBuilder sb = new StringBuilder();
		String responseData;
		HTTPLib service = new HTTPLib(vocaApp);

		postData.add(new BasicNameValuePair("flag", "3"));
		InputStream responseBody = service.HTTPRequest(url.toString(), postData);

		try {
			responseData = service.convertStreamToString(responseBody);
			responseData = responseData.substring(0, responseData.length() - 1);
			sb.append(responseData);
		} catch (Exception ex) {
		}

		service.disconnect();

		return sb;
	}

	/**********
	 * Build the XML of words not yet done for a user set master.
	 * 
	 * @param fi_User_SetMaster_ID
	 *            user set master id
	 **********/
	public StringBuilder getWordsToRemember(String strUserID,
			String fi_User_SetMaster_ID) {
		// Builds WORDSTOREMEMBER XML from the user_set_details rows of one user set master whose
		// bDone is 0, ordered by English word.
		StringBuilder sbxml = new StringBuilder();

		// The same id is bound twice: once to the user_set_masters join and once to the detail
		// filter, so the result is empty unless a user_set_masters row with that id exists.
		String lsSQL = "SELECT USD.id, USD.dictionary_id, USD.set_master_id, D.sEngWord, D.sKorWord, D.sEngMeaning, D.sFileName, USD.bDone "
				+ "FROM user_set_details USD "
				+ "INNER JOIN user_set_masters USM ON USM.id = ? "
				+ "INNER JOIN dictionaries D ON D.id = USD.dictionary_id "
				+ "WHERE USD.user_set_master_id = ?"
				+ " AND bDone = 0 " + "ORDER BY D.sEngWord ASC";

		Cursor csrWordsToRemember = null;

		try {
			csrWordsToRemember = database.rawQuery(lsSQL, new String[] {
					fi_User_SetMaster_ID, fi_User_SetMaster_ID });
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		sbxml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sbxml.append("<WORDSTOREMEMBER>\n");

		if (csrWordsToRemember.getCount() > 0) {
			while (csrWordsToRemember.moveToNext()) {
				String lsUserSetDetailsID;

				if (csrWordsToRemember.getString(0) == null) {
					lsUserSetDetailsID = "0";
				} else {
					lsUserSetDetailsID = csrWordsToRemember.getString(0);
				}
				String lsWordID;

				if (csrWordsToRemember.getString(1) == null) {
					lsWordID = "0";
				} else {
					lsWordID = csrWordsToRemember.getString(1);
				}

				String lsSetMasterID;

				if (csrWordsToRemember.getString(2) == null) {
					lsSetMasterID = "0";
				} else {
					lsSetMasterID = csrWordsToRemember.getString(2);
				}

				String lsWord;
				if (csrWordsToRemember.getString(3) == null) {
					lsWord = "null";
				} else {
					lsWord = csrWordsToRemember.getString(3);
				}

				String lsKWord;
				if (csrWordsToRemember.getString(4) == null) {
					lsKWord = "null";
				} else {
					lsKWord = csrWordsToRemember.getString(4);
				}

				String lsMeaning;
				if (csrWordsToRemember.getString(5) == null) {
					lsMeaning = "null";
				} else {
					lsMeaning = csrWordsToRemember.getString(5);
				}

				String lsAudio;
				if (csrWordsToRemember.getString(6) == null) {
					lsAudio = "null";
				} else {
					lsAudio = csrWordsToRemember.getString(6);
				}

				String lsStatus;
				if (csrWordsToRemember.getString(7) == null) {
					lsStatus = "null";
				} else {
					lsStatus = csrWordsToRemember.getString(7);
				}

				// A null file name makes the audio fall back to the word, replacing the "null"
				// default set above.
				if (csrWordsToRemember.getString(6) == null) {
					lsAudio = lsWord;
				}

				sbxml.append("<WORD ID=\""
						+ lsWordID + "\" SETMASTERID=\""
						+ lsSetMasterID
						+ "\" USERSETDETAILSID=\""
						+ lsUserSetDetailsID + "\" STATUS=\""
						+ lsStatus + "\">\n");
				sbxml.append("<EWORD>" + lsWord + "</EWORD>\n");
				sbxml.append("<KWORD>" + lsKWord + "</KWORD>\n");
				sbxml.append("<MEANING>" + lsMeaning + "</MEANING>\n");
				sbxml.append("<AUDIO>" + lsAudio + "</AUDIO>\n");
				sbxml.append("</WORD>\n");
			}
		}

		sbxml = sbxml.append("</WORDSTOREMEMBER>");

		// finish cursor
		if (csrWordsToRemember.isClosed() == false) {
			csrWordsToRemember.close();
		}

		String stringResult = sbxml.toString();
		stringResult = stringResult.replace("&", "&amp;");

		return new StringBuilder().append(stringResult);
	}

	/**
	 * Reformats "yyyy-MM-dd HH:mm:ss" text into "MMM dd, yyyy h:mmaa" using the default locale for
	 * month names and the AM/PM marker; text that does not parse yields "".
	 */
	public String convertDate(String ls) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// In this pattern, h is the 12-hour clock and aa the AM/PM marker, written right after the
		// minutes with no space.
		DateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy h:mmaa");
		Date convertedDate = new Date();

		try {
			dateFormat.parse(ls);
			convertedDate = dateFormat.parse(ls);
			return outputFormat.format(convertedDate);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

}
