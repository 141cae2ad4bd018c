/*
 * Carries the League vector behind one team-form choice group.
 */
package unnamed;

import java.util.Vector;

public final class LinkGroup
{
	public Vector links;

	private LinkGroup(CacheSettingsForm form)
	{
		super();
	}

	public LinkGroup(CacheSettingsForm form, LinkGroupAccess access)
	{
		this(form);
	}
}
