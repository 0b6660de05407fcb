/*
 * Holds the API base address and the endpoint path pieces that the Post tasks append to it, plus
 * preference names. Base_Url comes from the timesheet.api system property and falls back to a
 * fixed default. Fragments ending in "=" expect an ID appended by the caller.
 */
package com.briterex.task;

public class Constant {

   public static String Base_Url = System.getProperty("timesheet.api", "http://203.0.113.10:3901/api/");
   public static String master_url ="GetTimeSheet?Resource_id=";
    public static String worktype_url="GetWorkType";
    public static String leavereport_url ="GetLeaveReport?Resource_No_=";
    public static String attendancereport_url ="GetAttendanceReport?Resource_No_=";
    public static String timesheetreport_url ="GetJournalLineReport?Resource_Id=";
    public static String casemaster_url ="GetCaseMaster?CASESPOC=";
 public static  String version_url ="VersionInfo?apptype=Android";
 public static String prefname = "prefrence";
 public static String version_key="app_version";
}
