/*
 * Holds the teams as League objects, either from a Vector the caller passes in or from the
 * built-in list. findTeam scans for an id and returns null if none matches. currentRound starts at
 * 1 and is read by LeagueTableCanvas to decide whether a row can be opened.
 */
package unnamed;

import java.util.Vector;

public final class TeamRegistry  {
    private Vector teams;
    
    public int currentRound = 1;
    
    public TeamRegistry(Vector teams) {
        this.teams = teams;
        
    }
    
    private void loadTeams() {
        teams = new Vector();
        
        // The ids are not contiguous (10 is skipped, then 105 and 106), so lookups by id go
        // through findTeam rather than by position.
        teams.addElement(new League("Brann", "BRA", 1));
        teams.addElement(new League("Rosenborg", "RBK", 2));
        teams.addElement(new League("Vålerenga", "VIF", 3));
        teams.addElement(new League("Tromsø", "TIL", 4));
        teams.addElement(new League("Lyn", "Lyn", 5));
        teams.addElement(new League("Lillestrøm", "LSK", 6));
        teams.addElement(new League("Odd", "Odd", 7));
        teams.addElement(new League("HamKam", "H/K", 8));
        teams.addElement(new League("Viking", "VIK", 9));
        teams.addElement(new League("Stabæk", "STA", 11));
        teams.addElement(new League("FFK", "FFK", 12));
        teams.addElement(new League("Molde", "MFK", 13));
        
        teams.addElement(new League("Start", "Start", 105));
        teams.addElement(new League("Sandefjord", "S'fjord", 106));
    }
    
    public TeamRegistry() {
        loadTeams();
    }
    
    public final int size() {
        return teams.size();
    }
    
    public final League getTeam(int index){
        return (League) teams.elementAt(index);
        
    }
    
    public final League findTeam(int id){
        for (int i=0; i < size(); i++) {
            if (id == getTeam(i).id) {
                return getTeam(i);
            }
        }    
        return null;
    }
}
