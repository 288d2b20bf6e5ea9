/*
 * Defines a Runnable whose run does nothing; TaskExecutor.execute accepts only this type.
 */
package common.task;

public class Task implements Runnable{
	
	public Task(){};
	
	@Override
	public void run() {
	}

}
