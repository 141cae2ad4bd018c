/*
 * Parses a server download made of tagged segments such as <LU>…</LU> or <CT>…</CT> and applies
 * each one to the shared LeagueService state, to the Settings singleton or to fields of the parser
 * itself. parseUpdates takes one segment off the front, hands it to the matching parse method and
 * recurses on the text that follows. For some tags it recurses before handling the segment, so
 * later segments take effect first. mID and lID, set by league-update and match-header segments,
 * key what Settings stores. They also decide whether table, round, score, date, team and scorer
 * segments are parsed into LeagueService, which happens only when lID matches
 * LeagueService.currentLeague. After construction, the caller reads the public flags, messages and
 * cpos to learn what changed.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

/**
 * Each instance parses one download in its constructor, and callers read the results from the
 * public fields. Most parsed data goes into static LeagueService fields, so two parsers running at
 * once would write the same shared state.
 */
final public class LiveMatchParser {

	/**
	 * Set only by parseVersion, when the received version number is above 33; a non-numeric
	 * version resets it to false.
	 */
	public boolean newVersion = false;
	/**
	 * Set by parseTodaysScores when the score list cannot be matched to
	 * LeagueService.todaysMatches, either because that array is null or because its length differs
	 * from the number of entries.
	 */
	public boolean needsRefresh = false;
	/**
	 * Receives progress messages through postStatus; it stays null unless the two-argument
	 * constructor is used, and then status messages are dropped.
	 */
	private DownloadScreen mCallback = null;
	
	/**
	 * Season id and league id taken from the latest <LH> or accepted <LU> segment; -1 means none
	 * has been seen yet, which blocks the current-league parsing and some of the storing.
	 */
	public int mID = -1, lID = -1;
	/**
	 * changed is set by parseLiveMatches and changedStats by the today's-match parsers, and only
	 * for matches that pass the alert filter: alert-all is on, or the home or away team is
	 * selected.
	 */
	public boolean changed = false, changedStats = false;
	/**
	 * Index into LeagueService.todaysMatches of the last match whose score or full-time state
	 * changed; it stays -1 when nothing changed.
	 */
	public int cpos = -1;
	public boolean liveSummary = false;
	public String liveSmTitle, liveSmText;
	/**
	 * Subscription value from an <APP_SUB> segment; -1 means no segment arrived and -2 means the
	 * segment was not a number.
	 */
	public int appSub = -1;
	public String liveMess = "";
	/**
	 * Rebuilt by each <GD> segment, with one entry per goal and running home and away totals on
	 * each entry.
	 */
	public GoalEvent[] goalArray = null;	

	private void postStatus(String message) {
		if (mCallback != null) {
			mCallback.showStatus(message);
		}
	}

	/**
	 * Builds an empty parser with no download.
	 */
	public LiveMatchParser() {
		newVersion = false;
		needsRefresh = false;
	}

	/**
	 * Parses the download at once, with no status callback.
	 */
	public LiveMatchParser(String download) {
		newVersion = false;
		needsRefresh = false;
		parseUpdates(download);
	}	

	/**
	 * Same as the one-argument constructor, but status text goes to downloadScreen while parsing.
	 * The flag fields keep their initial values of false.
	 */
	public LiveMatchParser(DownloadScreen downloadScreen, String download) {
		mCallback = downloadScreen;
		parseUpdates(download);		
	}

