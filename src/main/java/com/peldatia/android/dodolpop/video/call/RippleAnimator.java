/*
 * Steps a row of ripple ImageViews on a timer. Every 200 ms a Timer thread task reads and advances
 * a shared position and alpha counter. It then posts an Animation through the first view to the UI
 * thread, which shows the current ripple at that alpha and hides the ripples after it. Position
 * cycles through numberOfRipples plus one states, and the extra state hides every ripple.
 * startUpdate must be called before stopUpdate, and the list must not be empty.
 */
package com.peldatia.android.dodolpop.video.call;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RippleAnimator {

	private ArrayList<ImageView> ripples;
	private Timer timer;
	private final int DISAPPEAR_INTERVAL = 200;
	private final int DISAPPEAR_CHANGE_AMOUNT = 51;
	private final int FULLY_DISAPPEARED = 255;
	private final int REVISION_FOR_NO_RIPPLE = 1;
	private final int NO_RIPPLE = -1;

	private int numberOfRipples;
	private int position;
	private int disappear;

	public RippleAnimator(ArrayList<ImageView> ripples) {

		this.ripples = ripples;

		this.numberOfRipples = ripples.size();
		this.position = 0;
		this.disappear = DISAPPEAR_CHANGE_AMOUNT;
	}

	public void startUpdate() {

		timer = new Timer();

		Task task = new Task();
		timer.schedule(task, DISAPPEAR_INTERVAL, DISAPPEAR_INTERVAL);
	}

	public void stopUpdate() {
	
		timer.cancel();
	}

	private class Task extends TimerTask {

		@Override
		public synchronized void run() {

			// Position 0 maps to NO_RIPPLE, so each cycle starts with every ripple hidden, and
			// position k shows ripple k-1.
			int visibleImage = position - REVISION_FOR_NO_RIPPLE;
			int disapperDegree = disappear;
			
			ImageView temp = ripples.get(0);
			// The values are copied into the Animation so the UI thread uses this tick's state
			// while the timer goes on changing the fields.
			temp.post(new Animation(visibleImage, disapperDegree));

			// Alpha runs 51, 102, 153, 204 on the first position, then 0 to 204 in steps of 51.
			// The test hits 255 exactly because 255 is 5 times 51.
			if(disappear + DISAPPEAR_CHANGE_AMOUNT == FULLY_DISAPPEARED) {
				
				disappear = 0;
				position++;
				// With 3 ripples, position cycles 0, 1, 2, 3, 0.
				position = position % (numberOfRipples + 1);
			}
			else {
				
				disappear += DISAPPEAR_CHANGE_AMOUNT;
			}
		}

	}

	private class Animation implements Runnable {

		private int visibleImage;
		private int disapperDegree;

		public Animation(int visibleImage, int disapperDegree) {

			this.visibleImage = visibleImage;
			this.disapperDegree = disapperDegree; 
		}

		@Override
		public void run() {
			
			if(visibleImage == NO_RIPPLE) {
				
				for(int i = 0; i < numberOfRipples; i++) {
					
					ripples.get(i).setVisibility(View.INVISIBLE);
				}				

			} else {

				ImageView disappearingImage = ripples.get(visibleImage);
				disappearingImage.setAlpha(disapperDegree);
				disappearingImage.setVisibility(View.VISIBLE);

				// Ripples before visibleImage keep the visibility earlier steps gave them, so they
				// build up until the NO_RIPPLE step hides them all.
				for(int i = visibleImage + 1; i < numberOfRipples; i++) {

					ripples.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
