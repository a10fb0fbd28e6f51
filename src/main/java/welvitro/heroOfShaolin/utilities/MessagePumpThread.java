package welvitro.heroOfShaolin.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Not really a thread so much as an asynchronous call based on a message queue.
 */
public class MessagePumpThread
{	
///////////////////////////////////////////////////////////////////////////////
//
//	Public Constants
//
////////////////////////////////////////////////////////////////////////////////
	
	public static final int EXIT = 1;
	public static final int USER_MESSAGE = 2;
	/**
	 * Valid message ids are 0..15. Each id has one preallocated sender.
	 */
	public static final int MAX_MESSAGE = 16;
		
///////////////////////////////////////////////////////////////////////////////
//
//	Private Constants
//
////////////////////////////////////////////////////////////////////////////////
		
	/**
	 * Timeout for trylock
	 */
	private static final int LOCK_TIMEOUT_IN_MILLISECONDS = 600;

	/**
	 * time out for stopping the message pump
	 * 
	 * @see stop()
	 */
	private static final int STOP_MILLISECOND_TIMEOUT = 250;

///////////////////////////////////////////////////////////////////////////////
//
//	Interfaces
//
////////////////////////////////////////////////////////////////////////////////
	
	public static interface Listener
	{
		public boolean onMessage(Message message) throws InterruptedException;
	}
		
///////////////////////////////////////////////////////////////////////////////
//
//	Private Member Data
//
////////////////////////////////////////////////////////////////////////////////
	
	private Logger logger_ = new Logger("MessagePumpThread");
	
	/**
	 * Each send runs on a pool thread, and senders compete for the handler lock, so the order in
	 * which messages arrive is not guaranteed.
	 */
	private final ExecutorService threadScheduler_ = Executors.newCachedThreadPool();
	private Listener messageListener_;
	private MessageHandler messageHandler_;
	/**
	 * Only for callers through lock()/unlock(). This class never takes it itself.
	 */
	private Lock externalLock_ = new ReentrantLock();
		
	private Thread messageThread_;
	/**
	 * Guards reads and writes of messageHandler_ across the pump thread, the sender threads and
	 * drain().
	 */
	private ReentrantLock messageHandlerLock_ = new ReentrantLock();
	
	private final MessageSender[] messageSenders_;
	private final MessageHandlerInitializedCondition messageHandlerInitializedCondition_ = new MessageHandlerInitializedCondition();
		
	
	private class MessageHandlerInitializedCondition implements Condition
	{
		public boolean evaluate()
		{
			return (messageHandler_ != null);
		}
	}
		
	
	/**
	 * Queues messages and sends over to the Handler thread for processing.
	 * The queue allows the UI to not be blocked by processing.
	 */
	private class MessageSender implements Runnable
	{
		private final int message_;
		private final Logger logger_ = new Logger("MessageSender");
		
		/**
		 * @param message
		 */
		public MessageSender(int message)
		{
			message_ = message;
		}
		
		public void run()
		{
			// Waits up to the Poller timeout (3000 ms) for start() to create the handler. Messages
			// sent earlier are dropped once that runs out.
			if ( !ensureHandlerThreadIsInitialized() )
			{
				logger_.logWarning("No message handler; discarding message");
				return;
			}
			
			if ( !lockMessageHandler() )
			{
				logger_.logWarning("discarding message");
				return;
			}
			
			try
			{			
				// Checked again under the lock because the pump thread clears the handler after
				// its loop ends.
				if ( messageHandler_ != null )
				{
					if ( !messageHandler_.sendEmptyMessage(message_) )
					{
						logger_.logWarning("Unable to send message");
					}
				}
			}
			
			finally
			{
				unlockMessageHandler();
			}
		}
	}
	
	
	/**
	 * This class is intended to handle messages on a separate thread. This is necessary to avoid doing too much on the UI thread.
	 */  
	private class MessageHandler extends Handler
	{
		private Logger logger_ = new Logger("MessageHandler");
				
		@Override
		public void handleMessage(Message message)
		{
			// EXIT quits the looper, so messages still queued behind it are not handled.
			if ( message.what == EXIT )
			{
				exit();
			}
			else
			{
				boolean exit = false;
				
				try
				{
					// The listener returns false to stop the pump. An InterruptedException also
					// stops it.
					exit = !messageListener_.onMessage(message);
					
					//else keep going
				}
				
				catch (InterruptedException e)
				{
					exit();
					return;
				}
				
				if ( exit )
					exit();
			}
		}
		
		private void exit()
		{
			// The handler was created on the pump thread, so this is that thread's looper.
			Looper.myLooper().quit();
		}
	}
	
	
///////////////////////////////////////////////////////////////////////////////
//
//	Constructors
//
////////////////////////////////////////////////////////////////////////////////
	
