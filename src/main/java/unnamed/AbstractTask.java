package unnamed;

/**
 * Task base holding an optional name, a request and a listener.
 */
public abstract class AbstractTask extends TaskBase implements ItemContainer
{
	// optional name of this task
	private String name = null;
	private TaskRequest request = null;
	private TaskListener listener = null;

	/** Default priority. */
	public static int defaultPriority()
	{
		return 1;
	}

	/** @return priority. */
	public final int count()
	{
		// Always returns the default priority of 1, whatever the subclass.
		return defaultPriority();
	}

	/** Stores the listener and attaches this task to it. */
	public final void addItem(TaskListener listener)
	{
		this.listener = listener;
		// The listener is stored before attach, so notifyListener works once attach returns.
		listener.attach(this);
	}

	/**
	 * Runs the task's request.
	 * @throws Throwable in case something went wrong.
	 */
	public final void execute() throws Throwable
	{
		perform();
	}

	public static ItemContainer emptyTask()
	{
		return null;
	}

	/** Debugging output. */
	public String toString()
	{
		if (name != null)
		{
			return name + "(" + getClass().getName() + ")";
		} else
		{
			return getClass().getName();
		}
	}

	public final void perform() throws Throwable
	{
		dispatch(request);
	}

	/**
	 * The task's body; a failed requirement throws AppError.
	 */
	public abstract void dispatch(TaskRequest request) throws Throwable;

	public final void notifyListener()
	{
		// Requires addItem to have been called first; otherwise listener is null.
		listener.onNotify();
	}

}