	/**
	 * A blank download ends the recursion. The text is trimmed again on every call, so whitespace
	 * between segments is ignored. An unknown tag matches no branch, and the rest of the string is
	 * dropped.
	 */
	private void parseUpdates(String download) {
		if (download.trim().length() == 0) {
			return;
		}
		download = download.trim();

		// Version, message, league-update, header, rounds, teams and subscription segments are
		// handled before the rest of the string. Most other tags recurse first, so segments later
		// in the stream take effect before the current one.
		if (download.startsWith("<V>")) {
			int end = download.indexOf("</V>");
			if (end == -1) {
				parseVersion(download);
			} else {
				// end + 4 skips the four characters of "</V>". For example, "<V>40</V><M>hi</M>"
				// splits into "<V>40</V>" and "<M>hi</M>".
				String rest = download.substring(end + 4);
				String version = download.substring(0, end + 4);
				// parse the version update
				parseVersion(version);
				// parse the rest
				parseUpdates(rest);				
			}
		} else if (download.startsWith("<M>")) {
			int end = download.indexOf("</M>");
			if (end == -1) {
				parseMessage(download);
			} else {
				String rest = download.substring(end + 4);
				String message = download.substring(0, end + 4);
				// parse the message
				parseMessage(message);
				// parse the rest
				parseUpdates(rest);
			}
		} else if (download.startsWith("<LU>")) {
			int end = download.indexOf("</LU>");
			// Without "</LU>" the segment is not applied and everything after it is dropped; the
			// <LH>, <RS> and <PL> branches below do the same.
			if (end == -1) {
				// not a complete update
			} else {
				String rest = download.substring(end + 5);
				String update = download.substring(0, end + 5);
				// Runs before the rest, so mID and lID from this segment are already set when the
				// following segments are stored.
				parseLeagueUpdate(update);
				parseUpdates(rest);
			}
		} else if (download.startsWith("<LH>")) {
			int end = download.indexOf("</LH>");
			if (end == -1) {
				// not a complete update
			} else {
				String rest = download.substring(end + 5);
				String update = download.substring(0, end + 5);
				parseMatchHeader(update);
				parseUpdates(rest);
			}
		} else if (download.startsWith("<RS>")) {
			int end = download.indexOf("</RS>");
			if (end == -1) {
				// not a complete update
			} else {
				String rest = download.substring(end + 5);
				String update = download.substring(0, end + 5);
				// Rounds go into LeagueService only for the league on screen. The raw segment is
				// still stored under the current mID and lID for every league.
				if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
					parseRounds(update);
				}
				Settings data = Settings.getInstance();
				data.storeResults(mID, lID, update);
				parseUpdates(rest);
			}
		} else if (download.startsWith("<CT>")) {
			int end = download.indexOf("</CT>");
			// With no closing tag, the whole remaining text is treated as the table.
			String update = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				update = download.substring(0, end + 5);
				// The rest is parsed first, so an <LH> or <LU> later in the stream changes mID and
				// lID before this table is checked and stored below.
				parseUpdates(rest);
			}
			if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
				parseTable(update);
			}
			Settings data = Settings.getInstance();
			data.storeTable(mID, lID, update);				
		} else if (download.startsWith("<PL>")) {
			int end = download.indexOf("</PL>");
			if (end == -1) {
				// not a complete update
			} else {
				String rest = download.substring(end + 5);
				String update = download.substring(0, end + 5);
				parseUpdates(rest);
			}
		} else if (download.startsWith("<MS>")) {
			int end = download.indexOf("</MS>");
			String update = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				update = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
				parseScores(update);
			}
			// store match summary and flag here
			Settings data = Settings.getInstance();
			data.storeSummary(mID, lID, update);
			// Stores an encoded true flag next to the summary, marking that a summary is present
			// for this season and league.
			data.storeSummaryFlag(mID, lID, StringCodec.encode(true));
		} else if (download.startsWith("<MD>")) {
			int end = download.indexOf("</MD>");
			String update = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				update = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
				parseMatchDates(update);
			}
			Settings data = Settings.getInstance();
			data.storeDetails(mID, lID, update);
			// Sorting runs after the dates are applied, so rounds are ordered by the new start
			// times.
			if (LeagueService.schedule != null) {
				LeagueService.schedule.sortRounds();
			}
		} else if (download.startsWith("<LM>")) {
			int end = download.indexOf("</LM>");
			String liveupdate = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				liveupdate = download.substring(0, end + 5);
				// The rest is parsed before the live scores. A schedule delivered later in the
				// same stream by <RS> is already in place when parseLiveMatches looks matches up.
				parseUpdates(rest);
			}
			parseLiveMatches(liveupdate);
		} else if (download.startsWith("<N>")) {
			int end = download.indexOf("</N>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 4);
				upper = download.substring(0, end + 4);
				parseUpdates(rest);
			}
			parseNote(upper);
		} else if (download.startsWith("<TZ>")) {
			int end = download.indexOf("</TZ>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseClock(upper);
		} else if (download.startsWith("<GD>")) {
			int end = download.indexOf("</GD>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseGoals(upper);
		} else if (download.startsWith("<TS>")) {
			int end = download.indexOf("</TS>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			Settings data = Settings.getInstance();
			// Top scorers are stored only once both ids are known, but they are parsed whenever
			// lID matches the current league.
			if (lID != -1 && mID != -1) {
				data.storeTopScorers(mID, lID, upper);
			}
			if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
				parseTopScorers(upper);
			}
		} else if (download.startsWith("<EM>")) {
			int end = download.indexOf("</EM>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseTodaysMatches(upper);
		} else if (download.startsWith("<ES>")) {
			int end = download.indexOf("</ES>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseTodaysScores(upper);
		} else if (download.startsWith("<FT>")) {
			int end = download.indexOf("</FT>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseFavoriteTeam(upper);
		} else if (download.startsWith("<SM>")) {
			int end = download.indexOf("</SM>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseSummary(upper);
		} else if (download.startsWith("<LE>")) {
			int end = download.indexOf("</LE>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseLastEvent(upper);
		} else if (download.startsWith("<LL>")) {
			int end = download.indexOf("</LL>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseLiveLeagues(upper);
		} else if (download.startsWith("<RL>")) {
			int end = download.indexOf("</RL>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseRssFeeds(upper);
		} else if (download.startsWith("<AL>")) {
			int end = download.indexOf("</AL>");
			String upper = download;
			if (end != -1) {
				String rest = download.substring(end + 5);
				upper = download.substring(0, end + 5);
				parseUpdates(rest);
			}
			parseAvailableLeagues(upper);
		} else if (download.startsWith("<TL>")) {
			int end = download.indexOf("</TL>");
			// rest defaults to "", so when no closing tag is found the recursive call below
			// returns at once on the blank input.
			String rest = "", message = download;
			if (end != -1) {
				rest = download.substring(end + 5);
				message = download.substring(0, end + 5);
			}
			if (lID != -1 && LeagueService.currentLeague.leagueId == lID) {
				parseTeams(message);
			}
			if (lID != -1 && mID != -1) {
				Settings data = Settings.getInstance();
				data.storeTeams(mID, lID, message);
			}
			parseUpdates(rest);
		} else if (download.startsWith("<LAST_EVENT>")) {
			int end = download.indexOf("</LAST_EVENT>");
			String lastevents = download;
			if (end != -1) {
				// The tag is longer than five characters, so the offsets use the tag's length
				// instead of a fixed number.
				String rest = download.substring(end + "</LAST_EVENT>".length());
				lastevents = download.substring(0, end + "</LAST_EVENT>".length());
				parseUpdates(rest);
			}
			parseLastEvents(lastevents);
		} else if (download.startsWith("<APP_SUB>")) {
			int end = download.indexOf("</APP_SUB>");
			if (end == -1) {
				parseAppSubscription(download);
			} else {
				// end + 10 is the length of "</APP_SUB>".
				String rest = download.substring(end + 10);
				// parse the subscription state
				parseAppSubscription(download.substring(0, end + 10));
				// parse the rest
				parseUpdates(rest);
			}
		} else if (download.startsWith("<LH>")) {
			int end = download.indexOf("</LH>");
			if (end == -1) {
				parseMatchHeader(download);
			} else {
				String rest = download.substring(end + 5);
				String lineup = download.substring(0, end + 5);
				parseMatchHeader(rest);
				parseUpdates(rest);				
			}
		} 	
	}
	
	/**
	 * Replaces LeagueService.liveLeagues with "id:name" entries separated by '|'. An entry that
	 * fails to parse is skipped by itself and does not stop the ones after it.
	 */
	private void parseLiveLeagues(String download) {
		download = stripWrapper(download, "<LL>", "</LL>");
		LeagueService.liveLeagues.removeAllElements();
		Tokenizer tok = new Tokenizer(download, "|");
		
		while (tok.hasMoreTokens()) {
			try {
				String t = tok.nextToken();
				Tokenizer inner = new Tokenizer(t, ":");
				if (inner.hasMoreTokens()) {
					int id = Integer.parseInt(inner.nextToken());
					String na = inner.nextToken();
					LeagueEntry q = new LeagueEntry();
					q.leagueId = id;
					q.leagueName = na;
					LeagueService.liveLeagues.addElement(q);
				}
			} catch (Exception e) {
				// try again with next one
			}
		}
	}
	
	/**
	 * Replaces the selected-team set with the comma-separated ids. For example, "3,x,7" selects 3
	 * and 7 and skips the non-numeric token.
	 */
	public static void parseNumberList(String download) {
		LeagueService.clearSelections();
		Tokenizer tok = new Tokenizer(download, ",");
		
		while (tok.hasMoreTokens()) {
			try {
				String t = tok.nextToken();
				int i = Integer.parseInt(t);
				LeagueService.addSelection(i);
			} catch (Exception e) {
				// try again with next one
			}
		}
	}
	
	/**
	 * Expects "season:league:year:round:name". A missing or non-numeric field throws out of
	 * parseUpdates, and the segments after it are not parsed.
	 */
	private void parseLeagueUpdate(String download) {
		download = stripWrapper(download, "<LU>", "</LU>");
		Tokenizer updates = new Tokenizer(download, ":");
		postStatus(Strings.LeagueData);
		int id = Integer.parseInt(updates.nextToken());
		int league = Integer.parseInt(updates.nextToken());
		int year = Integer.parseInt(updates.nextToken());
		// Two-digit years are widened, so 15 becomes 2015, while 2015 stays as it is.
		if (year < 2000) {
			year = year + 2000;
		}
		int round = Integer.parseInt(updates.nextToken());
		String lname = updates.nextToken();
		Settings data = Settings.getInstance();
		// When the incoming league id is above 10000, remove is called with the id of each stored
		// league above 10000 before the new one is added. Otherwise only the entry with the same
		// league id is removed.
		if (league > 10000) {
			int len = data.leagues.size();
			// Walks backwards so that removals cannot shift the indexes still to be visited.
			for (int i = len - 1; i >= 0; i--) {
				if (data.leagues.get(i).leagueId > 10000) {
					data.leagues.remove(data.leagues.get(i).leagueId);
				}
			}
		} else {
			data.leagues.remove(league);
		}
		data.leagues.add(league, id, year, round, lname);
		// The update becomes the current league when no league is set yet, when it matches lID, or
		// when both the old and new ids are in the range above 10000. For example, with lID 10002
		// and league 10005 the current league switches to 10005.
		if (lID == -1 
				|| lID == league 
				|| ((lID == -1 || lID >= 10000) && league > 10000)) {
			lID = league;
			mID = id;
			LeagueEntry q = new LeagueEntry();
			q.leagueId = league;
			q.seasonId = id;
			q.year = year;
			// The fourth number of the segment is stored as startMonth, and parseMatchDates later
			// passes it to DateTime.parse.
			q.startMonth = round;
			q.leagueName = lname;
			LeagueService.setCurrentLeague(q);
		}
	}
	
	/**
	 * Reads "season:league" and overwrites mID and lID, which sets the storage keys used by the
	 * segments that follow.
	 */
	private void parseMatchHeader(String download) {
		download = stripWrapper(download, "<LH>", "</LH>");
		Tokenizer t = new Tokenizer(download, ":");
		mID = Integer.parseInt(t.nextToken());
		lID = Integer.parseInt(t.nextToken());
	}

	/**
	 * Records are separated by '#' and shaped "id:schedule". Records without a colon are skipped,
	 * and everything after the first colon goes to MatchSchedule. A non-numeric id throws out of
	 * the method.
	 */
	final public void parseRounds(String download) {		
		download = stripWrapper(download, "<RS>", "</RS>");
		
		Tokenizer records = new Tokenizer(download, "#");
		Vector sem = new Vector();
		while (records.hasMoreTokens()) {
			String token = records.nextToken();
			int ind = token.indexOf(":");
			if (ind == -1) {
				continue;
			}
			int id = Integer.parseInt(token.substring(0, ind));
			MatchSchedule m = new MatchSchedule(token.substring(ind + 1));
			sem.addElement(m);
		}

		Schedule sched = new Schedule(sem);
		LeagueService.setSchedule(sched);
	}

	/**
	 * Builds a new TeamRegistry from '|'-separated "id:name[:path]" entries, using the name as the
	 * path when no third field is given, and replaces LeagueService's teams with it.
	 */
	final public void parseTeams(String download) {
		download = stripWrapper(download, "<TL>", "</TL>");

		Tokenizer teams = new Tokenizer(download, "|");
		Vector v = new Vector();

		while (teams.hasMoreTokens()) {
			String token = teams.nextToken();
			Tokenizer tokens = new Tokenizer(token, ":");
			int id = Integer.parseInt(tokens.nextToken());
			String name = tokens.nextToken();
			String path;
			if (tokens.hasMoreTokens()) {
				path = tokens.nextToken();
			} else {
				path = name;
			}
			League t = new League(name, path, id);
			v.addElement(t);			
		}
		
		TeamRegistry ts = new TeamRegistry(v);
		LeagueService.setTeams(ts);
	}
	
	/**
	 * Parses entries the same way as parseTeams but appends them to storedTeams instead of
	 * replacing the registry.
	 */
	final public void parseTeamsInto(String download, Vector storedTeams) {
		download = stripWrapper(download, "<TL>", "</TL>");
		Tokenizer teams = new Tokenizer(download, "|");
		Vector v = storedTeams != null ? storedTeams : new Vector();

        while (teams.hasMoreTokens()) {
            String token = teams.nextToken();
            Tokenizer tokens = new Tokenizer(token, ":");
            int id = Integer.parseInt(tokens.nextToken());
            String name = tokens.nextToken();
            String path;
            if (tokens.hasMoreTokens()) {
                path = tokens.nextToken();
            } else {
                path = name;
            }
            League t = new League(name, path, id);
            v.addElement(t);
        }
	}

	/**
	 * Removes the prefix only if the value starts with it and the suffix only if the value ends
	 * with it. For example, "<LL>1:A</LL>" becomes "1:A" and "1:A" stays unchanged.
	 */
	private static String stripWrapper(String value, String prefix, String suffix) {
		if (value.startsWith(prefix)) {
			value = value.substring(prefix.length());
		}
		if (value.endsWith(suffix)) {
			value = value.substring(0, value.length() - suffix.length());
		}
		return value;
	}
	
	/**
	 * Clears the available-league list, then adds "season:league:year:round:name" entries. Empty
	 * entries are skipped. The first malformed entry ends parsing, and the entries added before it
	 * are kept.
	 */
	private void parseAvailableLeagues(String download) {
		download = stripWrapper(download, "<AL>", "</AL>");
		try {
			LeagueService.availableLeagues.removeAllElements();
			Tokenizer tokens = new Tokenizer(download, "|");
			
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if (token.equals("")) {
					continue;
				}
				Tokenizer t = new Tokenizer(token, ":");
				LeagueEntry al = new LeagueEntry();
				al.seasonId = Integer.parseInt(t.nextToken());
				al.leagueId = Integer.parseInt(t.nextToken());
				al.year = Integer.parseInt(t.nextToken());

				// Two-digit years are widened, as in parseLeagueUpdate.
				if (al.year < 2000) {
					al.year += 2000;
				}
				al.startMonth = Integer.parseInt(t.nextToken());
				al.leagueName = t.nextToken();
				
				LeagueService.availableLeagues.addElement(al);
			}
		} catch (Exception e) {
			// malformed alert list, keep what was parsed
		}
	}

	/**
	 * Tokens alternate key and value, for example "a|x|b|y" maps a to x and b to y. A key left
	 * without a value at the end is dropped. The map is cleared even when no pair parses.
	 */
	private static void parseRssFeeds(String download) {
		if (download.startsWith("<RL>")) {
			download = download.substring(4);
		}
		if (download.endsWith("</RL>")) {
			download = download.substring(0, download.length() - 5);
		}

		if (LeagueService.rssFeeds == null) {
			LeagueService.rssFeeds = new StateHolder();
		}

		LeagueService.rssFeeds.clear();
		try {
			Tokenizer t = new Tokenizer(download, "|");

			while (t.hasMoreTokens()) {
				String key = t.nextToken();
				String value;
				if (t.hasMoreTokens()) {
					value = t.nextToken();
				} else {
					value = null;
				}

				if (value != null) {
					LeagueService.rssFeeds.put(key, value);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces lastEvents with a single event of ten colon-separated fields. The first field sets
	 * lastEventId outright. If parsing fails, the list stays empty, but lastEventId keeps any
	 * value already read.
	 */
	private static void parseLastEvent(String download) {
		if (download.startsWith("<LE>")) {
			download = download.substring(4);
		}
		if (download.endsWith("</LE>")) {
			download = download.substring(0, download.length() - 5);
		}

		LeagueService.lastEvents.removeAllElements();
		try {
			Tokenizer t = new Tokenizer(download, ":");

			GoalEvent item = new GoalEvent();
			LeagueService.lastEventId = Integer.parseInt(t.nextToken());
			// Parsed only as a number, so a non-numeric second field aborts the event.
			int id = Integer.parseInt(t.nextToken());
			item.kind = Integer.parseInt(t.nextToken());
			item.minute = t.nextToken();
			item.detail = t.nextToken();
			item.extra = t.nextToken();
			item.homeCount = Integer.parseInt(t.nextToken());
			item.awayCount = Integer.parseInt(t.nextToken());
			item.scorer = t.nextToken();
			item.team = t.nextToken();

			LeagueService.lastEvents.addElement(item);

		} catch (Exception e) {
			// malformed event, ignore it
		}
	}

	/**
	 * liveSummary is set before parsing, so it is true even when the title or text is missing.
	 * Receiving a summary also disables LeagueService.
	 */
	private void parseSummary(String download) {
		if (download.startsWith("<SM>")) {
			download = download.substring(4);
		}
		if (download.endsWith("</SM>")) {
			download = download.substring(0, download.length() - 5);
		}

		liveSummary = true;
		try {
			if (LeagueService.getEnabled()) {
				LeagueService.setEnabled(false);
			}
			Tokenizer t = new Tokenizer(download, ":");
			liveSmTitle = t.nextToken();
			liveSmText = t.nextToken();
		} catch (Exception e) {
		}
	}

	/**
	 * A blank value resets the favorite team to 0. A non-numeric value is ignored and leaves the
	 * stored favorite as it was.
	 */
	private static void parseFavoriteTeam(String team) {
		if (team.startsWith("<FT>")) {
			team = team.substring(4);
		}
		if (team.endsWith("</FT>")) {
			team = team.substring(0, team.length() - 5);
		}

		Settings data = Settings.getInstance();
		if (team.trim().equals("")) {
			data.setFavoriteTeam(0);
			return;
		}
		
		try {
			int ft = Integer.parseInt(team);
			data.setFavoriteTeam(ft);
		} catch (Exception e) {
		}
	}

	/**
	 * Applies "id:home:away:flag" updates in place to LeagueService.todaysMatches. Flag "N" leaves
	 * a match untouched, any other flag marks it started, and "F" also marks it full time.
	 * lastChange records what happened: 4 for a first start, 0 for a home score change, 1 for an
	 * away-only change and 3 for a new full time.
	 */
	private void parseTodaysScores(String goals) {
		changedStats = false;
		if (goals.startsWith("<ES>")) {
			goals = goals.substring(4);
		}
		if (goals.endsWith("</ES>")) {
			goals = goals.substring(0, goals.length() - 5);
		}
		Tokenizer m = new Tokenizer(goals, "#");
		int size = m.countTokens();
		// Without a match list there is nothing to update, so the caller is asked to refresh. When
		// the counts differ, the refresh is requested but the known matches are still updated.
		if (size > 0 && LeagueService.todaysMatches == null) {
			needsRefresh = true;
			return;
		} else if (LeagueService.todaysMatches != null) {
			if (LeagueService.todaysMatches.length != size) {
				needsRefresh = true;
			}
		}
		while (m.hasMoreTokens()) {
			String token = m.nextToken();
			// An empty entry ends processing; the entries after it are not read.
			if (token.equals("")) {
				break;
			}

			Tokenizer inner = new Tokenizer(token, ":");
			int id = Integer.parseInt(inner.nextToken());
			int homeScore = Integer.parseInt(inner.nextToken());
			int awayScore = Integer.parseInt(inner.nextToken());
			String ft = inner.nextToken();
			Settings ds = Settings.getInstance();
			boolean store = Settings.isAlertAll();
			for (int i = 0; i < LeagueService.todaysMatches.length; i++) {
				if (LeagueService.todaysMatches[i].matchId == id) {
					if (!ft.equals("N")) {
						// A match seen started for the first time only gets lastChange 4, and its
						// score is not compared, so changedStats stays unchanged for it.
						if (!LeagueService.todaysMatches[i].started) {
							LeagueService.todaysMatches[i].lastChange = 4;
						} else {
							if (LeagueService.todaysMatches[i].homeScore != homeScore
									|| LeagueService.todaysMatches[i].awayScore != awayScore) {
								// cpos follows every change, but changedStats is raised only if
								// alert-all is on or either team is selected. For example, 1-0
								// becoming 2-0 for unselected teams moves cpos without raising the
								// flag.
								cpos = i;
								if (store
										|| LeagueService.isSelected(LeagueService.todaysMatches[i].homeTeam.id)
										|| LeagueService
												.isSelected(LeagueService.todaysMatches[i].awayTeam.id)) {
									changedStats = true;	
								}								
								// When both scores changed, the home side wins, so 1-0 becoming
								// 2-1 sets lastChange 0.
								if (LeagueService.todaysMatches[i].homeScore != homeScore) {
									LeagueService.todaysMatches[i].lastChange = 0;
								} else if (LeagueService.todaysMatches[i].awayScore != awayScore) {
									LeagueService.todaysMatches[i].lastChange = 1;
								}
							}
						}
						LeagueService.todaysMatches[i].homeScore = homeScore;
						LeagueService.todaysMatches[i].awayScore = awayScore;
						if (ft.equals("F")) {
							// Only the first full-time report counts as a change, and repeated "F"
							// flags just keep fullTime at 1.
							if (LeagueService.todaysMatches[i].fullTime != 1) {
								cpos = i;
								if (store
										|| LeagueService.isSelected(LeagueService.todaysMatches[i].homeTeam.id)
										|| LeagueService
												.isSelected(LeagueService.todaysMatches[i].awayTeam.id)) {
									changedStats = true;
								}
								LeagueService.todaysMatches[i].lastChange = 3;
							}
							LeagueService.todaysMatches[i].fullTime = 1;
						}
						LeagueService.todaysMatches[i].started = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds LeagueService.todaysMatches from ten-field '#'-separated entries: match id, home
	 * id, name, short name, away id, name, short name, home score, away score and flag. Then it
	 * compares the old and new entries with the same match id through diffEvent.
	 */
	private void parseTodaysMatches(String data) {
		if (data.startsWith("<EM>")) {
			data = data.substring(4);
		}
		if (data.endsWith("</EM>")) {
			data = data.substring(0, data.length() - 5);
		}

		Tokenizer m = new Tokenizer(data, "#");
		MatchEntry[] olds = LeagueService.todaysMatches;
		// Sized from the token count before parsing. If an empty entry stops the loop early, the
		// slots after it stay null.
		MatchEntry[] goals = new MatchEntry[m.countTokens()];
		try {
			int pos = 0;
			while (m.hasMoreTokens()) {
				String token = m.nextToken();
				if (token.equals("")) {
					break;
				}

				Tokenizer inner = new Tokenizer(token, ":");
				int matchID = Integer.parseInt(inner.nextToken());
				int homeID = Integer.parseInt(inner.nextToken());
				String home = inner.nextToken();
				String sh = inner.nextToken();
				int awayID = Integer.parseInt(inner.nextToken());
				String away = inner.nextToken();
				String sa = inner.nextToken();

				int homeScore = Integer.parseInt(inner.nextToken());
				int awayScore = Integer.parseInt(inner.nextToken());
				String ft = inner.nextToken();
				
				League homeTeam = new League(home, sh, homeID);
				League awayTeam = new League(away, sa, awayID);
				MatchEntry info = new MatchEntry(matchID, homeTeam, awayTeam);
				info.homeScore = homeScore;
				info.awayScore = awayScore;
				if (!ft.equals("N")) {
					info.started = true;
					if (ft.equals("F")) {
						info.fullTime = 1;
					}
				} else {
					info.started = false;
				}
				
				goals[pos] = info;
				pos++;
			}
			// The array is replaced only after every entry parsed. On an exception the old array
			// stays in place, and only the message is logged.
			LeagueService.todaysMatches = goals;

			if (olds != null) {
				for (int i = 0; i < olds.length; i++) {
					for (int j = 0; j < LeagueService.todaysMatches.length; j++) {
						if (olds[i].matchId == LeagueService.todaysMatches[j].matchId) {
							diffEvent(olds[i], LeagueService.todaysMatches[j], j);
						}
					}
				}
			}
		} catch (Exception e) {
			LeagueService.logError(e.getMessage());
		}
	}
	
	/**
	 * Compares an old and a new entry for one match and sets lastChange on the new one. For
	 * example, a match going from not started to started gets 4, and a 0-0 becoming 0-1 gets 1. A
	 * first start does not set st, so only score or full-time changes can raise changedStats and
	 * move cpos to index id.
	 */
	private void diffEvent(MatchEntry info, MatchEntry nev, int id) {
		if (!nev.started) return;

		boolean st = false;
		if (!info.started && nev.started) {
			LeagueService.changedMatch = nev;
			nev.lastChange = 4;
		} else if (info.homeScore != nev.homeScore || info.awayScore != nev.awayScore) {
			st = true;
			LeagueService.changedMatch = nev;
			if (info.homeScore != nev.homeScore) {
				nev.lastChange = 0;
			} else if (info.awayScore != nev.awayScore) {
				nev.lastChange = 1;
			}
		}

		// Checked after the score branch, so when a match reaches full time in the same update its
		// lastChange ends as 3.
		if (info.fullTime != 1 && nev.fullTime == 1) {
			st = true;
			LeagueService.changedMatch = nev;
			nev.lastChange = 3;
		}

		Settings ds = Settings.getInstance();
		boolean store = Settings.isAlertAll();

		if (st && (store
				|| LeagueService.isSelected(nev.homeTeam.id)
				|| LeagueService
						.isSelected(nev.awayTeam.id))) {
			changedStats = true;
			cpos = id;
		}
	}

	/**
	 * Writes "name:goals" entries from index 0 into LeagueService.scorerNames and scorerGoals. An
	 * empty list swaps in fresh five-slot arrays. Otherwise the existing arrays are reused, so
	 * their length bounds how many entries fit, and slots past the new list keep their old values.
	 */
	public static void parseTopScorers(String data) {
		if (data.startsWith("<TS>")) {
			data = data.substring(4);
		}
		if (data.endsWith("</TS>")) {
			data = data.substring(0, data.length() - 5);
		}
		
		if (data.equals("")) {
			LeagueService.scorerNames = new String[5];
			LeagueService.scorerGoals = new int[5];
		}
		Tokenizer m = new Tokenizer(data, "#");
		int pos = 0;

		while (m.hasMoreTokens()) {
			String token = m.nextToken();
			if (token.equals("")) {
				break;
			}

			Tokenizer inner = new Tokenizer(token, ":");
			String label = inner.nextToken();
			int count = Integer.parseInt(inner.nextToken());

			LeagueService.scorerNames[pos] = label;
			LeagueService.scorerGoals[pos] = count;

			pos++;
		}
	}

	/**
	 * Entries are "kind:minute:scorer:team:id" separated by '#'. Scores are counted in order, so
	 * kinds 1, 2, 1 give totals 1-0, 1-1 and 2-1. Kinds other than 1 or 2 keep the GoalEvent
	 * defaults for both counts.
	 */
	private void parseGoals(String data) {
		if (data.startsWith("<GD>")) {
			data = data.substring(4);
		}
		if (data.endsWith("</GD>")) {
			data = data.substring(0, data.length() - 5);
		}
		Tokenizer m = new Tokenizer(data, "#");
		goalArray = new GoalEvent[m.countTokens()];
		int pos = 0;
		int homeScore = 0, awayScore = 0;

		while (m.hasMoreTokens()) {
			String token = m.nextToken();
			if (token.equals("")) {
				break;
			}

			Tokenizer inner = new Tokenizer(token, ":");
			GoalEvent goal = new GoalEvent();
			goal.kind = Integer.parseInt(inner.nextToken());
			goal.minute = inner.nextToken();
			goal.scorer = inner.nextToken();
			goal.team = inner.nextToken();
			int id = Integer.parseInt(inner.nextToken());

			// side 1 is the home team, side 2 the away team
			if (goal.kind == 1) {
				homeScore++;
				goal.homeCount = homeScore;
				goal.awayCount = awayScore;
				// For side 1, "OG" is expected in the scorer field. For side 2, it is expected in
				// the team field, and there the other field's text is used for the label.
				if (goal.scorer.equals("OG")) {
					goal.scorer = goal.team + " (Own goal)";
				}
			} else if (goal.kind == 2) {
				awayScore++;
				goal.homeCount = homeScore;
				goal.awayCount = awayScore;
				if (goal.team.equals("OG")) {
					goal.team = goal.scorer + " (Own goal)"; 
				}
			}

			goalArray[pos] = goal;
			pos++;
		}
	}

	/**
	 * Builds a fresh LeagueService.liveMatches from "id:home:away:flag" entries, updating the
	 * matching schedule entries in place. It needs LeagueService.schedule to be set. Ids not in
	 * the schedule are skipped.
	 */
	private void parseLiveMatches(String data) {
		if (data.startsWith("<LM>")) {
			data = data.substring(4);
		}

		if (data.endsWith("</LM>")) {
			data = data.substring(0, data.length() - 5);
		}		

		LeagueService.liveMatches = new Vector();
		Tokenizer m = new Tokenizer(data, "#");
		changed = false;

		while (m.hasMoreTokens()) {
			String token = m.nextToken();
			if (token.equals("")) {
				break;
			}
			Tokenizer inner = new Tokenizer(token, ":");
			int matchID = Integer.parseInt(inner.nextToken());
			int homeScore = Integer.parseInt(inner.nextToken());
			int awayScore = Integer.parseInt(inner.nextToken());
			String ft = inner.nextToken();

			Settings ds = Settings.getInstance();
			boolean store = Settings.isAlertAll();
		
			MatchEntry info;
			if ((info = LeagueService.schedule.findMatch(matchID)) != null) {
				LeagueService.liveMatches.addElement(info);
				if (!ft.equals("N")) {
					// A first start counts only at 0-0. A match first reported as already scoring
					// goes to the score comparison instead.
					if (!info.started && homeScore == 0 && awayScore == 0) {
						LeagueService.changedMatch = info;
						info.lastChange = 4;
					} else if (info.homeScore != homeScore
							|| info.awayScore != awayScore) {
						if (store
								|| LeagueService.isSelected(info.homeTeam.id)
								|| LeagueService.isSelected(info.awayTeam.id)) {
							changed = true;
						}
						LeagueService.changedMatch = info;
						if (info.homeScore != homeScore) {
							info.lastChange = 0;
						} else if (info.awayScore != awayScore) {
							info.lastChange = 1;
						}
					}
					info.homeScore = homeScore;
					info.awayScore = awayScore;
					if (ft.equals("F")) {
						if (info.fullTime != 1) {
							if (store
									|| LeagueService.isSelected(info.homeTeam.id)
									|| LeagueService.isSelected(info.awayTeam.id)) {
								changed = true;
							}
							LeagueService.changedMatch = info;
							info.lastChange = 3;
						}
						info.fullTime = 1;
					}
					info.started = true;
				} else {
					info.homeScore = homeScore;
					info.awayScore = awayScore;
				}
			}
		}
	}

	private void parseVersion(String VersionString) {
		if (VersionString.startsWith("<V>")) {
			VersionString = VersionString.substring(3);
		}
		if (VersionString.endsWith("</V>")) {
			VersionString = VersionString.substring(0,
					VersionString.length() - 4);
		}
		try {

			Settings ds = Settings.getInstance();
			Object connection = null;

			// A version above 33 flags a newer release, while 33 or below leaves newVersion
			// unchanged.
			int version = Integer.parseInt(VersionString);
			if (version > 33) {
				newVersion = true;
			}
		} catch (Exception e) {
			newVersion = false;
		}

	}

	/**
	 * Keeps the message body as it arrived; an <M> segment without a closing tag is kept whole
	 * after the opening tag.
	 */
	private void parseMessage(String Message) {
		if (Message.startsWith("<M>")) {
			Message = Message.substring(3);
		}
		if (Message.endsWith("</M>")) {
			Message = Message.substring(0, Message.length() - 4);
		}
		liveMess = Message;
	}

	private static void parseNote(String note) {
		if (note.startsWith("<N>")) {
			note = note.substring(3);
		}
		if (note.endsWith("</N>")) {
			note = note.substring(0, note.length() - 4);
		}
	}	

	/**
	 * Reads a fixed layout of day at 0–1, month at 3–4, year at 6–9, hour at 11–12 and minute at
	 * 14–15. The separator characters are not checked. Any parse failure or short string keeps the
	 * previously stored hour offset.
	 */
	private static void parseClock(String report) {
		if (report.startsWith("<TZ>")) {
			report = report.substring(4);
		}
		if (report.endsWith("</TZ>")) {
			report = report.substring(0, report.length() - 5);
		}
		try {
			int hour = Integer.parseInt(report.substring(11, 13));
			int minute = Integer.parseInt(report.substring(14, 16));
			int day = Integer.parseInt(report.substring(0, 2));
			int month = Integer.parseInt(report.substring(3, 5));
			int year = Integer.parseInt(report.substring(6, 10));
			Calendar c = Calendar.getInstance();
			int actualHour = c.get(Calendar.HOUR_OF_DAY);
			int actualMinute = c.get(Calendar.MINUTE);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.YEAR, year);
			// Calendar months count from 0, so the received month is lowered by one. Seconds and
			// milliseconds keep the current time's values.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.DATE, day);
			// The hours between this server time and the device clock are stored as the offset
			// that parseMatchDates later applies.
			int hours = StringCodec.hoursAhead(c.getTime());
			Settings ds = Settings.getInstance();
			ds.storeHourOffset(hours);
		} catch (Exception e) {
		}
	}

	/**
	 * Hands the unwrapped results to LeagueService.schedule. Any exception, including a missing
	 * schedule, is swallowed.
	 */
	public final void parseScores(String download) {
		if (download.startsWith("<MS>")) {
			download = download.substring(4);
		}
		if (download.endsWith("</MS>")) {
			download = download.substring(0, download.length() - 5);
		}
		
		postStatus(Strings.ProcessingMatchResults);
		try {
			LeagueService.schedule.loadResults(download);
		} catch (Exception e) {
		}
	}

	/**
	 * Entries are "team:wins:draws:losses:points" separated by '#'. If text follows the closing
	 * tag, the body is cut at the first "</CT>".
	 */
	public final void parseTable(String data) {
		postStatus(Strings.ProcessingTableData);
		if (data.startsWith("<CT>")) {
			data = data.substring(4);
		}
		if (data.endsWith("</CT>")) {
			data = data.substring(0, data.length() - 5);
		} else {
			int p = data.indexOf("</CT>");
			if (p != -1) {
				data = data.substring(0, p);
			}
		}

		// The table is cleared before parsing, so a malformed row leaves only the rows parsed
		// before it, and the exception propagates to the caller.
		LeagueService.tableRows.removeAllElements();
		Tokenizer m = new Tokenizer(data, "#");
		postStatus(Strings.ProcessingTableData);
		while (m.hasMoreTokens()) {
			String token = m.nextToken();

			if (token.equals("")) {
				break;
			}
			Tokenizer inner = new Tokenizer(token, ":");
			if (inner.hasMoreTokens()) {
				int teamID = Integer.parseInt(inner.nextToken());
				// The row is added before its numbers are read, so a row whose later fields fail
				// to parse is still listed.
				LeagueService.tableRows.addElement(new ListItem(teamID));
				int wins = Integer.parseInt(inner.nextToken());
				int draws = Integer.parseInt(inner.nextToken());
				int losses = Integer.parseInt(inner.nextToken());
				// Played is derived from the three results, so 5 wins, 2 draws and 3 losses give
				// 10 matches.
				int matchesPlayed = wins + draws + losses;
				int points = Integer.parseInt(inner.nextToken());

				TeamStats stat = new TeamStats();
				stat.played = matchesPlayed;
				stat.drawn = draws;
				stat.won = wins;
				stat.lost = losses;
				stat.points = points;
				League t = LeagueService.teams.findTeam(teamID);
				// Stats are attached only to teams already in the registry, and unknown ids still
				// get a table row.
				if (t != null) {
					t.detail = stat;
				}
			}
		}
	}

	/**
	 * Entries are "matchId:dateText". Each date is parsed with the current league's year and
	 * startMonth and the stored hour offset. An entry whose date parses to null is skipped.
	 */
	public final void parseMatchDates(String data) {
		if (data.startsWith("<MD>")) {
			data = data.substring(4);
		}
		if (data.endsWith("</MD>")) {
			data = data.substring(0, data.length() - 5);
		} else {
			int p = data.indexOf("</MD>");
			if (p != -1) {
				data = data.substring(0, p);
			}
		}

		Settings ds = Settings.getInstance();
		// Read once before the loop. A <TZ> later in the same stream has already been applied,
		// because parseUpdates handles the rest first.
		int hourOffset = ds.getHourOffset();

		Tokenizer m = new Tokenizer(data, "#");
		postStatus(Strings.ProcessingMatchDates);
		while (m.hasMoreTokens()) {
			String token = m.nextToken();

			if (token.equals("")) {
				break;
			}
			Tokenizer inner = new Tokenizer(token, ":");
			if (inner.hasMoreTokens()) {
				int id = Integer.parseInt(inner.nextToken());
				String dateText = inner.nextToken();

				DateTime time;
				if ((time = DateTime.parse(
						dateText,
						LeagueService.currentLeague.year,
						LeagueService.currentLeague.startMonth, 
						hourOffset)) != null) {
					LeagueService.schedule.setStartTime(id, time);
				}
			}			
		}
	}

	/**
	 * Works like stripWrapper, except that when the suffix is not at the very end the value is cut
	 * at its first occurrence. For example, "<X>5</X>junk" with suffix "</X>" becomes "5".
	 */
	private static String stripWrapperLoose(String value, String prefix, String suffix) {
		if (value.startsWith(prefix)) {
			value = value.substring(prefix.length());
		}
		if (value.endsWith(suffix)) {
			value = value.substring(0, value.length() - suffix.length());
		} else {
			int end;
			if ((end = value.indexOf(suffix)) != -1) {
				// cut everything from the closing tag on
				value = value.substring(0, end);
			}
		}
		return value;
	}
	
	private void parseAppSubscription(String download) {		
		// The suffix lacks the final '>', so "1</APP_SUB>" doesn't end with it and is cut at the
		// first "</APP_SUB", which still leaves "1".
		download = stripWrapperLoose(download, "<APP_SUB>", "</APP_SUB");

		try {
			int sub = Integer.parseInt(download);
			appSub = sub;
			
			// 1 enables LeagueService and any other number disables it. appSub keeps the raw value
			// either way.
			switch (sub) {			
			case 1:
				if (!LeagueService.getEnabled()) {
					LeagueService.setEnabled(true);
				}
				return;
			default:
				if (LeagueService.getEnabled()) {
					LeagueService.setEnabled(false);
				}
				return;
			}
		} catch (Exception e) {
			appSub = -2;
		}
	}
	
	/**
	 * Replaces lastEvents with '|'-separated ten-field events. lastEventId only ever rises to the
	 * highest id seen. The first malformed event ends parsing, and the events before it are kept.
	 */
	private static void parseLastEvents(String download) {
		if (download.startsWith("<LAST_EVENT>")) {
			download = download.substring("<LAST_EVENT>".length());
		}

		if (download.endsWith("</LAST_EVENT>")) {
			download = download.substring(0, download.length() - "</LAST_EVENT>".length());
		}		
		try {
			final String pattern = "|";
            Tokenizer t = new Tokenizer(download, pattern);
			LeagueService.lastEvents.removeAllElements();

            while (t.hasMoreTokens()) {
                String token = t.nextToken();
                Tokenizer nextOne = new Tokenizer(token, ":");
                if (!nextOne.hasMoreTokens()) {
                    continue;
                }

                GoalEvent item = new GoalEvent();
                int id = Integer.parseInt(nextOne.nextToken());
                if (id > LeagueService.lastEventId) {
                    LeagueService.lastEventId = id;
                }
                // Parsed only as a number, so a non-numeric second field ends the list.
                int idd = Integer.parseInt(nextOne.nextToken());
                item.kind = Integer.parseInt(nextOne.nextToken());
                item.minute = nextOne.nextToken();
                item.detail = nextOne.nextToken();
                item.extra = nextOne.nextToken();
                item.homeCount = Integer.parseInt(nextOne.nextToken());
                item.awayCount = Integer.parseInt(nextOne.nextToken());
                item.scorer = nextOne.nextToken();
                item.team = nextOne.nextToken();

                LeagueService.lastEvents.addElement(item);
            }

		} catch (Exception e) {
			// malformed event list, ignore the rest
		}
	}
}
