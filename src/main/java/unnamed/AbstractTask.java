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

	/** A single task. */
	public static int taskCount()
	{
		return 1;
	}

	/** @return the number of tasks: 1. */
	public final int count()
	{
		// Always 1, whatever the subclass.
		return taskCount();
	}

	/** Stores the listener and attaches this task to it. */
	public final void run(TaskListener listener)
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
		// Requires run to have been called first; otherwise listener is null.
		listener.onNotify();
	}

}
