/*
 * Runs a Service request on a shared thread pool and hands the outcome to a DataCallBack on the
 * thread that owns the handlers. execute wraps doInBackground in a FutureTask and submits it.
 * doInBackground checks connectivity, asks the instance handler to show a progress dialog and
 * calls service.getDataFromNet. When the future completes, done posts the result to the static
 * InternalHandler. Its finish calls onPostExecute, which closes the dialog and calls
 * exceptionCallBack or dataCallBack depending on whether the shared exception field was set during
 * the run.
 */
package com.weltemex.health.ctl.net.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weltemex.health.MyApplication;
import com.weltemex.health.ctl.ProgressDialogUtil;
import com.weltemex.health.ctl.net.AppException;
import com.weltemex.health.ctl.net.Service;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class Task<Params, Progress, Result> {
	private static final String LOG_TAG = "Task";

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private static final int KEEP_ALIVE = 10;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "Service #" + mCount.getAndIncrement());
		}
	};

	/**
	 * ThreadPoolExecutor adds threads beyond the 5 core ones only once this 10-slot queue is full.
	 * For example, 20 tasks submitted at once run 5 on core threads, queue 10 and start 5 extra
	 * threads. Past 128 threads with a full queue, execute throws RejectedExecutionException.
	 */
	private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(10);
	
	private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);
	
	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;
	

	/**
	 * Made with the no-arg Handler constructor when the class first loads, so it binds to that
	 * thread's Looper. All tasks share it, and AsyncTaskResult carries the task each message
	 * belongs to.
	 */
	private static final InternalHandler sHandler = new InternalHandler();

	private WorkerRunnable<Params, Result> mWorker;
	private FutureTask<Result> mFuture;

	private static final String TAG = "Task";

	protected AppException exception;
	protected DataCallBack dataCallBack;
	private boolean isShowing=true;
	
	protected Context context;
	protected Service service;
	
	public Task(Context context) {
		this.context = context;
	}
	
	public Task(Context context,DataCallBack callBack,Service service) {
		this.context=context;
		this.service=service;
		this.dataCallBack=callBack;
	}
	
	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}
	
	/**
	 * Bound to the Looper of the thread that constructs the task. Message 0 shows the dialog and 1
	 * closes it, so the background thread drives the dialog without touching UI itself. These
	 * codes never clash with the MESSAGE_ constants because they go to a different handler.
	 */
	private  Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				ProgressDialogUtil.getInstance().showProgressDialog(context);
			}else if(msg.what==1){
				ProgressDialogUtil.getInstance().closeProgressDialog();
			}

		}
	};

	public void setText(String str){
		ProgressDialogUtil.getInstance().setProgressDialogText(str);
	}
	public enum Status {
		PENDING,
		RUNNING,
		FINISHED,
	}

	private volatile Status mStatus = Status.PENDING;

	void init() {
		mWorker = new WorkerRunnable<Params, Result>() {
			@SuppressWarnings("unchecked")
			public Result call() throws Exception {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Reads the mParams that execute stored before submitting; the executor hand-off
				// makes that write visible on this thread.
				return (Result) doInBackground(mParams);
			}
		};

		mFuture = new FutureTask<Result>(mWorker) {
			@Override
			@SuppressWarnings("unchecked")
			protected void done() {
				Message message;
				Result result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
					android.util.Log.w(LOG_TAG, e);
				} catch (ExecutionException e) {
					// doInBackground catches only AppException, so any other failure from the
					// service ends here and reaches neither callback.
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					// A cancelled future posts a cancel message instead of a result, so
					// onCancelled runs on the handler thread and onPostExecute is never called.
					message = sHandler.obtainMessage(MESSAGE_POST_CANCEL, new AsyncTaskResult<Result>(Task.this,
							(Result[]) null));
					message.sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException("An error occured while executing doInBackground()", t);
				}

				message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(Task.this,
						result));
				message.sendToTarget();
			}
		};
	}

	public final Status getStatus() {
		return mStatus;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> doInBackground(Params... params) {
		Log.e(TAG, "===========doInBackground============");
		Map<String, Object> map=null;
		// Reset so an error from an earlier run of the same task is not reported again.
		exception=null;
		// When offline, no request is made and no show message is sent. map stays null and
		// onPostExecute reports the noNetwork exception.
		if(MyApplication.getInstance().isNetworkConnected()){
			if (isShowing) {
				handler.sendEmptyMessage(0);
			}
			try {
				map=service.getDataFromNet(dataCallBack, params);
			} catch (AppException e) {
				exception=e;
			}
		}else{
			android.util.Log.i("onPostExecute", "else exception="+exception);
			exception=AppException.noNetwork(AppException.TYPE_NETWORK);
		}
		
		return map;
	}

	protected void onPreExecute() {
		Log.e(TAG, "===========onPreExecute============");
	}

	@SuppressWarnings("unchecked")
	protected void onPostExecute(Result result) {
		Log.e(TAG, "===========onPostExecute============");
		if (isShowing) {
			handler.sendEmptyMessage(1);
		}
		android.util.Log.i("onPostExecute", "exception="+exception);
		if(exception!=null){
			exception.makeToast(context);
			// mParams[0] must be an Integer, the same request flag the services read from
			// params[0].
			dataCallBack.exceptionCallBack(exception,(Integer)mWorker.mParams[0]);
		}else{
			dataCallBack.dataCallBack((Map<String, Object>) result);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onProgressUpdate(Progress... values) {
	}


	protected void onCancelled() {
		Log.e(TAG, "===========onCancelled============");
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		return mFuture.cancel(mayInterruptIfRunning);
	}

	@SuppressWarnings("unchecked")
	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		return mFuture.get(timeout, unit);
	}

	public final Task<Params, Progress, Result> execute(Params... params) {
		switch (mStatus) {
		case RUNNING:
			// a running task keeps its current worker and future
			mStatus = Status.PENDING;
			Log.e(TAG, "the task is already running.");
			break;
		default:
			// PENDING and FINISHED both get a new worker and future, so a finished task can be
			// executed again.
			init();
			break;
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		mWorker.mParams = params;

		sExecutor.execute(mFuture);

		return this;
	}

	protected final void publishProgress(Progress... values) {
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
	}

	/**
	 * Runs on the handler thread. mStatus becomes FINISHED only after onPostExecute returns, so
	 * getStatus still reports RUNNING inside the callbacks.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			result = null;
		}
		onPostExecute(result);
		mStatus = Status.FINISHED;
	}

	private static class InternalHandler extends Handler {
		@SuppressWarnings({ "unchecked", "RawUseOfParameterizedType" })
		@Override
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// mData is the varargs array built from one result, so index 0 is that result.
				result.mTask.finish(result.mData[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate(result.mData);
				break;
			case MESSAGE_POST_CANCEL:
				result.mTask.onCancelled();
				break;
			}
		}
	}

	/**
	 * Keeps the params on the worker so call() reads what execute stored.
	 */
	private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
		Params[] mParams;
	}

	@SuppressWarnings({ "RawUseOfParameterizedType" })
	private static class AsyncTaskResult<Data> {
		final Task mTask;
		final Data[] mData;

		AsyncTaskResult(Task task, Data... data) {
			mTask = task;
			mData = data;
		}
	}

	public interface DataCallBack {
		void dataCallBack(Map<String, Object> dataMap);

		void exceptionCallBack(Exception exception, int reqFlag);
	}
}
