/*
 * Holds every persisted setting behind one lazily made instance, whose load reads the email, key
 * and saved leagues from the record store. Values are read through getValue and written through
 * setValue, and commit then asks the store to save, so each setter pairs the two calls. If the
 * store cannot be opened, reads return their defaults and writes are dropped. League data lies
 * under keys that dataKey builds from a tag, a season and a league, and the cache list is rebuilt
 * from the saved leagues whenever they or a team list change.
 */
package unnamed;

import java.util.Vector;

/**
 * The app's one persistent store, kept in ConfigStore (the record store). Plain values have
 * defaults; league data is kept per season and league.
 */
public final class Settings {
    /**
     * Made and loaded by the first getInstance call; the constructor is private.
     */
    private static Settings instance = null;
    private ConfigStore store;

    public String email = "";
    public String phone = "";
    public String key = "";
    /**
     * Both inner lists use the outer instance's store, so they exist only as parts of a Settings.
     */
    public LeagueList leagues = new LeagueList();
    public CacheList linkList = new CacheList();

    /**
     * The saved leagues, kept as "league:season:year:startMonth:name|...".
     */
    public final class LeagueList {
        private Vector entries = new Vector();

        public final int size() {
            return entries.size();
        }

        public final LeagueEntry get(int index) {
            return (LeagueEntry) entries.elementAt(index);
        }

        /**
         * A linear search that returns the first entry with that id, or null; add does not check
         * for an existing id, so duplicates may be kept and only the first is found.
         */
        public final LeagueEntry find(int leagueId) {
            for (int i = 0; i < size(); i++) {
                if (get(i).leagueId == leagueId) {
                    return get(i);
                }
            }
            return null;
        }

        /**
         * Appends in memory, then saveLeagues rewrites the whole stored text and commits it.
         */
        public final void add(int leagueId, int seasonId, int year, int startMonth, String name) {
            append(leagueId, seasonId, year, startMonth, name);
            saveLeagues();
        }

        private void append(int leagueId, int seasonId, int year, int startMonth, String name) {
            LeagueEntry entry = new LeagueEntry();
            entry.leagueId = leagueId;
            entry.seasonId = seasonId;
            entry.year = year;
            entry.startMonth = startMonth;
            entry.leagueName = name;
            entries.addElement(entry);
        }

        public final void remove(int leagueId) {
            LeagueEntry entry = find(leagueId);
            if (entry != null) {
                entries.removeElement(entry);
                saveLeagues();
            }
        }

        /**
         * Replaces the list from the stored text; "" gives an empty list because the Tokenizer has
         * no tokens. Each record needs five fields, and a missing field or a non-number throws out
         * of here, leaving the entries read so far.
         */
        private void load(String text) {
            entries.removeAllElements();
            Tokenizer records = new Tokenizer(text, "|");
            while (records.hasMoreTokens()) {
                Tokenizer fields = new Tokenizer(records.nextToken(), ":");
                append(Integer.parseInt(fields.nextToken()), Integer.parseInt(fields.nextToken()),
                        Integer.parseInt(fields.nextToken()), Integer.parseInt(fields.nextToken()), fields.nextToken());
            }
        }

