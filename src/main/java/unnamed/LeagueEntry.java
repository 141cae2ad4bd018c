/*
 * Plain holder for one league's ids, season year, start month, name and type.
 */
package unnamed;

public class LeagueEntry {
   public int leagueId;
   public int seasonId;
   public int year;
   public int startMonth;
   public String leagueName;
   public int type;
}
