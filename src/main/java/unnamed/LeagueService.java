/*
 * Holds the program's shared league state in static fields and builds the request URLs for the
 * data servlet. Every URL builder except buildJadUrl starts from buildBaseUrl, which adds the
 * language, an optional affiliate and email, the device id and an open content= parameter. Each
 * builder then appends its content name, and most add Phone, the fixed V=33 value and league or
 * season ids. The live-data URL also reads lastEventId, the excluded leagues, the favourite team
 * and the scores in liveMatches. Selection ids, the enabled flag and an error sink are kept here
 * for other screens to use.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class LeagueService {
   /**
    * Sent as the LE parameter by buildLiveDataUrl when the last-event setting is on.
    */
   public static int lastEventId = 0;
   public static Vector lastEvents = new Vector();
   public static TeamRegistry teams;
   public static Schedule schedule;
   public static Vector tableRows = new Vector();
   /**
    * Holds MatchEntry items; buildLiveDataUrl sums their scores up to the first null or unstarted
    * entry.
    */
   public static Vector liveMatches = new Vector();
   public static MatchEntry changedMatch = null;
   public static MatchEntry[] todaysMatches;
   public static String[] scorerNames = new String[5];
   public static int[] scorerGoals = new int[5];
   public static StateHolder rssFeeds = new StateHolder();
   public static Vector liveLeagues = new Vector();
   /**
    * Appended as af= by buildBaseUrl whenever it is neither null nor empty, so a change affects
    * every URL built afterwards.
    */
   public static String affiliate = "";
   /**
    * Cached copy of the stored enabled flag; loadSettings refreshes it and setEnabled writes
    * through to Settings.
    */
   private static boolean enabled = true;
   public static String sportType = "BALL";
   /**
    * Final instance that setCurrentLeague changes in place, so any code holding this reference
    * sees the new league.
    */
   public static final LeagueEntry currentLeague = new LeagueEntry();
   public static Vector availableLeagues = new Vector();
   /**
    * Integer ids in insertion order; duplicates are kept because addSelection does not check for
    * them.
    */
   private static Vector selectedIds = new Vector();
   /**
    * Receives logError messages; it stays null until setErrorLogger is called, and messages sent
    * before then are dropped.
    */
   private static MainMidlet errorLogger;

   // Percent-encodes everything except letters and digits; the loop ends when charAt runs past the end.
   private static String escapeUrl(String text) {
      if(text == null) {
         return null;
      } else {
         StringBuffer buffer = new StringBuffer();
         int i = 0;

         try {
            do {
               char ch;
               // Example: '@' (64) becomes %40 and a tab (9) becomes %09, the extra 0 keeping low
               // codes at two hex digits.
               if(((ch = text.charAt(i++)) < 48 || ch > 57) && (ch < 65 || ch > 90) && (ch < 97 || ch > 122)) {
                  buffer.append("%");
                  if(ch <= 15) {
                     buffer.append("0");
                  }

                  buffer.append(Integer.toHexString(ch));
               } else {
                  buffer.append(ch);
               }
            } while(true);
         } catch(Exception exc) {
            return buffer.toString();
         }
      }
   }

   /**
    * Returns a prefix ending in content=, so each caller appends its content name directly; only
    * the email is escaped, and the affiliate and device id are appended as they are.
    */
   private static String buildBaseUrl() {
      String str = new StringBuffer().append("http://www.leaguescores.example/DataServlet?lang=").append(Strings.LanguageCode).toString();
      if(affiliate != null && !affiliate.equals("")) {
         str = new StringBuffer().append(str).append("&af=").append(affiliate).toString();
      }

      Settings settings;
      // An empty email leaves out the email parameter entirely.
      if(!(settings = Settings.getInstance()).email.equals("")) {
         str = new StringBuffer().append(str).append("&email=").append(escapeUrl(settings.email)).toString();
      }

      String str1 = new StringBuffer().append(str).append("&udi=").append(settings.getDeviceId()).toString();
      return new StringBuffer().append(str1).append("&content=").toString();
   }

   public static void clearSelections() {
      selectedIds.removeAllElements();
   }

   public static void addSelection(int id) {
      selectedIds.addElement(new Integer(id));
   }

   /**
    * Matches by numeric value, since Integer.equals compares values, not objects.
    */
   public static boolean isSelected(int id) {
      return selectedIds.contains(new Integer(id));
   }

   /**
    * Joins the ids with commas in insertion order, for example 3 then 7 gives "3,7"; with no
    * selections the result is an empty string.
    */
   public static String selectionsAsString() {
      Enumeration enumeration = selectedIds.elements();
      String str = "";

      while(enumeration.hasMoreElements()) {
         Integer id = (Integer)enumeration.nextElement();
         if(str.equals("")) {
            str = id.toString();
         } else {
            str = new StringBuffer().append(str).append(",").append(id.toString()).toString();
         }
      }

      return str;
   }

   public static void loadSettings() {
      Settings settings;
      enabled = (settings = Settings.getInstance()).isEnabled();
   }

   public static boolean getEnabled() {
      return enabled;
   }

   /**
    * Updates the cache and persists the value, keeping the two in step.
    */
   public static void setEnabled(boolean value) {
      enabled = value;
      Settings settings;
      (settings = Settings.getInstance()).setEnabled(value);
   }

   /**
    * Copies id, season, year, start month and name into currentLeague and stores the league id in
    * Settings; type is not copied, so currentLeague keeps its previous type.
    */
   public static void setCurrentLeague(LeagueEntry entry) {
      currentLeague.leagueId = entry.leagueId;
      currentLeague.seasonId = entry.seasonId;
      currentLeague.year = entry.year;
      currentLeague.startMonth = entry.startMonth;
      currentLeague.leagueName = entry.leagueName;
      Settings settings;
      (settings = Settings.getInstance()).setLeagueId(entry.leagueId);
   }

   public static void setTeams(TeamRegistry listener) {
      teams = listener;
   }

   public static void setSchedule(Schedule listener) {
      schedule = listener;
   }

   /**
    * RSS list request: base URL, RSS_LIST, Phone when one is stored, then V=33.
    */
   public static String buildRssListUrl() {
      Settings settings;
      String str = new StringBuffer().append(buildBaseUrl()).append("RSS_LIST").toString();
      if(!(settings = Settings.getInstance()).phone.equals("")) {
         str = new StringBuffer().append(str).append("&Phone=").append(settings.phone).toString();
      }

      return new StringBuffer().append(str).append("&V=").append(33).toString();
   }

   /**
    * Adds no Phone; the league id comes from currentLeague.
    */
   public static String buildVersionCheckUrl() {
      String str = new StringBuffer().append(buildBaseUrl()).append("VERSION_CHECK").toString();
      String str1 = new StringBuffer().append(str).append("&V=").append(33).toString();
      return new StringBuffer().append(str1).append("&L=").append(String.valueOf(currentLeague.leagueId)).toString();
   }

   /**
    * Takes the season and league as arguments rather than from currentLeague, so a league can be
    * fetched before it becomes current; the parameter order is Phone, V, L, S.
    */
   public static String buildLeagueDataUrl(int seasonId, int leagueId) {
      Settings s;
      String s2 = new StringBuffer().append(buildBaseUrl()).append("LEAGUE_DATA").toString();
      if(!(s = Settings.getInstance()).phone.equals("")) {
         s2 = new StringBuffer().append(s2).append("&Phone=").append(s.phone).toString();
      }

      String withVersion = new StringBuffer().append(s2).append("&V=").append(33).toString();
      String withLeague = new StringBuffer().append(withVersion).append("&L=").append(String.valueOf(leagueId)).toString();
      return new StringBuffer().append(withLeague).append("&S=").append(String.valueOf(seasonId)).toString();
   }

   /**
    * Built without buildBaseUrl, so it carries no affiliate, email or device id; Phone is appended
    * even when it is empty.
    */
   public static String buildJadUrl() {
      return new StringBuffer().append("http://www.leaguescores.example/ActionServlet?ACTION=GET_JAD&Phone=").append(Settings.getInstance().phone).append("&lang=").append(Strings.LanguageCode).toString();
   }

   /**
    * Reads Settings as held in memory; unlike the list, table, match and scorer builders, it does
    * not call load first.
    */
   public static String buildLiveDataUrl() {
      Settings s;
      String s4 = new StringBuffer().append(buildBaseUrl()).append("LIVE_DATA").toString();
      if(!(s = Settings.getInstance()).phone.equals("")) {
         s4 = new StringBuffer().append(s4).append("&Phone=").append(s.phone).toString();
      }

      String s2 = new StringBuffer().append(s4).append("&V=").append(33).toString();
      s4 = new StringBuffer().append(s2).append("&L=").append(String.valueOf(currentLeague.leagueId)).toString();
      s4 = new StringBuffer().append(s4).append("&S=").append(String.valueOf(currentLeague.seasonId)).toString();
      // The lastEventId index is sent only when the last-event setting is enabled.
      if(s.isLastEventEnabled()) {
         s4 = new StringBuffer().append(s4).append("&LE=").append(String.valueOf(lastEventId)).toString();
      }

      String excluded;
      if(!(excluded = s.getExcludedLeagues()).equals("")) {
         s4 = new StringBuffer().append(s4).append("&exl=").append(excluded).toString();
      }

      // FT is sent only for a positive favourite team id with the favourite option switched on.
      if(s.getFavoriteTeam() > 0 && s.isFavoriteTeamEnabled()) {
         s4 = new StringBuffer().append(s4).append("&FT=").append(String.valueOf(s.getFavoriteTeam())).toString();
      }

      int goals = 0;

      // Sums the scores of the leading run of started matches
      for(int i = 0; i < liveMatches.size(); ++i) {
         MatchEntry matchItem;
         // Example: scores 2-1, 0-0, then an unstarted match, then 1-1 give goals 3; the fourth
         // match is never reached.
         if((matchItem = (MatchEntry)liveMatches.elementAt(i)) == null || !matchItem.started) {
            break;
         }

         goals = goals + matchItem.awayScore + matchItem.homeScore;
      }

      // A total of 0 leaves out the parameter. The server cannot tell "no goals" from "no started
      // matches".
      if(goals != 0) {
         s4 = new StringBuffer().append(s4).append("&goals=").append(String.valueOf(goals)).toString();
      }

      return s4;
   }

   /**
    * Reloads Settings before reading the phone, so this builder and the table, match and scorer
    * builders use the stored values rather than in-memory edits.
    */
   public static String buildLeagueListUrl() {
      Settings settings;
      (settings = Settings.getInstance()).load();
      String url = new StringBuffer().append(buildBaseUrl()).append("LEAGUE_LIST").toString();
      if(settings.phone.length() > 0) {
         url = new StringBuffer().append(url).append("&Phone=").append(settings.phone).toString();
      }

      return new StringBuffer().append(url).append("&V=").append(33).toString();
   }

   /**
    * Same layout as buildLeagueDataUrl but with CURRENT_TABLE; ShowDownload passes the current
    * league's ids.
    */
   public static String buildCurrentTableUrl(int seasonId, int leagueId) {
      Settings settings;
      (settings = Settings.getInstance()).load();
      String url = new StringBuffer().append(buildBaseUrl()).append("CURRENT_TABLE").toString();
      if(settings.phone.length() > 0) {
         url = new StringBuffer().append(url).append("&Phone=").append(settings.phone).toString();
      }

      url = new StringBuffer().append(url).append("&V=").append(33).toString();
      url = new StringBuffer().append(url).append("&L=").append(String.valueOf(leagueId)).toString();
      return new StringBuffer().append(url).append("&S=").append(String.valueOf(seasonId)).toString();
   }

   /**
    * Identifies only the match, with M after V and no league or season.
    */
   public static String buildMatchDataUrl(int matchId) {
      Settings settings;
      (settings = Settings.getInstance()).load();
      String url = new StringBuffer().append(buildBaseUrl()).append("MATCH_DATA").toString();
      if(settings.phone.length() > 0) {
         url = new StringBuffer().append(url).append("&Phone=").append(settings.phone).toString();
      }

      String withVersion = new StringBuffer().append(url).append("&V=").append(33).toString();
      url = new StringBuffer().append(withVersion).append("&M=").append(String.valueOf(matchId)).toString();
      return url;
   }

   /**
    * League and season come from currentLeague, so setCurrentLeague must have run for the request
    * to target the intended league.
    */
   public static String buildTopScorerUrl() {
      Settings settings;
      (settings = Settings.getInstance()).load();
      String url = new StringBuffer().append(buildBaseUrl()).append("TOP_SCORER").toString();
      if(settings.phone.length() > 0) {
         url = new StringBuffer().append(url).append("&Phone=").append(settings.phone).toString();
      }

      url = new StringBuffer().append(url).append("&V=").append(33).toString();
      url = new StringBuffer().append(url).append("&L=").append(String.valueOf(currentLeague.leagueId)).toString();
      return new StringBuffer().append(url).append("&S=").append(String.valueOf(currentLeague.seasonId)).toString();
   }

   public static void setErrorLogger(MainMidlet logger) {
      errorLogger = logger;
   }

   public static void logError(String message) {
      if(errorLogger != null) {
         errorLogger.LogError(message);
      }

   }

   /**
    * Sends no Phone, unlike most builders.
    */
   public static String buildLiveLeaguesUrl() {
      String url = new StringBuffer().append(buildBaseUrl()).append("LIVE_LEAGUES").toString();
      url = new StringBuffer().append(url).append("&V=").append(33).toString();
      url = new StringBuffer().append(url).append("&L=").append(String.valueOf(currentLeague.leagueId)).toString();
      return new StringBuffer().append(url).append("&S=").append(String.valueOf(currentLeague.seasonId)).toString();
   }

   public static void setAffiliate(String value) {
      affiliate = value;
   }

   /**
    * Subscription request; it ends with subaction=StartSub and carries neither Phone nor V.
    */
   public static String buildSubscribeUrl() {
      String url = new StringBuffer().append(buildBaseUrl()).append("HSUB").toString();
      return new StringBuffer().append(url).append("&subaction=").append("StartSub").toString();
   }
}
