package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

public final class LeagueChoiceForm extends Form implements UpdateCallback, ItemStateListener
{
	private MIDlet midlet;
	private ItemStateListener listener;
	private ChoiceGroup choiceGroup;
    
    public LeagueChoiceForm(ItemStateListener listener, MIDlet midlet)
    {
        super(Strings.LiveMatches);
        
        this.midlet = midlet;
        // The form listens to itself so every change is saved before being passed on.
        this.setItemStateListener(this);
        this.listener = listener;
        loadLeagues();
    }
    
    /**
     * Each element of vector must be an Integer, or the cast fails. An empty vector yields false,
     * so no league starts selected.
     */
    private static boolean containsId(Vector vector, int Search)
    {
    	int i;
    	
    	for(i = 0; i < vector.size(); i++)
    	{
    		int g;
    		
    		if((g = ((Integer)vector.elementAt(i)).intValue()) == Search)
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    // Downloads the league list; the result arrives in onLoaded or onFailure
    private void loadLeagues()
    {
    	final String Url;
    	
		Url = LeagueService.buildLiveLeaguesUrl();
		new DownloadScreen(Display.getDisplay(this.midlet), this.midlet, this, Url, false, this);
    }

	public final void onLoaded(LiveMatchParser parser)
	{
		// An empty league list leaves the form as it was, with no choice group; saveSelections would
		// then fail on the null choiceGroup.
		if(LeagueService.liveLeagues.size() > 0)
		{
			Enumeration leagues;
			
			int g;
			final Settings dataSource = Settings.getInstance();
	    	
			this.choiceGroup = new ChoiceGroup(Strings.AvailableLeagues, Choice.MULTIPLE);
			leagues = LeagueService.liveLeagues.elements();
			g = -1;
			final boolean[] selected = new boolean[LeagueService.liveLeagues.size()];
			final Vector ids = dataSource.getExcludedLeagueIds();
			while(leagues.hasMoreElements())
			{
				g++;

	    		final LeagueEntry league = (LeagueEntry)leagues.nextElement();

	    		this.choiceGroup.append(league.leagueName, null);
	    		selected[g] = containsId(ids, league.leagueId);
			}
			// Flags are matched to entries by position; selected holds one flag per league,
			// the same count appended above, so setSelectedFlags gets an array of matching length.
			this.choiceGroup.setSelectedFlags(selected);
			this.deleteAll();
			this.append(this.choiceGroup);
		}
	}

	public final void onFailure(String errorMsg)
	{
	}
	
	// Stores the selected league ids as a comma-separated list
	private void saveSelections()
	{
		int g;
		final Settings dataSource = Settings.getInstance();
		String savedIds = "";
		
		// Indexes the league list by choice position, so the list must keep the order and size it had
		// when the group was built.
		for(g = 0; g < LeagueService.liveLeagues.size(); g++)
		{
			if(this.choiceGroup.isSelected(g))
			{
				// The first id is written without a comma, giving e.g. ids 3, 7, 12 as "3,7,12".
				if(savedIds.equals(""))
				{
					savedIds = String.valueOf(((LeagueEntry)LeagueService.liveLeagues.elementAt(g)).leagueId);
				}
				else
				{
					savedIds+=","+String.valueOf(((LeagueEntry)LeagueService.liveLeagues.elementAt(g)).leagueId);
				}
			}
		}
		dataSource.saveExcludedLeagues(savedIds);
	}

	public final void itemStateChanged(Item item)
	{
		// Saves before forwarding, so the listener sees the stored selection.
		this.saveSelections();
		this.listener.itemStateChanged(item);
	}
}
