package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstStartTest {
    @Test
    public void firstStartFollowsTheLeaguesAndOpensOne() throws Exception {
        Phone.start();
        Phone.followAndOpenFirstLeague();
        assertEquals(2, Settings.getInstance().leagues.size());
        assertEquals("Premier Division", LeagueService.currentLeague.leagueName);
        assertEquals(8, LeagueService.progressListener.size());
        assertTrue(Settings.getInstance().hasCached(2026, 1));
    }
}