	public MessagePumpThread(Listener listener)
	{
		messageListener_ = listener;
		messageSenders_ = new MessageSender[MAX_MESSAGE];
		
		//create all the possible senders so we do not have to create when it is time to send a message
		for ( int i = 0; i < MAX_MESSAGE; ++i )
			messageSenders_[i] = new MessageSender(i);
	}

///////////////////////////////////////////////////////////////////////////////
//
//	Public Member Methods
//
////////////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * Starts a thread that listens for messages. 
	 */
	public void start()
	{		
		messageThread_ = new Thread()
		{
			public void run()
			{
				// Give this thread its own message queue
				Looper.prepare();
																				
				// Looper.prepare() must run first: a Handler binds to the current thread's looper,
				// and construction fails without one.
				if ( !lockMessageHandler() )
				{
					logger_.logWarning("unable to lock message handler; abort");
					return;
				}
				
				messageHandler_ = new MessageHandler();

				unlockMessageHandler();
								
				// Blocks until exit() quits the looper.
				Looper.loop();
		
				if ( !lockMessageHandler() )
				{
					logger_.logWarning("unable to lock message handler; abort 2");
						return;
				}
				
				messageHandler_ = null; //this makes sure any messages that came after exit are not forwarded off

				unlockMessageHandler();
			}
		};

		messageThread_.start();
	}
	
	public void stop()
	{
		//send exit before preventing new messages; otherwise we could get ourselves stuck waiting for this thread to terminate
		//it is sent on this thread, so shutdownNow below cannot interrupt it before it is delivered
		if ( messageThread_ != null )
			messageSenders_[EXIT].run();
				
		// Interrupts running senders and discards queued ones. Later sendMessage calls are
		// rejected by the executor.
		threadScheduler_.shutdownNow();
		
		try
		{
			if ( messageThread_ != null )
			{
				messageThread_.interrupt();
				
				// Waits at most 250 ms, so the pump thread may still be running when stop()
				// returns.
				messageThread_.join(STOP_MILLISECOND_TIMEOUT);
				
				messageThread_ = null;
			}
			
			threadScheduler_.awaitTermination(STOP_MILLISECOND_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		
		catch ( InterruptedException e )
		{
			logger_.logWarning("Unable to clean up threads cleanly");
		}
	}
	
	/**
	 * Sends a user defined message to the underlying message queue
	 * 
	 * @param message an integer (in some sort of enum, presumably) that identifies a message
	 */
	public void sendMessage(int message)
	{
		// Ids at or above MAX_MESSAGE make this throw. Ids must be 0..15, since a negative id
		// would index outside the sender array.
		Assert.isTrue(message < MAX_MESSAGE);
				
		if ( message >= MAX_MESSAGE )
			logger_.logError("Invalid message");
		else
			threadScheduler_.execute(messageSenders_[message]);
	}
	
	/**
	 * Removes all unprocessed messages. Does not block.
	 */
	public void drain()
	{
		// Unlocked early exit. The handler is checked again under the lock below.
		if ( messageHandler_ == null )
			return;
		
		// Starts at USER_MESSAGE, so EXIT is never removed. The lock is taken once per id, so the
		// pump thread is not held for the whole drain.
		for ( int i = USER_MESSAGE ; i < MAX_MESSAGE; ++i )
		{
			if ( !lockMessageHandler() )
				break;
			
			if ( messageHandler_ == null )
			{
				unlockMessageHandler();
				break;
			}
			
			messageHandler_.removeMessages(i);
			
			unlockMessageHandler();
		}
	}
	

	
	public boolean lock()
	{
		try
		{
			boolean locked = false;
			
			// Gives up after 600 ms instead of blocking. Call unlock() only if this returned true.
			locked = externalLock_.tryLock(LOCK_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
			
			if ( !locked )
			{
				logger_.logWarning("Lock timed out !!!!!!!!!!!!!!!!!!!!!!!");
				return false;
			}
			return true;
		}
		catch (InterruptedException e)
		{
			logger_.logWarning("Lock interrupted");
			return false;
		}		
	}
	
	public void unlock()
	{
		// ReentrantLock.unlock() throws IllegalMonitorStateException if the current thread does
		// not hold the lock.
		externalLock_.unlock();
	}
				
	/**
	 * helper function to ensure that the handler is created before messages sent to it
	 * 
	 * @return true if the handler thread is initialized before the poller times out, false otherwise.
	 */
	private boolean ensureHandlerThreadIsInitialized()
	{
		Poller.Result result = Poller.pollUntilTrueOrTimeout(messageHandlerInitializedCondition_);
		
		switch ( result )
		{
			case TIMEOUT:
			case INTERRUPTED:
				return false;
			case OK:
				return true;
		}
		
		// Reached only if Poller.Result gains a new value.
		throw new RuntimeException("Unexpected return value");
	}

	/**
	 * Must release this lock after entry into this method
	 * 
	 * @return true if lock completed successfully, false otherwise (very very rare)
	 */
	public boolean lockMessageHandler()
	{
		try
		{
			boolean locked = messageHandlerLock_.tryLock(LOCK_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
			
			if ( !locked )
			{
				logger_.logWarning("Lock timed out !!!!!!!!!!!!!!!!!!!!!!!");
				return false;
			}
			return true;
		}
		catch (InterruptedException e)
		{
			logger_.logWarning("Lock interrupted");
			return false;
		}		
	}
	
	public void unlockMessageHandler()
	{
		// Does nothing if the current thread does not hold the lock, so it can follow a failed
		// lockMessageHandler().
		if ( messageHandlerLock_.isHeldByCurrentThread() )
		{
			messageHandlerLock_.unlock();
		}
	}
}
