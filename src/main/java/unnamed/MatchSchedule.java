/*
 * Parses a comma-separated list of matches into MatchEntry objects and can order them by start
 * time. Each item holds the match, home and away ids separated by colons, plus optional date text.
 * DateTime.parse reads that text against the current league's year and start month and the hour
 * offset from Settings.
 */
package unnamed;

public final class MatchSchedule {
   private MatchEntry[] matches;

   public MatchSchedule(String data) {
      Tokenizer tokenizer;
      // The array is sized by the item count. An empty item ends parsing at once and leaves the
      // remaining slots null.
      this.matches = new MatchEntry[(tokenizer = new Tokenizer(data, ",")).countTokens()];
      int index = 0;
      int hourOffset = Settings.getInstance().getHourOffset();

      while(tokenizer.hasMoreTokens()) {
         String item;
         if((item = tokenizer.nextToken()).equals("")) {
            return;
         }

         Tokenizer fields = new Tokenizer(item, ":");
         // Integer.parseInt throws NumberFormatException on a non-numeric id. Example: the item
         // 12:3:7 has no date, so an empty string goes to DateTime.parse.
         int matchId = Integer.parseInt(fields.nextToken());
         int homeId = Integer.parseInt(fields.nextToken());
         int awayId = Integer.parseInt(fields.nextToken());
         String dateText = "";
         if(fields.hasMoreTokens()) {
            dateText = fields.nextToken();
         }

         // Needs LeagueService.currentLeague to be set. When parsing yields null, the entry keeps
         // the start time MatchEntry gives it.
         DateTime startTime = DateTime.parse(dateText, LeagueService.currentLeague.year, LeagueService.currentLeague.startMonth, hourOffset);
         TeamRegistry teams = LeagueService.teams;
         MatchEntry match = new MatchEntry(matchId, teams.findTeam(homeId), teams.findTeam(awayId));
         if(startTime != null) {
            match.startTime = startTime;
         }

         this.matches[index] = match;
         ++index;
      }

   }

   public final int getCount() {
      return this.matches.length;
   }

   public final MatchEntry getMatch(int index) {
      return this.matches[index];
   }

   // Selection sort by start time; matches without a start time stay in place.
   public final void sortMatches() {
      // For each position that has a time, j scans from i onward for an earlier non-null time, and
      // that entry is swapped in.
      for(int i = 0; i < this.getCount(); ++i) {
         int earliest = i;
         if(this.getMatch(earliest).startTime != null) {
            for(int j = i; j < this.getCount(); ++j) {
               if(this.getMatch(j).startTime != null && this.getMatch(earliest).startTime.isAfter(this.getMatch(j).startTime, false)) {
                  earliest = j;
               }
            }

            if(earliest != i) {
               MatchEntry swap = this.matches[earliest];
               this.matches[earliest] = this.matches[i];
               this.matches[i] = swap;
            }
         }
      }

   }
}
