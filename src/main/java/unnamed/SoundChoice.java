/*
 * Keeps the selected goal-sound index in a shared instance and converts it to and from a string
 * whose first '|'-separated field is the index.
 */
package unnamed;

import java.util.Vector;

public final class SoundChoice
{
	private static SoundChoice instance = null;

	public int selected = 0;

	public static SoundChoice getInstance()
	{
		if (instance == null)
			instance = new SoundChoice();

		return instance;
	}

	/**
	 * Splits on every '|' and always returns at least one field, so "a||b" gives "a", "" and "b".
	 */
	private static Vector splitFields(String str)
	{
		String tmp = "";
		Vector fields = new Vector();

		for (int i = 0; i < str.length(); i++)
		{
			char cc = str.charAt(i);
			if (cc == '|')
			{
				fields.addElement(tmp);
				tmp = "";
			}
			else
			{
				tmp += String.valueOf(cc);
			}
		}
		fields.addElement(tmp);
		return fields;
	}

	public final void loadSelection(String gene)
	{
		Vector fields;

		int ii = 0;
		if ((fields = splitFields(gene)).size() > 0)
		{
			try
			{
				// A first field that is not a number resets the choice to 0.
				selected = Integer.parseInt((String) fields.elementAt(ii++));
			}
			catch (Exception ex)
			{
				selected = 0;
			}
		}
	}

	public final String asString()
	{
		String soundStr = String.valueOf(selected);

		return soundStr;
	}
}
