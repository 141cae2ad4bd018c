/*
 * Builds a settings screen from the Settings singleton: a volume gauge, a sound choice shown only
 * when the player reports MP3 support, an alert-scope choice, update and last-event toggles, and a
 * line with the kilobytes downloaded this session. itemStateChanged writes each edit back to
 * Settings as it happens. Picking team alerts opens a second form, built by showLinkList, with one
 * multi-select group per cached link list. That form's OK command runs applySelections, which
 * rebuilds the selected leagues from the checked boxes through groupMap and stores them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Form for the settings: goal sound, score alerts, update check and last event.
 */
public final class CacheSettingsForm extends Form implements CommandListener, ItemStateListener, LoadCallback
{
	private Display display;
	/**
	 * Screen restored by the Back command; it is the displayable passed in as last.
	 */
	private Displayable previous;

	public TextField keyField = new TextField("", "", 15, TextField.UNEDITABLE);

	/**
	 * Interactive gauge with range 0..10; initForm replaces the starting value with the stored
	 * volume.
	 */
	private Gauge volumeGauge = new Gauge(Strings.ScoreVolume, true, 10, 10);

	public Command backCommand;
	/**
	 * Present only while alerts are limited to picked teams; it reopens the team form.
	 */
	private Command listCommand;
	/**
	 * Added only to the team form built by showLinkList, not to this form.
	 */
	private Command applyCommand;

	public ChoiceGroup soundChoice = new ChoiceGroup(Strings.ScoreSound, ChoiceGroup.EXCLUSIVE);
	public ChoiceGroup alertChoice = new ChoiceGroup(Strings.ScoreAlert, ChoiceGroup.EXCLUSIVE);

	/**
	 * Maps each ChoiceGroup on the team form to the LinkGroup whose links give the League for each
	 * index; showLinkList replaces it on every call, so only the newest team form can be applied.
	 */
	private Hashtable groupMap;

	public ChoiceGroup updateChoice = new ChoiceGroup(Strings.AutoUpdate, ChoiceGroup.MULTIPLE);
	public ChoiceGroup lastEventChoice = new ChoiceGroup(Strings.ShowInLiveWindow, ChoiceGroup.MULTIPLE);

