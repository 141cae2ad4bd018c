package unnamed;

import java.util.Date;

/**
 * Perform the Update in a separate thread
 */
public final class UpdateTask implements Runnable {

    private int leagueId;
    private int seasonId;
    private AppCallbacks listener;


    public UpdateTask(int leagueId, int seasonId, String filePath, AppCallbacks listener) {
        this.leagueId = leagueId;
        this.seasonId = seasonId;
        this.listener = listener;

        // The constructor starts the worker thread itself, so creating an instance begins the
        // update at once; filePath is not stored.
        Thread start = new Thread(this);
        start.start();
    }


    public void run() {
        try {

            String compressedData;
            Settings settings = Settings.getInstance();

            listener.OnProgress(Strings.DownloadingTeams + "...", 10);
            compressedData = settings.getTeamsData(leagueId, seasonId);
            // An empty string means nothing is stored for this league and season, so that step is
            // skipped rather than parsed.
            if (!compressedData.equals("")) {
                try {
                    (new LiveMatchParser()).parseTeamLineup(compressedData);
                } catch (Exception e) {
                    // Unparseable team data stops the load and asks for a fresh update instead of
                    // continuing with the remaining steps.
                    listener.OnShouldUpdate(leagueId, seasonId);
                    return;
                }
            }

            listener.OnProgress(Strings.DownloadingResults + "...", 20);
            compressedData = settings.getResultsData(leagueId, seasonId);
            if (!compressedData.equals("")) {
                (new LiveMatchParser("")).parseRecordSet(compressedData);
            }

            listener.OnProgress(Strings.ProcessingMatchDates + "...", 50);
            compressedData = settings.getMatchDetailsData(leagueId, seasonId);
            if (!compressedData.equals("")) {
                (new LiveMatchParser("")).parseMatchDetails(compressedData);
            }

            // This check runs after teams, transfers and match details are parsed but before
            // statistics, card times and timeline, so an outdated database stops the load halfway.
            if (settings.isUpdateCheckEnabled()) {

                // An outdated or missing database date means the data has to be updated
                listener.OnProgress(Strings.CheckingCache + "...", 52);
                compressedData = settings.getLastUpdateData(leagueId, seasonId);
                if (compressedData.equals("")) {
                    listener.OnShouldUpdate(leagueId, seasonId);
                    return;
                }

                DateTime sDatabase = DateTime.parse(StringCodec.decode(compressedData));
                DateTime sDevice = DateTime.fromDate(new Date());
                // With no schedule loaded the data is always treated as outdated.
                if (LeagueService.schedule == null || LeagueService.schedule.applyFilters(sDatabase, sDevice)) {
                    listener.OnShouldUpdate(leagueId, seasonId);
                    return;
                }
            }

            // Progress values rise from 10 to 100 in the order the steps run; keep them increasing
            // if steps are reordered.
            listener.OnProgress(Strings.ProcessingMatchResults + "...", 75);
            compressedData = settings.getSummaryData(leagueId, seasonId);
            if (!compressedData.equals("")) {
                (new LiveMatchParser("")).parseMatchStats(compressedData);
            }

            listener.OnProgress(Strings.ProcessingTableData + "...", 85);
            compressedData = settings.getTableData(leagueId, seasonId);
            if (!compressedData.equals("")) {
                (new LiveMatchParser("")).parseCardTimes(compressedData);
            }

            listener.OnProgress(Strings.DownloadingTopScorer + "...", 90);
            compressedData = settings.getTopScorersData(leagueId, seasonId);
            if (!compressedData.equals("")) {
                new LiveMatchParser("");
                LiveMatchParser.parseTimeline(compressedData);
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
