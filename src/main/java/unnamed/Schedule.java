/*
 * Wraps a Vector of MatchSchedule rounds and finds or updates matches by id. Every lookup is a
 * linear scan over all rounds and their matches. loadResults writes scores into the matching
 * entries in place, and setStartTime sets a match's start time.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class Schedule {
    private Vector rounds;
    
    public Schedule(Vector rounds) {
        this.rounds = rounds;
    }
    
    public final int roundCount() {
        return rounds.size();
    }
    
    public final MatchSchedule getRound(int index){
        return (MatchSchedule)rounds.elementAt(index);
    }
    
    /**
     * Returns the first match with this id, scanning rounds in order, or null if there is none.
     */
    public final MatchEntry findMatch(int id) {
        for (int i = 0; i < roundCount(); i++) {
            for (int j = 0; j < getRound(i).getCount(); j++) {
                if (getRound(i).getMatch(j).matchId == id) {
                    return getRound(i).getMatch(j);
                }
            }
        }
        return null;
    }
 
    public final void setStartTime(int matchId, DateTime startTime) {
        MatchEntry entry = findMatch(matchId);
        if (entry != null) {
            entry.startTime = startTime;
        }
    }

    public final void sortRounds() {
        for (int i = 0; i < roundCount(); i++) {
            getRound(i).sortMatches();
        }
    }
    
    /**
     * Looks only at the first match of each round, assuming rounds are in time order. The first
     * round whose opening match starts after startTime decides the result: true if endTime is
     * after that start, false otherwise.
     */
    public final boolean matchStartedBetween(DateTime startTime, DateTime endTime) {
        DateTime nullStartTime = DateTime.fromDate(new Date());
        
        for (int i = 0; i < roundCount(); i++) {
            MatchSchedule round = getRound(i);
            
            if (round != null && round.getMatch(0).startTime != null) {
                if (round.getMatch(0).startTime.isAfter(startTime, false)) {
                    if (endTime.isAfter(round.getMatch(0).startTime, true)) {
                        return true;
                    }
                    
                    return false;
                }
            }
        }
        return false;
    }
    
    
    
    /**
     * Reads "#"-separated records of the form id:home:away with an optional fourth number. For
     * example, "12:2:1" sets match 12 to 2 and 1. An empty record stops all further parsing. A
     * non-numeric field throws NumberFormatException, which leaves earlier records already
     * applied.
     */
    public final void loadResults(String s) {
        Tokenizer tokens = new Tokenizer(s, "#");
        
        while(tokens.hasMoreTokens()) {
            String tokenLine = tokens.nextToken();
            if (tokenLine.equals("")) {
                return;
            }
            
            Tokenizer fields = new Tokenizer(tokenLine, ":");
            
            int matchId = Integer.parseInt(fields.nextToken());
            int homeScore = Integer.parseInt(fields.nextToken());
            int awayScore = Integer.parseInt(fields.nextToken());
            
            int liveTime = 0;
            if (fields.hasMoreTokens()) {
                liveTime = Integer.parseInt(fields.nextToken());
            }

            for (int i = 0; i < roundCount(); i++) {            
                for (int j = 0; j < getRound(i).getCount(); j++) {
                    if (getRound(i).getMatch(j).matchId == matchId) {
                        getRound(i).getMatch(j).homeScore = homeScore;
                        getRound(i).getMatch(j).awayScore = awayScore;
                        // This leaves only the inner loop, so matches with the same id in later
                        // rounds are updated too.
                        break;
                    }
                }
            }
        }
        
        
    }
}
