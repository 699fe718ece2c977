package com.fenrero.pfclient.module.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * <b>LoadingIndicator</b>
 * 
 * Shows a ProgressDialog while a group of tasks execute and dismisses it when they are done.<p/> 
 * To use, do the following:<ul>
 * <li>Define a task that extends GatingAsyncTask</li>
 * <li>Add at least 1 task using registerTask()</li>
 * <li>Execute tasks with a Context and a message using executeTasks()</li>
 * </ul></p>
 */
public class LoadingIndicator<A,B,C>{
	public ProgressDialog dialog = null;
	public ArrayList<GatingAsyncTask<A,B,C>> tasks = new ArrayList<GatingAsyncTask<A,B,C>>();
	/**
	 * One gate shared by every task registered here; its count is the number of tasks between
	 * execute() and end of postExecuteTask.
	 */
	public GatingSemaphore gate = new GatingSemaphore();
		
	/**
	 * Registers a task to run
	 * @param toRegister
	 */
	public void registerTask(GatingAsyncTask<A,B,C> toRegister){
		// The gate must be set before execute(), since onPreExecute reads it.
		toRegister.setGate(gate);
		tasks.add(toRegister);
	}
	
	/**
	 * Executes all tasks while showing a progress dialog
	 * @param c - the context used for the dialog
	 * @param callback_message - message to display
	 */
	public void executeTasks(Context c, String callback_message){
		dialog = ProgressDialog.show(c, "", callback_message);
		// The dismiss action is installed before any task starts.
		gate.setTask(new GatingSemaphore.GatedTask(){
			@Override
			public void doRun() {
				dialog.dismiss();
			}});
		
		synchronized(tasks){			
			for(GatingAsyncTask<A,B,C> t : tasks){
				t.execute();
			}
		}
		synchronized(gate){
			// Marks the gate as waiting; the dialog is dismissed the next time the count returns
			// to 0.
			gate.lock();
		}
	}
	
	/**
	 * Abstract GatingAsyncTask
	 * 
	 * Implement the background task as backgroundTask(). Implement code to execute after execution completed in postExecuteTask().<p/> 
	 * Tasks are controlled by the LoadingIndicator they are registered with.
	 */
	public static abstract class GatingAsyncTask<X,Y,Z> extends AsyncTask<X,Y,Z>{
		/**
		 * This method is final to enforce gate functionality. The task is counted from execute(),
		 * so one still queued behind another (AsyncTasks run one at a time) keeps the gate shut.
		 */
		@Override
		protected final void onPreExecute() {
			// With no gate set, the task runs without being counted.
			if(gate != null){
				gate.acquire();
			}
		}

		/**
		 * This method is final to enforce gate functionality
		 */
		@Override
		protected final Z doInBackground(X... params) {
			Z toReturn = null;
			try{
			toReturn = backgroundTask();
			}catch(Exception e){
				// Reported, and postExecuteTask gets null, so the gate still opens.
				e.printStackTrace();
			}
			return toReturn;
		}

		/**
		 * This method is final to enforce gate functionality
		 */
		@Override
		protected final void onPostExecute(Z result){
			postExecuteTask(result);
			// Released after postExecuteTask, so the dialog closes only after the last task's
			// result is handled.
			if(gate != null){
				gate.release();
			}
		}
		
		private GatingSemaphore gate;
		public void setGate(GatingSemaphore gate){
			this.gate = gate;
		}
		
		public abstract Z backgroundTask();
		public abstract void postExecuteTask(Z result);
	}
	
	/**
	 * Utility class used in LoadingIndicator class to control when something is done
	 */
	public static class GatingSemaphore{
		private int count;
		private boolean isWaiting;
		private GatedTask gatedTask;
		
		public GatingSemaphore(){
			count = 0;
			isWaiting = false;
			gatedTask = null;
		}
		
		/**
		 * Sets a task to run when the semaphore opens
		 * @param gatedTask - task to set
		 */
		public void setTask(GatedTask gatedTask){
			synchronized(this){
				this.gatedTask = gatedTask;		
			}
		}
		
		/**
		 * Adds an acquisition to the gate
		 */
		public void acquire(){
			synchronized(this){				
				count++;
				checkTask();
			}
		}
		
		/**
		 * Removes an acquisition from the gate
		 */
		public void release(){
			synchronized(this){			
				count--;
				checkTask();
			}
		}
		
		/**
		 * Checks if the gate is open
		 */
		private synchronized void checkTask(){
			// isWaiting is cleared first, so the gated task runs once per lock; doRun runs while
			// this semaphore's monitor is held.
			if(count == 0 && isWaiting){
				isWaiting = false;
				if(gatedTask != null){
					gatedTask.doRun();
				}
			}
		}
		
		/**
		 * Call to lock the gate
		 */
		public void lock(){
			synchronized(this){				
				isWaiting = true;
			}
		}
		
		public interface GatedTask{
			void doRun();
		}
	}
}
