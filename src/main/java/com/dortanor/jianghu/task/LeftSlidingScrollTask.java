/*
 * Slides the menu by moving its left margin a fixed step every 20 ms on a background thread until
 * the margin passes an edge taken from the activity, and updates the layout from the UI thread. A
 * positive step marks the menu visible, and any other step hides it.
 */
package com.dortanor.jianghu.task;

import android.os.AsyncTask;

import com.dortanor.jianghu.MainActivity;

public class LeftSlidingScrollTask extends AsyncTask<Integer, Integer, Integer> {
	private MainActivity mainActivity;

	public LeftSlidingScrollTask(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	protected Integer doInBackground(Integer... speed) {
		int leftMargin = mainActivity.getLeftMargin();
		while (true) {
			leftMargin = leftMargin + speed[0];
			// Example: margin -200, step 50 and right edge 0 publish -150, -100, -50 and 0, then
			// clamp 50 to 0 and stop; onPostExecute sets that final margin.
			if (leftMargin > mainActivity.getRightEdge()) {
				leftMargin = mainActivity.getRightEdge();
				break;
			}
			if (leftMargin < mainActivity.getLeftEdge()) {
				leftMargin = mainActivity.getLeftEdge();
				break;
			}
			publishProgress(leftMargin); // 更新菜单位置
			sleep(20); // 停顿20ms
		}
		if (speed[0] > 0) {
			mainActivity.setIsMenuVisible(true);
		} else {
			mainActivity.setIsMenuVisible(false);
		}

		return leftMargin;
	}

	@Override
	protected void onProgressUpdate(Integer... leftMargin) {
		mainActivity.setMenuParams(leftMargin[0]);
	}

	@Override
	protected void onPostExecute(Integer leftMargin) {
		mainActivity.setMenuParams(leftMargin);
	}

	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
