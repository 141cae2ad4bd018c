/*
 * Pairs a task with its failure; toString prints the task followed by the cause's message.
 */
package unnamed;

public final class LoadError
{
	public ItemContainer task;
	public Throwable cause;

	public LoadError(ItemContainer task, Throwable err)
	{
		this.task = task;
		this.cause = err;
	}

	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(task + ": " + cause.getMessage());
		return buffer.toString();
	}
}
