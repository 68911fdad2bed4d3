package org.ralveria.util;

public class StopWatch
{
	
	// This value will be used to determine if the watch has been initialized
	public static final long NOT_INIT = Long.MIN_VALUE;
	
	// The start and stop times
	private long StartTime = NOT_INIT;
	private long StopTime = NOT_INIT;
	
	
	/**
	 * Constructor basically creates the watch but does not start it
	 */
	public StopWatch()
	{
		
	}
	
	
	/**
	 * Constructor that can be used to also start a watch when it is created
	 */
	public StopWatch(boolean start)
	{
		// Starting here gives the same result as calling Start() on a watch built by the
		// no-argument constructor.
		if (start)
			this.Start();
	}
	
	
	/**
	 * Starts the stop watch if it has not been started
	 * or not stopped, else it resumes it.
	 */
	public void Start()
	{
		// If the watch is not initialized just set the start time
		if (this.StartTime == NOT_INIT)
		{
			this.StartTime = System.currentTimeMillis();
			return;
		}
		
		// If the watch has been stopped then restart it
		if (this.StopTime != NOT_INIT)
		{
			// Resuming shifts StartTime forward by the paused span, so GetTime leaves out the time
			// spent stopped.
			long diff = System.currentTimeMillis() - this.StopTime;
			this.StartTime += diff;
			this.StopTime = NOT_INIT;
			return;
		}
		
		// The watch has not been stopped, so don't do anything
	}
	
	
	/**
	 * Stops the stop watch if it has not been stopped
	 */
	public void Stop()
	{
		// If the watch has not been started, just return
		if (this.StartTime == NOT_INIT)
		{
			return;
		}
		
		// If the watch is already stopped, leave it as it is
		if (this.StopTime != NOT_INIT)
		{
			return;
		}
		
		// If the watch is not stopped, then stop it
		this.StopTime = System.currentTimeMillis();
		// Stop is idempotent: a second call keeps the first stop time.
		return;
	}
	
	
	/**
	 * Causes the stop watch to be reset and returns the time 
	 * before reset.
	 * @returns the time before rest
	 */
	public long Reset()
	{
		return this.Reset(false);
	}
	
	
	/**
	 * Causes the stop watch to be reset and returns the time before reset
	 * The parameter allows one to also restart the watch once its been 
	 * reset.
	 * @returns the time before reset
	 */
	public long Reset(boolean restart)
	{
		// Record the time before reset
		long Time = this.GetTime();
		
		// Reset the values
		this.StartTime = NOT_INIT;
		this.StopTime = NOT_INIT;
		
		// Restart the watch if the parameter is marked
		if (restart)
			this.Start();
		
		return Time;
	}
	
	
	/**
	 * Returns true if the watch is running false otherwise
	 */
	public boolean IsRunning()
	{
		if (this.StartTime == NOT_INIT)
			return false;
		
		// Started and not stopped means running; a watch never started reports false.
		return (this.StopTime == NOT_INIT);
	}
	
	
	/**
	 * Returns the time 
	 */
	public long GetTime()
	{
		// If the watch has not been started, it has no time
		if (this.StartTime == NOT_INIT)
			return 0;
		
		// If the watch is not stopped, return the amount of time to now
		if (this.StopTime == NOT_INIT)
			return (System.currentTimeMillis() - this.StartTime);
		
		// Else return the time between start and stop
		else
			return (this.StopTime - this.StartTime);
	}
	
	
}
