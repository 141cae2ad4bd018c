/*
 * Has only a private constructor, so it cannot be created outside itself.
 */
package unnamed;

final class LinkGroupAccess
{
	private LinkGroupAccess()
	{
	}
}
