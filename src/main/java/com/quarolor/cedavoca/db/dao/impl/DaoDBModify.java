/*
 * Records study results in SQLite through one connection given at construction. setDBSaveData
 * branches on queryType. Types 1 and 2 store a finished test: they write one user_set_details row
 * per word, update or insert each word's user_wordcount row, then insert a user_set_masters
 * summary and update or insert the user_sets totals. Type 3 marks one detail row done, raises that
 * word's correct count and may flag its master. Caught failures return "0" and success returns
 * "1"; because steps commit separately, an early return leaves earlier rows written.
 * setDBUpdateData runs a caller's read query and reformats its dates through convertDate.
 */
package com.quarolor.cedavoca.db.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ParseException;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DaoDBModify {
	/**
	 * The single connection used for every statement here; DaoManager builds a new instance
	 * whenever it reopens that connection.
	 */
	private SQLiteDatabase database;
	
	public DaoDBModify(SQLiteDatabase dbRef) {
		this.database = dbRef;
	}
	
	/**
	 * Needs a non-null paramList for queryType 1, 2 and 3, since each reads param entries
	 * directly; any other queryType does nothing and returns "1".
	 */
	public String setDBSaveData(int queryType, String query, String paramList){
		String boolResult = "";
		String[] param = null;
		String pipedParam;
		
		// Regex for the two-character separator "||", so a single "|" survives inside a piece;
		// that is how the whole word list stays together in param[4].
		pipedParam = "\\|\\|";
		
		if(paramList == null){
			param = null;
		}else{
			param = paramList.split(pipedParam);
		} 
		
		// Both test types share this path; iTestType, compared as the strings "1" and "2", later
		// picks the round columns and the user_sets columns.
		if(queryType == 1 || queryType == 2){
			
			String sUserID = param[0]; //User id
			String nSetMasterID = param[1]; //ID of the set
			String iTestType = param[2]; //Type of Test
			String sPositionList = param[4]; //String of the positions treated by the user nn,xx,xx,xx
			String sPositionLists[] = sPositionList.split("\\|");
			
			String sSetTitle = param[5];
			
			String sDate = "";
			// HH gives hours 0-23. Local time is used.
			SimpleDateFormat pdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date fdt = new Date();
			sDate = pdt.format(fdt);
			
			int nStudyCount = 1;	
			int iUserSetMasterID = 0;
			int iStudyCount = 0;
			String sDictID = "";
			int nPerfect = 0;
			int nPartial = 0;
			int nNonPerfect = 0;
			int nWordCount = 0;
			int nRnd1Count = 0;
			int nRnd2Count = 0;
			int nRnd3Count = 0;
			String sRndState = "";
			Cursor cursor;
			String sPos1 = "";
			String sPos2 = "";
			String sPos3 = "";
			int nDone = 0;
			int bUpdated = 0;
			String sWordLevel = "";
			String sEnglishWord = "";
			
			String sSetDetailsQuery = "SELECT DISTINCT iStudyCount FROM user_set_details " +
					"WHERE set_master_id = ?" + 
					" AND iTestType = ?";
			
			Cursor rst = database.rawQuery(sSetDetailsQuery, new String[] {nSetMasterID, iTestType});
			int nCount = rst.getCount();
			
			// nStudyCount takes the first row returned; the query has no ORDER BY, so which round
			// that is follows SQLite's row order.
			if(nCount > 0){
				rst.moveToFirst();
				nStudyCount = rst.getInt(0);
			}else{
				nStudyCount = 0;
			}
			rst.close();
			
			// With three or more distinct rounds stored, all detail rows of that one round are
			// deleted before the new round is written.
			if(nCount > 2){
				deleteHistory(nSetMasterID, iTestType, nStudyCount);
			}
			
			//Setting the user set master record to be inserted	
			Cursor masterIdCursor;

			// The next user set master id is the last returned id plus one, or 1 for an empty
			// table, so a last id of 7 gives 8. It goes only into the detail rows; the master row
			// is inserted with a null id.
			masterIdCursor = database.rawQuery("SELECT id FROM user_set_masters ", null);
			if (masterIdCursor.getCount() > 0) {
				masterIdCursor.moveToLast();
				iUserSetMasterID = masterIdCursor.getInt(0) + 1;
			}else{
				iUserSetMasterID = 1;
			}
			masterIdCursor.close();
			
			String sUserSetDetailsQuery = "SELECT iStudyCount FROM user_set_details " +
										  "WHERE set_master_id = ?" +
										  " AND iTestType = ?";
		
			// Same filter without DISTINCT: the last row's iStudyCount plus one numbers this
			// round, so a stored 3 gives 4, and no rows gives 1.
			cursor = database.rawQuery(sUserSetDetailsQuery, new String[] {nSetMasterID, iTestType});
			int nCount2 = cursor.getCount();
			
			if (nCount2 > 0) {
				cursor.moveToLast();
				iStudyCount = cursor.getInt(0) + 1;
			}else{
				iStudyCount = 1;
			}
			
			
			// For each word: parse its marks, add a detail row, then update or create the user's
			// counter row for that word.
			for(int i = 0; i < sPositionLists.length; i++){
				// Each entry needs at least an id and two marks, because indexes 1 and 2 are read
				// without a length check.
				String FinalPos[] = sPositionLists[i].split("\\,");
				sDictID = FinalPos[0];
				sPos1 = FinalPos[1];
				sPos2 = FinalPos[2];
				
				// FinalPosLength counts the marks after the id: "12,O,X" gives 2 and takes the
				// default third mark, while "12,O,X,O" gives 3 and reads index 3.
				int FinalPosLength = FinalPos.length;
				FinalPosLength = FinalPosLength - 1;
				
				//without a third round result the third round counts as correct
				if(FinalPosLength == 3){
					sPos3 = FinalPos[3];
				}else{
					sPos3 = "O";
				}
				
				Log.e("stv database user details", sDictID + "-" + sPos1 + "-" + sPos2 + "-" + sPos3);
				
				if(sPos1.equals("O")){
					nRnd1Count = nRnd1Count + 1;
				}
				if(sPos2.equals("O")){
					nRnd2Count = nRnd2Count + 1;
				}
				if(sPos3.equals("O")){
					nRnd3Count = nRnd3Count + 1;
				}
				
				// bDone is stored as -1 for a word right in all three rounds and 0 otherwise; type
				// 3 later sets it to 1.
				if(sPos1.equals("O") && sPos2.equals("O") && sPos3.equals("O")){
					nPerfect += 1;
					nDone = -1;
				}else{
					nDone = 0;
				}
				
				// Same test again: nNonPerfect counts the all-correct words just as nPerfect does,
				// nPartial counts the rest, and bUpdated (1 or 0) is added to the word's correct
				// count.
				if(sPos1.equals("O") && sPos2.equals("O") && sPos3.equals("O")){
					nNonPerfect += 1;
					bUpdated = 1;
				}else{
					nPartial += 1;
					bUpdated = 0;
				}
				
				// Test type "1" fills sRnd1XO to sRnd3XO and any other type fills sRnd4XO to
				// sRnd6XO; the three numbers are joined into the SQL text and the other seven
				// values are bound in order.
				if(iTestType.equals("1")){
					sRndState = "INSERT INTO user_set_details" +
								" (id,iStudyCount,user_id,set_master_id,user_set_master_id,iTestType," +
								"dictionary_id,sRnd1XO,sRnd2XO,sRnd3XO,bDone)" +
								"VALUES(null, " + iStudyCount + ", ?, ?" +
								", " + iUserSetMasterID + ", ?, ?, ?, ?, ?," + nDone + ")";	
				}else{
					sRndState = "INSERT INTO user_set_details" +
								" (id,iStudyCount,user_id,set_master_id,user_set_master_id,iTestType," +
								"dictionary_id,sRnd4XO,sRnd5XO,sRnd6XO,bDone)" +
								"VALUES(null, " + iStudyCount + ", ?, ?" +
								", " + iUserSetMasterID + ", ?, ?, ?, ?, ?," + nDone + ")";
				}
								
				
				// Each detail row commits in its own transaction, so returning "0" on a failure
				// keeps the rows already written for earlier words.
				database.beginTransaction();
				
				try {
					database.execSQL(sRndState, new Object[] {sUserID, nSetMasterID, iTestType, sDictID, sPos1, sPos2, sPos3});
					database.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();

					boolResult = "0";
					return boolResult;
				} finally {
					database.endTransaction();
				}
				
				
				//Updating the user word count
				String sQUserWordCount ="SELECT iCorrectCount, iTrials FROM user_wordcount WHERE user_id = ?" +
									" AND dictionary_id = ?";
				
				// Closes the round-number cursor on the first pass, and the previous word's cursor
				// on later passes.
				cursor.close();
				try {
					cursor = database.rawQuery(sQUserWordCount, new String[] {sUserID, sDictID});
				} catch (Exception e) {
				}
				
				int nUpdatedRows = 0;
				
				while(cursor.moveToNext()){

					// Only result positions 0 and 1 are handled, and each handled row writes to
					// every row matching the user and word.
					if (cursor.getPosition() > 1) {
						break;
					}

					// Null columns read as 0. A stored correct count of 4 with 9 trials becomes 5
					// and 10 for an all-correct word, and 4 and 10 for a word with a miss.
					int nCorrectCount = Integer.parseInt((cursor.getString(0) == null ? "0" : cursor.getString(0))) + bUpdated;
					int nTrials = Integer.parseInt((cursor.getString(1) == null ? "0" : cursor.getString(1)));
					
					nTrials++;


					// A trial count wrapping past Integer.MAX_VALUE ends the loop unwritten; on
					// the first row this leaves nUpdatedRows at 0, so a new row is inserted.
					if (nTrials < 0) { break; }
					
					ContentValues initialValues = new ContentValues();
					
					initialValues.put("iCorrectCount", nCorrectCount);
					initialValues.put("iTrials",nTrials);

					String[] Id = new String[] {sUserID,sDictID };

					nUpdatedRows = database.update("user_wordcount", initialValues, "user_id =? AND dictionary_id =?", Id);
					Log.e("if Table update",""+ nUpdatedRows );
				}
				
				//if records count == 0 then insert
				if(nUpdatedRows == 0){
					// Fetches the word's level and English text to copy into the new counter row;
					// if several rows match, the last one read is kept.
					String DictionaryQuery = "SELECT iWordLevel, sEngWord FROM dictionaries WHERE id = ?";							
				
					cursor.close();
					try {
						cursor = database.rawQuery(DictionaryQuery, new String[] {sDictID});
						Log.e("DICTIONARY ", cursor.getCount() + "");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("DAO MODIFY", "EM TEST -- " + cursor.getCount());
					}
					
					
					
					// If no dictionary row matches, the level and text left from an earlier word
					// in this save are used, or empty strings for the first word.
					if (cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							sWordLevel = cursor.getString(0);
							sEnglishWord = cursor.getString(1);
						}
					}
					
					// Values go by column position: null id, user, a literal 1, word id, level,
					// English text, then bUpdated.
					String sInsertUserWordCount = "INSERT INTO user_wordcount VALUES(null, ?, 1, ?, " + 
												"?, ?, " + bUpdated + ")";
					
					
					database.beginTransaction();
					
					try {
						database.execSQL(sInsertUserWordCount, new Object[] {sUserID, sDictID, sWordLevel, sEnglishWord});
						database.setTransactionSuccessful();
						
					} catch (Exception e) {
						e.printStackTrace();
						boolResult = "0";
						return boolResult;
					}finally {
						database.endTransaction();
					}
				}
				
				nWordCount += 1;
				
			}
			
			int nHasPartial;
			// nHasPartial is 1 when any word missed a round, else 0.
			if(nPartial > 0){
				nHasPartial = 1;
			}else{
				nHasPartial = 0;
			}
			
			
			
			// Summary row by column position; the counts and the local timestamp from above are
			// joined into the text, while user, set, title and test type are bound.
			String sUserSetMasterQuery = "INSERT INTO user_set_masters " +
										 "VALUES(null, ?, ?, " + nPerfect +
										 ", ?, ?, " + nHasPartial +
										 ", " + nRnd1Count + ", " + nRnd2Count + ", " + nRnd3Count +
										 ", " + nWordCount + ", '" + sDate + "')";

			
			database.beginTransaction();
			
			try {
				database.execSQL(sUserSetMasterQuery, new Object[] {sUserID, nSetMasterID, sSetTitle, iTestType});
				database.setTransactionSuccessful();
				
			} catch (Exception e) {
				e.printStackTrace();
				boolResult = "0";					
				return boolResult;
			}finally {
				database.endTransaction();
			}
			
			cursor.close();
			try {
				String sSetMaster = "SELECT id FROM user_set_masters";
				cursor = database.rawQuery(sSetMaster, null);
			} catch (Exception e) {
				Log.e("DAO MODIFY", "EM TEST -- " + cursor.getCount());
			}
			
			if (cursor.getCount() > 0) {
				while (cursor.move(cursor.getCount() - 1)) {
					Integer.parseInt(cursor.getString(0));
				}
			}
			
			//UPDATING USER SETS
			if(iTestType.equals("1")){
				
				// Totals default to 0: with no stored row the update below matches nothing,
				// bUpdated becomes 0 and the insert runs.
				int nTest1Score = 0;
				int nTest1Trials = 0;	
				int nTest1Rnd1Stats = 0;
				int nTest1Rnd2Stats = 0;
				int nTest1Rnd3Stats = 0;
				
				String sQUserSet = "SELECT iTest1Score, iTest1Trials, iRnd1Stats, iRnd2Stats, iRnd3Stats FROM user_sets " + 
									   "WHERE user_id = ? AND set_master_id = ?";


				
				cursor.close();
				try {
					cursor = database.rawQuery(sQUserSet, new String[] {sUserID, nSetMasterID});
				} catch (Exception e) {
				}
				

				// Reads at most the first two of the user's user_sets rows for the set. Totals come
				// from the last row read, so a score of 10 with 3 all-correct words becomes 13, and
				// trials go up by one.
				while(cursor.moveToNext()){

					if (cursor.getPosition() > 1) {
						break;
					}
					Log.e("ksjdkjsdf", "sud sud sud");
					String nT1ScoreR = (cursor.getString(0) == null ? "0" : cursor.getString(0));
					String nT1TrialsR = (cursor.getString(1) == null ? "0" : cursor.getString(1));
					String nT1Rnd1StatsR = (cursor.getString(2) == null ? "0" : cursor.getString(2));
					String nT1Rnd2StatsR = (cursor.getString(3) == null ? "0" : cursor.getString(3));
					String nT1Rnd3StatsR = (cursor.getString(4) == null ? "0" : cursor.getString(4));
	
					nTest1Score = Integer.parseInt(nT1ScoreR) + nNonPerfect;
					nTest1Trials = Integer.parseInt(nT1TrialsR);
					nTest1Rnd1Stats = Integer.parseInt(nT1Rnd1StatsR) + nRnd1Count;
					nTest1Rnd2Stats = Integer.parseInt(nT1Rnd2StatsR) + nRnd2Count;
					nTest1Rnd3Stats = Integer.parseInt(nT1Rnd3StatsR) + nRnd3Count;
					
					nTest1Trials++;


					// A wrapped trial count leaves the loop negative, which skips the update and
					// sends the code to insert a fresh row.
					if (nTest1Trials < 0) { break; }
					
				}
				
				if (nTest1Trials >= 0) {
					ContentValues initialValues = new ContentValues();


					initialValues.put("iTest1Score", nTest1Score);
					initialValues.put("iTest1Trials", nTest1Trials);
					initialValues.put("iRnd1Stats", nTest1Rnd1Stats);
					initialValues.put("iRnd2Stats", nTest1Rnd2Stats);
					initialValues.put("iRnd3Stats", nTest1Rnd3Stats);
					
					String[] Id = new String[] {sUserID,nSetMasterID };
					
					bUpdated = database.update("user_sets", initialValues, "user_id =? AND set_master_id =?", Id);
				}
				else { bUpdated = 0; }

				//insert a row when no user set was updated
				if (bUpdated == 0) {
					
					// A new row starts at 1 trial, with this save's all-correct count as its score
					// and its three round counts; it runs without a transaction.
					String sUserSets = "INSERT INTO user_sets (id, user_id, set_master_id, iTest1Score, iTest1Trials," +
										" iRnd1Stats, iRnd2Stats, iRnd3Stats)" +
									"VALUES(null, ?, ?, " + nNonPerfect +
										", 1, " + nRnd1Count + ", " + nRnd2Count +
										", " + nRnd3Count + ")";
	
					try {
						database.execSQL(sUserSets, new Object[] {sUserID, nSetMasterID});
						
						
					} catch (Exception e) {
						e.printStackTrace();
						
						boolResult = "0";

						
						return boolResult;
					}
				}
				
			}else if(iTestType.equals("2")){
				// Same flow as type 1 on the test-2 columns: this save's round 1 to 3 counts are
				// added to iRnd4Stats to iRnd6Stats.
				int nTest2Score = 0;
				int nTest2Trials = 0;
				int nTest2Rnd4Stats = 0;
				int nTest2Rnd5Stats = 0;
				int nTest2Rnd6Stats = 0;
				
				String sQUserSet = "SELECT iTest2Score, iTest2Trials, iRnd4Stats, iRnd5Stats, iRnd6Stats FROM user_sets " + 
						   "WHERE user_id = ? AND set_master_id = ?";

				
				cursor.close();
				try {
					cursor = database.rawQuery(sQUserSet, new String[] {sUserID, nSetMasterID});
				} catch (Exception e) {
				}
				
				
				while(cursor.moveToNext()){

					if (cursor.getPosition() > 1) {
						break;
					}

					
					String nT2ScoreR = (cursor.getString(0) == null ? "0" : cursor.getString(0));
					String nT2TrialsR = (cursor.getString(1) == null ? "0" : cursor.getString(1));
					String nT2Rnd4StatsR = (cursor.getString(2) == null ? "0" : cursor.getString(2));
					String nT2Rnd5StatsR = (cursor.getString(3) == null ? "0" : cursor.getString(3));
					String nT2Rnd6StatsR = (cursor.getString(4) == null ? "0" : cursor.getString(4));
					
					nTest2Score = Integer.parseInt(nT2ScoreR) + nNonPerfect;
					nTest2Trials = Integer.parseInt(nT2TrialsR);					
					nTest2Rnd4Stats = Integer.parseInt(nT2Rnd4StatsR) + nRnd1Count;
					nTest2Rnd5Stats = Integer.parseInt(nT2Rnd5StatsR) + nRnd2Count;
					nTest2Rnd6Stats = Integer.parseInt(nT2Rnd6StatsR) + nRnd3Count;
					
					nTest2Trials++;
					
					if (nTest2Trials < 0) { break; }
					
				}
				
				if (nTest2Trials >= 0) {
					ContentValues initialValues = new ContentValues();

					initialValues.put("iTest2Score", nTest2Score);
					initialValues.put("iTest2Trials", nTest2Trials);
					initialValues.put("iRnd4Stats", nTest2Rnd4Stats);
					initialValues.put("iRnd5Stats", nTest2Rnd5Stats);
					initialValues.put("iRnd6Stats", nTest2Rnd6Stats);
					String[] Id = new String[] {sUserID,nSetMasterID };
					
					bUpdated = database.update("user_sets", initialValues, "user_id =? AND set_master_id =?", Id);
				}
				else { bUpdated = 0; }

				
				//insert a row when no user set was updated
				if(bUpdated == 0 )
				{
					String sUserSets = "INSERT INTO user_sets (id, user_id, set_master_id, iTest2Score, iTest2Trials," +
										" iRnd4Stats, iRnd5Stats, iRnd6Stats) " +
									   "VALUES(null, ?, ?, " + nNonPerfect +
										", 1, " + nRnd1Count + ", " + nRnd2Count +
										", " + nRnd3Count + ");";
					
					try {
						database.execSQL(sUserSets, new Object[] {sUserID, nSetMasterID});
						
						
					} catch (Exception e) {
						e.printStackTrace();
						boolResult = "0";				
						return boolResult;
					}
				}
			}
			cursor.close();
			
			boolResult = "1";
			return boolResult;
		}
		
		else if(queryType == 3){
			
			// The finished flag must be "1" to update the master.
			String sUserID = param[0]; //User id
			String sUserSetDetailsID = param[1]; //ID of user set details
			String nDictID = param[2]; //Dictionary ID
			String sUserSetMasterIDs = param[3]; //User Set MasterID
			String sSetMasterID = param[4]; //Set Master ID
			String sFinished = param[5]; //Completed
			
			// Marks the one detail row done by its id before any counter changes.
			ContentValues initialValues = new ContentValues();
			
			
			initialValues.put("bDone",1);
			String[] Id = new String[] {sUserSetDetailsID};
			database.update("user_set_details", initialValues, "id =?", Id);

			
			
			//UPDATE USER WORDCOUNT
			
			String sQUserWordCount ="SELECT iCorrectCount FROM user_wordcount WHERE user_id = ? AND dictionary_id = ?;";
			
			

			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sQUserWordCount, new String[] {sUserID, nDictID});
			} catch (Exception e) {
			}
			

			
			// Reads up to two of the user's rows for that word and writes to the user's rows only.
			while(cursor.moveToNext()){

				if (cursor.getPosition() > 1) {
					break;
				}

				// Adds exactly one correct answer, with null read as 0, so a stored 4 becomes 5;
				// the trial count is left unchanged.
				int nCorrectCount = Integer.parseInt((cursor.getString(0) == null ? "0" : cursor.getString(0))) + 1;

				if (nCorrectCount < 0) { break; }
				
				ContentValues initialValuesw = new ContentValues();
				
				initialValuesw.put("iCorrectCount", nCorrectCount);
				


				String[] Ids = new String[] {sUserID, nDictID};
				
				database.update("user_wordcount", initialValuesw, "user_id =? AND dictionary_id =?", Ids);
			}
			
			cursor.close();
			
			//UPDATE USER SET MASTER
			
			if(sFinished.equals("1")){
				int nCountFinished = 0;			
				
				// LIMIT 1 makes the count 0 or 1, where 1 means some detail row under this user
				// set master is still not done.
				String  sQUserSetMasterID  = "SELECT id FROM user_set_details WHERE set_master_id = ? AND user_set_master_id = " +
															"? AND bDone = 0 LIMIT 1;";
				
				Log.e("ksdgjklsdg", "setMasterID: " + sSetMasterID + "   uSMID: " + sUserSetMasterIDs);
				

				// Any failure in the check or the update is swallowed, and the method still
				// returns "1".
				try {
					cursor = database.rawQuery(sQUserSetMasterID, new String[] {sSetMasterID, sUserSetMasterIDs});
					nCountFinished = cursor.getCount();
					cursor.close();
				
					//every detail of the user set master is done
					if(nCountFinished == 0){
						ContentValues initialValuesm = new ContentValues();
						initialValuesm.put("iWTRStatus", 2);
						String[] Idu = new String[] {sUserSetMasterIDs};
						database.update("user_set_masters", initialValuesm, "id =?", Idu);
					}
				} catch (Exception e) {
				}
				
			}
		
			
			
		}
		// Other queryType values come straight here and also return "1".
		boolResult = "1";
		return boolResult;
	}
	
	
	/**
	 * Removes all detail rows of one study round for a set and test type; the round number is
	 * joined into the SQL and the rest is bound. Failures are printed and ignored, so the save
	 * continues.
	 */
	private void deleteHistory(String nSetMasterID, String iTestType, int nStudyCount) {
		String sDeleteQuery = "DELETE FROM user_set_details WHERE set_master_id = ?" +
										" AND iTestType = ?" +
										" AND iStudyCount = " + nStudyCount;
	
		try {
			// rawQuery only prepares the statement; getCount is the call that runs it, and the
			// cursor is closed afterwards.
			Cursor rst = database.rawQuery(sDeleteQuery, new String[] {nSetMasterID, iTestType});
			Log.e("DELETE", "" + rst.getCount());
			rst.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the given query with |-separated arguments. For queryType 1, each row appends "||" +
	 * column 0 + "~" + column 1 converted by convertDate. Any other type returns an empty
	 * string.
	 */
	public String setDBUpdateData(int queryType, String query, String paramList){
		String sResult = "";
		String[] param = null;
			if(paramList == null){
				param = null;	
			}else{
				
				param = paramList.split("\\|");
			} 
	
			// The pieces of paramList bind to the query's ? marks in order, so their number must
			// match; a null paramList binds nothing.
			Cursor cursor = database.rawQuery(query, param);
			if (cursor.getCount() > 0) {
				if(queryType == 1){
					while (cursor.moveToNext()) {
						
						String RegisterDate = cursor.getString(1);
						
						// Rows ("5", t1) and ("9", t2) give "||5~T1||9~T2", where T1 and T2 are
						// the converted dates: "||" comes before each row and none follows the
						// last.
						sResult = sResult + "||" +cursor.getString(0) + "~" + convertDate(RegisterDate);
						
					}
				}
			}
			cursor.close();
		return sResult;
	}

	
	/**
	 * Reads the text as UTC "yyyy-MM-dd HH:mm:ss" and writes month name, day, year and 12-hour
	 * time with AM/PM in the default zone, so 13:05 UTC shows as 1:05PM on a UTC device. If
	 * parsing fails, the current time is formatted instead, since date starts as now.
	 */
	public String convertDate(String string) {
		
		  DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  format1.setTimeZone(TimeZone.getTimeZone("UTC"));
		  DateFormat format2 = new SimpleDateFormat("MMMM dd, yyyy h:mmaa");
		  Date date = new Date();
		  try {	 
			  date = format1.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) 
		{
			e.printStackTrace();
		}
		  return format2.format(date);
		

	}
}
