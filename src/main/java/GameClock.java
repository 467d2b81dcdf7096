/**
 * Timer thread that keeps the elapsed time as "mm:ss" and ends the game when it runs out.
 */
public final class GameClock
	implements Runnable, Fonts
{
	// Internals
	protected GameCanvas canvas;
	protected Thread thread;

	public int minutes;
	public String timeText;

	private int seconds;
	private int intervalMs;
	private long lastStart;
	private long now;
	private long lastEnd;

	protected boolean stopped;
	/**
	 * Starts at 9999 and drops by one with each counted second.
	 */
	public int countdown;

	public GameClock(GameCanvas g)
	{
		minutes = 0;
		timeText = "";
		seconds = 0;
		intervalMs = 1000;
		lastStart = 0L;
		now = 0L;
		lastEnd = 0L;
		stopped = false;
		countdown = 9999;
		canvas = g;
	}

	public final void start()
	{
		seconds = 0;
		minutes = 0;
		lastStart = 0L;
		thread = new Thread(this);
		thread.start();
	}

	public final void stop()
	{
		stopped = true;
	}

	/**
	 * Loops while this is the clock's current thread. Calling start() again replaces the thread,
	 * which ends the older loop; stop() only halts counting. Each pass is padded with sleep to
	 * about 41 ms.
	 */
	public final void run()
	{
		while (Thread.currentThread() == thread)
		{
			now = System.currentTimeMillis();
			if (lastStart == 0L)
				lastStart = now;
			// Time only accrues while the clock is not stopped and the canvas is neither exiting
			// nor paused.
			if (!stopped & !canvas.exitRequested & !canvas.paused)
				tick();
			lastEnd = System.currentTimeMillis();
			long frameTime;
			if ((frameTime = System.currentTimeMillis() - now) < 41L)
				try
				{
					Thread.sleep(41L - frameTime);
				}
				catch (Exception ex) { }
			else
				Thread.yield();
		}
	}

	private void tick()
	{
		// A second counts once 1000 ms have passed since lastStart. Zeroing lastStart makes run()
		// restart the interval on its next pass, so any time past 1000 ms is dropped.
		if (lastEnd - lastStart >= intervalMs)
		{
			lastStart = 0L;
			seconds++;
			countdown--;
			if (seconds > 59)
			{
				minutes++;
				seconds = 0;
			}
			String s = new StringBuffer().append(seconds < 10 ? "0" : "").append(seconds).toString();
			String m;
			// At 98:59 the canvas switches to state 4, sub-state 1 with cursor 0, and counting
			// stops.
			if (minutes == 98 && seconds == 59)
			{
				canvas.state = 4;
				canvas.subState = 1;
				canvas.menuCursor = 0;
				stop();
			}
			m = new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).toString();
			timeText = (new StringBuffer().append(m).append(":").append(s)).toString();
		}
	}
}