	public CacheSettingsForm(Display display, Displayable last, MainMidlet main)
	{
		super(Strings.Settings);

		new TextField("", "", 15, TextField.ANY);

		backCommand = new Command(Strings.Back, Command.BACK, 1);
		listCommand = new Command(Strings.ChooseTeam, Command.OK, 3);
		applyCommand = new Command(Strings.Ok, Command.OK, 1);

		new TextField("", "", 150, TextField.UNEDITABLE);

		previous = last;
		this.display = display;

		// A failure while building is only printed, so the form may show with only part of its
		// items.
		try
		{

		initForm();
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	private void initForm() throws Exception
	{
		setCommandListener(this);

		Settings settings = Settings.getInstance();

		// Stored values are reloaded before any item is initialised from them.
		settings.load();

		addCommand(backCommand);

		// The gauge runs 0..10 and the stored volume is ten times its value, so a volume of 70
		// shows as 7; any remainder below 10 is dropped.
		volumeGauge.setValue(settings.getVolume() / 10);

		append(volumeGauge);

		setItemStateListener(this);

		// Stored choice 0 selects Cheer; any other stored value selects Ding, so exactly one of
		// the two exclusive entries is on.
		if ((new SoundPlayer2()).hasMp3)
		{
			soundChoice.append("Cheer", null);
			soundChoice.append("Ding", null);

			SoundChoice choice = SoundChoice.getInstance();

			soundChoice.setSelectedIndex(0, choice.selected == 0);
			soundChoice.setSelectedIndex(1, choice.selected != 0);

			append(soundChoice);
		}

		alertChoice.append(Strings.AllMatches, null);
		alertChoice.append(Strings.OnlyFavoriteTeam, null);

		// The link list command is offered only while alerts are for picked teams; itemStateChanged
		// adds or removes it to keep this rule.
		if (Settings.isAlertAll())
		{
			alertChoice.setSelectedIndex(0, true);
		}
		else
		{
			addCommand(listCommand);
			alertChoice.setSelectedIndex(1, true);
		}

		append(alertChoice);

		updateChoice.append(Strings.UpdateData, null);
		// setSelectedFlags needs an array as long as the group, here one entry.
		boolean[] primitive = {settings.isUpdateCheckEnabled()};
		updateChoice.setSelectedFlags(primitive);
		
		lastEventChoice.append(Strings.ShowLastEvent, null);
		primitive = new boolean[] {settings.isLastEventEnabled()};
		
		lastEventChoice.setSelectedFlags(primitive);

		append(updateChoice);
		append(lastEventChoice);

		settings.save();

		// Integer division drops the remainder, so 2999 bytes shows as "2 Kb".
		append(Integer.toString(Downloader.getTotalBytes() / 1000) + " Kb downloaded this session");

	}

	/**
	 * Serves both this form and the team form, since showLinkList registers this object as that
	 * form's listener too.
	 */
	public final void commandAction(Command com, Displayable disp)
	{
		if (com == backCommand)
		{
			display.setCurrent(previous);
		}
		else if (com == listCommand)
		{
			showLinkList();
		}
		else if (com == applyCommand)
		{
			try
			{
				// disp is the team form, the only displayable carrying applyCommand.
				applySelections(disp);
			}
			catch (Exception err)
			{
				err.printStackTrace();
			}
			
			// Returns to this settings form once the picks have been stored.
			display.setCurrent(this);
		}
	}

	/**
	 * Clears all league selections, then adds the id of each checked box. The flag array is as
	 * long as the group's links, so flag j matches links element j in the order showLinkList
	 * appended them. For example, flags {false, true} add only the second league's id.
	 */
	private void applySelections(Displayable displayable)
	{
		Form form = (Form) displayable;
		LeagueService.clearSelections();

		for (int i = 0; i < form.size(); i++)
		{
			// Only items whose class is exactly ChoiceGroup are read; the Class is looked up once
			// and cached in choiceGroupClass.
			if (form.get(i).getClass() == (choiceGroupClass == null
					? (choiceGroupClass = classForName("javax.microedition.lcdui.ChoiceGroup"))
					: choiceGroupClass))
			{
				LinkGroup group = (LinkGroup)groupMap.get(form.get(i));

				ChoiceGroup item = (ChoiceGroup) form.get(i);

				boolean[] flags = new boolean[group.links.size()];

				item.getSelectedFlags(flags);

				for (int j = 0; j < group.links.size(); j++)
				{
					if (flags[j])
					{
						LeagueService.addSelection(((League)group.links.elementAt(j)).id);
					}
				}
			}
		}

		String selections = LeagueService.selectionsAsString();

		Settings settings = Settings.getInstance();
		settings.setSelections(selections);
	}

	private void showLinkList()
	{
		Form form = new Form(Strings.FavoriteTeam);
		form.setCommandListener(this);
		form.addCommand(applyCommand);
		
		groupMap = new Hashtable();

		// append items onto the form
		Settings settings = Settings.getInstance();

		for (int i = 0; i < settings.linkList.size(); i++)
		{
			CacheEntry cacheEntry = settings.linkList.get(i);

			// Missing entries and lists over 10000 bytes get no group on the form.
			if (cacheEntry != null && cacheEntry.size <= 10000)
			{
				String content = settings.readCache(cacheEntry.path, cacheEntry.size);

				LiveMatchParser parser = new LiveMatchParser();
				Vector links = new Vector();
				parser.parseTeamsInto(content, links);

				ChoiceGroup group = new ChoiceGroup(settings.linkList.get(i).label, ChoiceGroup.MULTIPLE);

				LinkGroup linkGroup = new LinkGroup(this, null);
				linkGroup.links = links;

				groupMap.put(group, linkGroup);

				for (Enumeration e = links.elements(); e.hasMoreElements();)
				{
					League currentLink = (League) e.nextElement();
					boolean selected = LeagueService.isSelected(currentLink.id);
					// append returns the new index, which is used at once to pre-check leagues
					// that are already selected.
					group.setSelectedIndex(group.append(currentLink.name, null), selected);
				}

				form.append(group);
			}
		}

		display.setCurrent(form);
	}

	/**
	 * Only binary downloads are shown, as an image appended to this form; text results are
	 * ignored.
	 */
	public final void onLoaded(Downloader downloader)
	{
		if (downloader.binary)
		{
			append(Image.createImage(downloader.data, 0, downloader.data.length));
		}
	}

	public final void onError(String err)
	{
		;
	}

	public final void onStart()
	{
		;
	}

	public final void onFinish()
	{
		;
	}

	/**
	 * Each branch stores its item's new value in Settings at once; this form has no separate save
	 * step.
	 */
	public final void itemStateChanged(Item item)
	{
		if (item == volumeGauge)
		{
			Settings settings = Settings.getInstance();
			// The gauge value is scaled back by ten, so gauge 7 stores volume 70, and a sound is
			// played as a preview.
			settings.setVolume(10 * volumeGauge.getValue());

			(new SoundPlayer2()).playGoalSound();
		}
		else if (item == alertChoice)
		{
			Settings settings = Settings.getInstance();

			// One flag for each of the two alert options.
			boolean[] wrapper = new boolean[2];
			alertChoice.getSelectedFlags(wrapper);

			// Flag 1 is the picked-teams option, appended second in initForm.
			if (wrapper[1])
			{
				// Opens the team form, then records team-only alerts and offers the list command
				// so the team form can be reopened later.
				showLinkList();
				settings.setAlertAll(false);
				addCommand(listCommand);
			}
			else
			{
				settings.setAlertAll(true);
				removeCommand(listCommand);
			}
		}
		else if (item == updateChoice)
		{

			boolean[] wrapper = new boolean[1];
			updateChoice.getSelectedFlags(wrapper);

			Settings settings = Settings.getInstance();

			settings.setUpdateCheckEnabled(wrapper[0]);
		}
		else if (item == lastEventChoice)
		{

			boolean[] wrapper = new boolean[1];
			lastEventChoice.getSelectedFlags(wrapper);

			Settings settings = Settings.getInstance();

			settings.setLastEventEnabled(wrapper[0]);
		}
		else if (item == keyField)
		{
			// The key is stored only once it has at least 8 characters; shorter text is not
			// stored.
			if (keyField.getString().length() >= 8)
			{
				Settings settings = Settings.getInstance();
				settings.key = keyField.getString();
				settings.saveKey();
			}
		}
		else if (item == soundChoice)
		{
			SoundChoice choice = SoundChoice.getInstance();
			// Index 0 or 1 matches the Cheer/Ding order used in initForm.
			choice.selected = soundChoice.getSelectedIndex();
			String value = choice.asString();

			Settings settings = Settings.getInstance();
			settings.setSoundChoice(value);
			(new SoundPlayer2()).playGoalSound();
		}
	}
	
	public static Class choiceGroupClass;
	
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * caller's condition needs no try block.
	 */
	private static Class classForName(String className) {
        Class type = null;
        try {
            type = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return type;
    }
}
