/*
 * Holds one study set with its category, title, word count and user-set ID. It also has two
 * parallel groups of progress fields, one prefixed voca and one prefixed em. Each group has a test
 * stat, master ID, answer counts, latest study count and restudy flag, and each is paired with one
 * of the two trial counts. Every field is read and written through plain accessors with no
 * validation. GridViewAdapter reads trialCount1 with voca_test_stats and trialCount2 with
 * em_test_stats to choose a status icon.
 */
package com.quarolor.cedavoca.classes;

import android.util.Log;

public class Set {
    private int ID;
    private int catID;
    private String title;
    private int wordCount;
    private int uSetID;
    /**
     * Paired with voca_test_stats in GridViewAdapter's icon choice, just as trialCount2 is paired
     * with em_test_stats. When both trial counts and both test stats are 0 or less, the study icon
     * is shown.
     */
    private int trialCount1;
    private int trialCount2;
    private int listen_record_stats;
    /**
     * Stored as whatever int the caller gives. GridViewAdapter treats a value of 1 or more as
     * positive and 0 or less as none, so negative values behave like 0 there.
     */
    private int voca_test_stats;
    private int em_test_stats;
    private int voca_usersetMasterID;
    private int em_usersetMasterID;
    /**
     * The correct and total answer counts are stored as given. Nothing checks that correct stays
     * at or below total, or that either count is non-negative.
     */
    private int voca_AnswerCorrectCount;
    private int voca_AnswerTotalCount;
    private int em_AnswerCorrectCount;
    private int em_AnswerTotalCount;
    private int voca_LatestStudyCount;
    private int em_LatestStudyCount;
    private boolean voca_isRestudy;
    private boolean em_isRestudy;
    private int voca_studyStat;
    private int em_studyStat;

    /**
     * Starts all three stats at 0 and both master IDs at -1. Answer counts and latest study counts
     * start at 0, and both restudy flags start false.
     */
    public Set(int ID, int categoryID, String title, int wordCount, int userSetID, int trialCount, int trialCount2) {
        this.ID = ID;
        this.catID = categoryID;
        this.title = title;
        this.wordCount = wordCount;
        this.uSetID = userSetID;
        this.trialCount1 = trialCount;
        this.trialCount2 = trialCount2;
        this.listen_record_stats = 0;
        this.voca_test_stats = 0;
        this.em_test_stats = 0;
        this.voca_usersetMasterID = -1;
        this.em_usersetMasterID = -1;
        this.voca_AnswerCorrectCount = 0;
        this.voca_AnswerTotalCount = 0;
        this.em_AnswerCorrectCount = 0;
        this.em_AnswerTotalCount = 0;
        this.voca_LatestStudyCount = 0;
        this.em_LatestStudyCount = 0;
        this.voca_isRestudy = false;
        this.em_isRestudy = false;
    }

    /**
     * Also takes the three stats. Unlike the shorter constructor, this one leaves both master IDs
     * at 0, not -1. Answer counts and latest study counts start at 0 and the restudy flags start
     * false.
     */
    public Set(int ID, int categoryID, String title, int wordCount, int userSetID, int trialCount, int trialCount2,
               int listenRecordStats, int vocaTestStats, int emTestStats) {
        this.ID = ID;
        this.catID = categoryID;
        this.title = title;
        this.wordCount = wordCount;
        this.uSetID = userSetID;
        this.trialCount1 = trialCount;
        this.trialCount2 = trialCount2;
        this.listen_record_stats = listenRecordStats;
        this.voca_test_stats = vocaTestStats;
        this.em_test_stats = emTestStats;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public int getCatID() {
        return catID;
    }

    public void setCatID(int catID) {
        this.catID = catID;
    }

    public String getTitle() {
        return title;
    }

    /**
     * GridViewAdapter upper-cases the title, so the title must not be null while the set is on
     * screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getuSetID() {
        return uSetID;
    }

    public void setuSetID(int uSetID) {
        this.uSetID = uSetID;
    }

    public int getTrialCount1() {
        return trialCount1;
    }

    public void setTrialCount1(int trialCount) {
        this.trialCount1 = trialCount;
    }

    public int getTrialCount2() {
        return trialCount2;
    }

    public void setTrialCount2(int trialCount2) {
        this.trialCount2 = trialCount2;
    }

    public int getListen_record_stats() {
        return listen_record_stats;
    }

    public void setListen_record_stats(int listen_record_stats) {
        this.listen_record_stats = listen_record_stats;
    }

    public int getVoca_test_stats() {
        Log.e("test", voca_test_stats + "");
        return voca_test_stats;
    }

    public void setVoca_test_stats(int voca_test_stats) {
        this.voca_test_stats = voca_test_stats;
    }

    public int getEm_test_stats() {
        return em_test_stats;
    }

    public void setEm_test_stats(int em_test_stats) {
        this.em_test_stats = em_test_stats;
    }

    public int getVoca_usersetMasterID() {
        return voca_usersetMasterID;
    }

    public void setVoca_usersetMasterID(int voca_usersetMasterID) {
        this.voca_usersetMasterID = voca_usersetMasterID;
    }

    public int getEm_usersetMasterID() {
        return em_usersetMasterID;
    }

    public void setEm_usersetMasterID(int em_usersetMasterID) {
        this.em_usersetMasterID = em_usersetMasterID;
    }

    public void set_voca_AnswerCorrectCount(int voca_AnswerCorrectCount) {
        this.voca_AnswerCorrectCount = voca_AnswerCorrectCount;
    }

    public int get_voca_AnswerCorrectCount() {
        return voca_AnswerCorrectCount;
    }

    public void set_voca_AnswerTotalCount(int voca_AnswerTotalCount) {
        this.voca_AnswerTotalCount = voca_AnswerTotalCount;
    }

    public int get_voca_AnswerTotalCount() {
        return voca_AnswerTotalCount;
    }

    public void set_em_AnswerCorrectCount(int em_AnswerCorrectCount) {
        this.em_AnswerCorrectCount = em_AnswerCorrectCount;
    }

    public int get_em_AnswerCorrectCount() {
        return em_AnswerCorrectCount;
    }

    public void set_em_AnswerTotalCount(int em_AnswerTotalCount) {
        this.em_AnswerTotalCount = em_AnswerTotalCount;
    }

    public int get_em_AnswerTotalCount() {
        return em_AnswerTotalCount;
    }

    public void set_voca_LatestStudyCount(int voca_LatestStudyCount) {
        this.voca_LatestStudyCount = voca_LatestStudyCount;
    }

    public int get_voca_LatestStudyCount() {
        return voca_LatestStudyCount;
    }

    public void set_em_LatestStudyCount(int em_LatestStudyCount) {
        this.em_LatestStudyCount = em_LatestStudyCount;
    }

    public int get_em_LatestStudyCount() {
        return em_LatestStudyCount;
    }

    public void set_voca_isRestudy(boolean voca_isRestudy) {
        this.voca_isRestudy = voca_isRestudy;
    }

    public boolean get_voca_isRestudy() {
        return voca_isRestudy;
    }

    public void set_em_isRestudy(boolean em_isRestudy) {
        this.em_isRestudy = em_isRestudy;
    }

    public boolean get_em_isRestudy() {
        return em_isRestudy;
    }
}
