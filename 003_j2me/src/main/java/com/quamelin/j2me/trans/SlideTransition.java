/*
 * Slides a page image down into the area between the bars: a background thread walks an easing
 * table, sets a vertical offset and repaints at each step, and paint draws the image clipped to
 * that area at the offset.
 */
package com.quamelin.j2me.trans;

import com.quamelin.j2me.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideTransition
	implements Transition
{
	// Percentage of the image height shown at each step
	private int[] easeTable = new int[] {0, 5, 11, 18, 26, 35, 45, 56, 68, 82,
		100, 97, 94, 100};
	private Image image;
	private int imageX;
	private int offsetY;
	private int clipY;
	private int clipHeight;
	private int clipWidth;
	
	public final void start(final Viewport viewport, final Image pageImage,
		int transitionType)
	{
		this.image = pageImage;
		int coverWidth = viewport.width;
		clipHeight = viewport.height - 2 * viewport.barHeight;
		clipWidth = viewport.width;
		clipY = viewport.barHeight + 1;
		imageX = (coverWidth - pageImage.getWidth()) / 2;
		final int imageHeight = pageImage.getHeight();
		
		Thread t = new Thread()
		{
			public final void run()
			{
				int step = 0;
				while (step < easeTable.length)
				{
					// With an image 200 high and an entry of 45, 110 pixels sit above the clip, so
					// the image is drawn at barHeight + 1 - 110.
					int imageShown = ((100 - easeTable[step]) * imageHeight) / 100;
					offsetY = (viewport.barHeight + 1) - imageShown;
					
					viewport.repaint();
					// Waits until paint has used this offset before the thread moves to the next
					// step.
					viewport.serviceRepaints();
					
					try
					{
						Thread.sleep(25);
					}
					catch (InterruptedException ie)
					{
					}
					step++;
				}
				viewport.transitionDone();
			}
		};
		t.start();
	}
		
	
	public final void paint(Graphics g)
	{
		g.setClip(0, clipY, clipWidth, clipHeight);
		g.drawImage(image, imageX, offsetY,
				Graphics.TOP | Graphics.LEFT);
	}
}