        private void saveLeagues() {
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < size(); i++) {
                LeagueEntry entry = get(i);
                // No bar comes before the first record, so two leagues give "first|second", which
                // matches what load splits.
                text.append(i == 0 ? "" : "|").append(entry.leagueId).append(':').append(entry.seasonId).append(':')
                        .append(entry.year).append(':').append(entry.startMonth).append(':').append(entry.leagueName);
            }
            setValue("leagues", text.toString());
            // The cache list is rebuilt before committing because it holds an entry only for
            // leagues that are still saved.
            linkList.load();
            commit();
        }
    }

    /**
     * One CacheEntry for each saved league whose team list is stored.
     */
    public final class CacheList {
        private Vector entries = new Vector();

        public final int size() {
            return entries.size();
        }

        public final CacheEntry get(int index) {
            return (CacheEntry) entries.elementAt(index);
        }

        /**
         * For each saved league, reads its team list under "TL.season.league" and adds an entry
         * only when that text is non-empty, recording its length for readCache.
         */
        private void load() {
            entries.removeAllElements();
            for (int i = 0; i < leagues.size(); i++) {
                LeagueEntry league = leagues.get(i);
                String path = dataKey("TL", league.seasonId, league.leagueId);
                String teams = getValue(path, "");
                if (!teams.equals("")) {
                    entries.addElement(new CacheEntry(league.leagueName, path, teams.length()));
                }
            }
        }
    }

    /**
     * The first call builds the instance and reads the stored values into it; later calls return
     * the same object.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
            instance.load();
        }
        return instance;
    }

    private Settings() {
        // On failure store stays null, which getValue and setValue treat as no store at all.
        try {
            store = ConfigStore.getInstance(null);
        } catch (Exception e) {
            LeagueService.logError("Settings: " + e.getMessage());
        }
    }

    private String getValue(String name, String defaultValue) {
        return store == null ? defaultValue : store.getString(name, defaultValue);
    }

    private void setValue(String name, String value) {
        if (store != null) {
            store.setValue(name, value);
        }
    }

    /**
     * A missing value reads as the default's text, and a stored value that isn't a number also
     * gives the default.
     */
    private int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(getValue(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True only when the stored text is "1", the encoding of true; a missing value falls back to
     * the encoded default.
     */
    private boolean getFlag(String name, boolean defaultValue) {
        return getValue(name, StringCodec.encode(defaultValue)).equals(StringCodec.encode(true));
    }

    /**
     * Reads the stored values; a value never stored keeps what the field holds. The phone is not
     * stored: it stays as ShowMain set it from the JAD.
     */
    public final void load() {
        email = getValue("email", email);
        key = getValue("key", key);
        try {
            // A broken league text is logged instead of stopping the load, and the cache list is
            // still rebuilt.
            leagues.load(getValue("leagues", ""));
        } catch (Exception e) {
            LeagueService.logError("Settings: " + e.getMessage());
        }
        linkList.load();
    }

    /**
     * Writes the email and key fields and every changed value to the record store.
     */
    public static void save() {
        // Goes through getInstance so it also works from static callers, loading the settings
        // first if needed.
        Settings settings = getInstance();
        settings.setValue("email", settings.email);
        settings.setValue("key", settings.key);
        settings.commit();
    }

    /**
     * Writes the changed values to the record store. A setter stores its own value only, so an
     * address the server has not accepted stays in memory.
     */
    private void commit() {
        try {
            if (store != null) {
                // The false argument is passed to ConfigStore.save unchanged; a failure is logged,
                // not thrown.
                store.save(false);
            }
        } catch (Exception e) {
            LeagueService.logError("Settings: " + e.getMessage());
        }
    }

    public final void saveEmail(String value) {
        email = value;
        save();
    }

    /**
     * Writes only the key, leaving the stored email as it was even if the field has changed.
     */
    public final void saveKey() {
        setValue("key", key);
        commit();
    }

    /** The goal sound volume, 0 to 100. */
    public final int getVolume() {
        // Defaults to 100 when no volume is stored or the stored text is not a number.
        return getInt("volume", 100);
    }

    public final void setVolume(int volume) {
        setValue("volume", String.valueOf(volume));
        commit();
    }

    /** Alert for every match (true) or only for the teams picked in the link list (false). */
    public static boolean isAlertAll() {
        // Defaults to true, so alerts cover every match until the user changes it.
        return getInstance().getFlag("alertAll", true);
    }

    public static void setAlertAll(boolean all) {
        getInstance().setValue("alertAll", StringCodec.encode(all));
        getInstance().commit();
    }

    /** Whether a saved league is checked for a newer round before it is loaded from the store. */
    public final boolean isUpdateCheckEnabled() {
        return getFlag("updateCheck", true);
    }

    public final void setUpdateCheckEnabled(boolean check) {
        setValue("updateCheck", StringCodec.encode(check));
        commit();
    }

    /** Whether the live screen asks for and shows the last event. */
    public final boolean isLastEventEnabled() {
        return getFlag("lastEvent", true);
    }

    public final void setLastEventEnabled(boolean lastEvent) {
        setValue("lastEvent", StringCodec.encode(lastEvent));
        commit();
    }

    public final String getSoundSelection() {
        return getValue("sound", "0");
    }

    public final void setSoundChoice(String value) {
        setValue("sound", value);
        commit();
    }

    /** The team ids picked in the link list, comma separated. */
    public final String getSelections() {
        return getValue("selections", "");
    }

    public final void setSelections(String ids) {
        setValue("selections", ids);
        commit();
    }

    /** The leagues left out of live data, as the comma-separated ids of LeagueChoiceForm. */
    public final String getExcludedLeagues() {
        return getValue("excluded", "");
    }

    /**
     * Splits the stored ids at commas into Integer objects; "" gives an empty Vector, and a token
     * that is not a number throws NumberFormatException.
     */
    public final Vector getExcludedLeagueIds() {
        Vector ids = new Vector();
        Tokenizer tokens = new Tokenizer(getExcludedLeagues(), ",");
        while (tokens.hasMoreTokens()) {
            ids.addElement(Integer.valueOf(tokens.nextToken()));
        }
        return ids;
    }

    public final void saveExcludedLeagues(String ids) {
        setValue("excluded", ids);
        commit();
    }

    /** The hours by which the data server's clock is ahead of the phone's. */
    public final int getHourOffset() {
        // Defaults to 0 hours; the stored number is negative when the server's clock is behind.
        return getInt("hourOffset", 0);
    }

    public final void storeHourOffset(int hours) {
        setValue("hourOffset", String.valueOf(hours));
        commit();
    }

    public final int getLeagueId() {
        // Defaults to -1 when no league is stored.
        return getInt("league", -1);
    }

    public final void setLeagueId(int leagueId) {
        setValue("league", String.valueOf(leagueId));
        commit();
    }

    public final boolean isEnabled() {
        // Off until setEnabled(true) is stored.
        return getFlag("enabled", false);
    }

    public final void setEnabled(boolean enabled) {
        setValue("enabled", StringCodec.encode(enabled));
        commit();
    }

    public final int getFavoriteTeam() {
        return getInt("favoriteTeam", 0);
    }

    public final void setFavoriteTeam(int team) {
        setValue("favoriteTeam", String.valueOf(team));
        commit();
    }

    public final boolean isFavoriteTeamEnabled() {
        return getFlag("favoriteTeamEnabled", true);
    }

    /** A random id made on first use and kept, so the server can tell phones apart. */
    public final String getDeviceId() {
        // Made once: the first call stores and commits a random number, and later calls read it
        // back.
        String id = getValue("deviceId", "");
        if (id.equals("")) {
            id = String.valueOf(Math.abs(new java.util.Random().nextLong()));
            setValue("deviceId", id);
            commit();
        }
        return id;
    }

    /**
     * For example, tag "TL", season 20 and league 3 give "TL.20.3".
     */
    private static String dataKey(String tag, int seasonId, int leagueId) {
        return tag + "." + seasonId + "." + leagueId;
    }

    private void storeData(String tag, int seasonId, int leagueId, String text) {
        setValue(dataKey(tag, seasonId, leagueId), text);
        commit();
    }

    private String getData(String tag, int seasonId, int leagueId) {
        return getValue(dataKey(tag, seasonId, leagueId), "");
    }

    public final void storeTeams(int seasonId, int leagueId, String text) {
        storeData("TL", seasonId, leagueId, text);
        // The cache list is rebuilt so a team list that was just stored or emptied shows up there.
        linkList.load();
    }

    public final String getTeamsData(int seasonId, int leagueId) {
        return getData("TL", seasonId, leagueId);
    }

    public final void storeResults(int seasonId, int leagueId, String text) {
        storeData("RS", seasonId, leagueId, text);
    }

    public final String getResultsData(int seasonId, int leagueId) {
        return getData("RS", seasonId, leagueId);
    }

    public final void storeDetails(int seasonId, int leagueId, String text) {
        storeData("MD", seasonId, leagueId, text);
    }

    public final String getMatchDetailsData(int seasonId, int leagueId) {
        return getData("MD", seasonId, leagueId);
    }

    public final void storeSummary(int seasonId, int leagueId, String text) {
        storeData("MS", seasonId, leagueId, text);
    }

    public final String getSummaryData(int seasonId, int leagueId) {
        return getData("MS", seasonId, leagueId);
    }

    /** Marks the league's data as complete and keeps the time of this update. */
    public final void storeSummaryFlag(int seasonId, int leagueId, String flag) {
        // Only setValue here; the commit inside storeData writes the time and the flag together.
        setValue(dataKey("UP", seasonId, leagueId), String.valueOf(System.currentTimeMillis()));
        storeData("SF", seasonId, leagueId, flag);
    }

    public final String getLastUpdateData(int seasonId, int leagueId) {
        return getData("UP", seasonId, leagueId);
    }

    public final void storeTable(int seasonId, int leagueId, String text) {
        storeData("CT", seasonId, leagueId, text);
    }

    public final String getTableData(int seasonId, int leagueId) {
        return getData("CT", seasonId, leagueId);
    }

    public final void storeTopScorers(int seasonId, int leagueId, String text) {
        storeData("TS", seasonId, leagueId, text);
    }

    public final String getTopScorersData(int seasonId, int leagueId) {
        return getData("TS", seasonId, leagueId);
    }

    /** Both the table and the fixtures of the league are stored. */
    public final boolean hasCached(int seasonId, int leagueId) {
        return !getTableData(seasonId, leagueId).equals("") && !getResultsData(seasonId, leagueId).equals("");
    }

    /**
     * Returns at most size characters of the stored text; with a CacheEntry's path and size, this
     * is the team list at the length it had when the cache list was built.
     */
    public final String readCache(String path, int size) {
        String text = getValue(path, "");
        return text.length() > size ? text.substring(0, size) : text;
    }
}
