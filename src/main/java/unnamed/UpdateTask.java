package unnamed;

import java.util.Date;

/**
 * Perform the Update in a separate thread
 */
public final class UpdateTask implements Runnable {

    private int seasonId;
    private int leagueId;
    private AppCallbacks listener;


    public UpdateTask(int seasonId, int leagueId, String leagueName, AppCallbacks listener) {
        this.seasonId = seasonId;
        this.leagueId = leagueId;
        this.listener = listener;

        // The constructor starts the worker thread itself, so creating an instance begins the
        // update at once; leagueName is not stored.
        Thread start = new Thread(this);
        start.start();
    }


    public void run() {
        try {

            String data;
            Settings settings = Settings.getInstance();

            listener.OnProgress(Strings.DownloadingTeams + "...", 10);
            data = settings.getTeamsData(seasonId, leagueId);
            // An empty string means nothing is stored for this league and season, so that step is
            // skipped rather than parsed.
            if (!data.equals("")) {
                try {
                    (new LiveMatchParser()).parseTeams(data);
                } catch (Exception e) {
                    // Unparseable team data stops the load and asks for a fresh update instead of
                    // continuing with the remaining steps.
                    listener.OnShouldUpdate(seasonId, leagueId);
                    return;
                }
            }

            listener.OnProgress(Strings.DownloadingResults + "...", 20);
            data = settings.getResultsData(seasonId, leagueId);
            if (!data.equals("")) {
                (new LiveMatchParser("")).parseRounds(data);
            }

            listener.OnProgress(Strings.ProcessingMatchDates + "...", 50);
            data = settings.getMatchDetailsData(seasonId, leagueId);
            if (!data.equals("")) {
                (new LiveMatchParser("")).parseMatchDates(data);
            }

            // This check runs after teams, results and match details are parsed but before
            // summary, table and top scorers, so an outdated database stops the load halfway.
            if (settings.isUpdateCheckEnabled()) {

                // An outdated or missing database date means the data has to be updated
                listener.OnProgress(Strings.CheckingCache + "...", 52);
                data = settings.getLastUpdateData(seasonId, leagueId);
                if (data.equals("")) {
                    listener.OnShouldUpdate(seasonId, leagueId);
                    return;
                }

                DateTime sDatabase = DateTime.parse(StringCodec.decode(data));
                DateTime sDevice = DateTime.fromDate(new Date());
                // With no schedule loaded the data is always treated as outdated.
                if (LeagueService.schedule == null || LeagueService.schedule.matchStartedBetween(sDatabase, sDevice)) {
                    listener.OnShouldUpdate(seasonId, leagueId);
                    return;
                }
            }

            // Progress values rise from 10 to 100 in the order the steps run; keep them increasing
            // if steps are reordered.
            listener.OnProgress(Strings.ProcessingMatchResults + "...", 75);
            data = settings.getSummaryData(seasonId, leagueId);
            if (!data.equals("")) {
                (new LiveMatchParser("")).parseScores(data);
            }

            listener.OnProgress(Strings.ProcessingTableData + "...", 85);
            data = settings.getTableData(seasonId, leagueId);
            if (!data.equals("")) {
                (new LiveMatchParser("")).parseTable(data);
            }

            listener.OnProgress(Strings.DownloadingTopScorer + "...", 90);
            data = settings.getTopScorersData(seasonId, leagueId);
            if (!data.equals("")) {
                new LiveMatchParser("");
                LiveMatchParser.parseTopScorers(data);
            }

            listener.OnProgress(Strings.Finished + "!", 100);
            listener.OnFinished();
        } catch (Exception e) {
            LeagueService.logError("ActivateCurrentLeague() " + e.getMessage());
            listener.OnLAError(e.getMessage());
            e.printStackTrace();
        }
    }

}
