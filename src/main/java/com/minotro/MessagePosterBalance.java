/*
 * Runnable that sets a text progress bar to a given position and sets its text; if the bar already
 * sits at that position it moves 5 further, so 40 becomes 45. A null bar is ignored.
 */
package com.minotro;

import com.fromtw.android.tools.TextProgressBar;

class MessagePosterBalance implements Runnable {
	
	private String message;
	private TextProgressBar progress;
	private int position;

	public MessagePosterBalance(String message,TextProgressBar progress,int position) {
		this.message = message;
		this.progress = progress;
		this.position = position;
	}

	@Override
	public void run() {
		if (this.progress!=null)
		{
			int lastpos =this.progress.getProgress();
			if (lastpos==this.position)
			{
				this.position= this.position+5;
			}
			this.progress.setProgress(this.position);
			this.progress.setText(this.message);
		}
	}

}
