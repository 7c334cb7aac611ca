/*
 * Reveals a page image through a clip rectangle between the bars that moves or grows. Start builds
 * per-step tables of clip positions and sizes for the chosen type. A background thread then
 * advances a shared step counter, repainting and sleeping 25 ms each time, and tells the viewport
 * when it finishes. Paint draws the whole image at the same place each time, and only the clip
 * changes.
 */
package com.quamelin.j2me.trans;

import com.quamelin.j2me.Viewport;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This implementation punches a hole and slowly alters the position and
 * dimensions of that hole to display successive views of the full page.
 */
public final class StripTransition
	implements Transition
{
	/**
	 * Written by the animation thread and read by paint, where it indexes every table with more
	 * than one entry.
	 */
	private int step = 0;
	private int delay = 100;
	private int offsetX;
	private int top;
	private Image image;
	private boolean stopped = false;
	private int[] clipY;
	private int[] clipX;
	private int[] clipWidths;
	private int[] clipHeights;
	
	public final void start(final Viewport canvas, Image pageImage,
		int transitionType)
	{
		this.image = pageImage;
		int cWidth = canvas.width;
		
		int iHeight = pageImage.getHeight();

		top = canvas.barHeight + 1;
		offsetX = (cWidth
			- pageImage.getWidth()) / 2;

		// Height of the area between the bars, cut to the image height when the image is shorter.
		int turnHeight = canvas.height - 2 * top;

		if (iHeight < turnHeight)
		{
			turnHeight = iHeight;
		}
		
		int widthSteps = 10;
		int heightSteps = 10;
		
		// Arrays of length 1 hold a value that stays the same for every step
		switch (transitionType)
		{
			// Ten full-width strips, each a tenth of the height, from the top down; with
			// turnHeight 200 the strips start at 0, 20, ... 180.
			case 0:
				clipWidths = new int[] {cWidth};
				clipHeights = new int[] {turnHeight / heightSteps};
				clipX = new int[] {0};
				clipY = new int[] {0,
					clipHeights[0],
					clipHeights[0] * 2,
					clipHeights[0] * 3,
					clipHeights[0] * 4,
					clipHeights[0] * 5,
					clipHeights[0] * 6,
					clipHeights[0] * 7,
					clipHeights[0] * 8,
					clipHeights[0] * 9};
				break;
				
			// A full-height window widening from the middle: with width 180, modWidth is 20,
			// widths run 20, 60, 100, 140, 180 and x runs 80, 60, 40, 20, 0.
			case 1:
				widthSteps = 9;
				int modWidth = cWidth / widthSteps;
				
				clipWidths = new int[] {modWidth, modWidth * 3,
					modWidth * 5, modWidth * 7, cWidth};
				clipHeights = new int[] {turnHeight};
				clipX = new int[] {modWidth * 4, modWidth * 3, modWidth * 2,
					modWidth, 0};
				clipY = new int[] {0};
				break;
			
			// The same widening on both axes, so a box grows from the centre.
			case 2:
				int mWidth = cWidth / 9;
				int mHeight = turnHeight / 9;
				clipWidths = new int[] {mWidth,
					mWidth * 3,
					mWidth * 5,
					mWidth * 7,
					cWidth};
				clipHeights = new int[] {mHeight,
					mHeight * 3,
					mHeight * 5,
					mHeight * 7,
					turnHeight};
				clipX = new int[] {mWidth * 4,
					mWidth * 3,
					mWidth * 2,
					mWidth,
					0};
				clipY = new int[] {mHeight * 4,
					mHeight * 3,
					mHeight * 2,
					mHeight,
					0};
				break;
			
			// The area is cut into a 4 by 3 grid with one cell shown per step; here cells go
			// clockwise round the edge, then along the middle row.
			case 4:
				int yStripe = turnHeight / 3;
				int xStripe = cWidth / 4;
				clipWidths = new int[] {xStripe};
				clipHeights = new int[] {yStripe};
				clipX = new int[] {0, xStripe, xStripe * 2, (xStripe * 3), (xStripe * 3),
					xStripe * 3, (xStripe * 2), xStripe, 0, 0, xStripe, xStripe * 2};
				clipY = new int[] {0, 0, 0, 0, yStripe, yStripe * 2, yStripe * 2,
					yStripe * 2, yStripe * 2, yStripe, yStripe, yStripe};
				break;

			// The middle row goes right to left, then the cells go clockwise round the edge.
			case 5:
				yStripe = turnHeight / 3;
				xStripe = cWidth / 4;
				clipWidths = new int[] {xStripe};
				clipHeights = new int[] {yStripe};
				clipX = new int[] {xStripe * 2, xStripe, 0, 0, xStripe, xStripe * 2,
					(xStripe * 3), (xStripe * 3), xStripe * 3, (xStripe * 2), xStripe, 0};
				clipY = new int[] {yStripe, yStripe, yStripe, 0, 0, 0, 0,
					yStripe, yStripe * 2, yStripe * 2, yStripe * 2, yStripe * 2};
				break;

			// Cells are visited along diagonals from top-left to bottom-right.
			case 6:
			case 7:
				yStripe = turnHeight / 3;
				xStripe = cWidth / 4;
				clipWidths = new int[] {xStripe};
				clipHeights = new int[] {yStripe};
				clipX = new int[] {0, 0, xStripe, 0, xStripe, xStripe * 2,
					xStripe, xStripe * 2, (xStripe * 3), (xStripe * 2), xStripe * 3,
					(xStripe * 3)};
				clipY = new int[] {0, yStripe, 0, yStripe * 2, yStripe, 0, yStripe * 2,
					yStripe, 0, yStripe * 2, yStripe, yStripe * 2};
				break;
				
			// Any other type, 3 included, uses a fixed scattered order of the twelve cells.
			default:
				yStripe = turnHeight / 3;
				xStripe = cWidth / 4;
				clipWidths = new int[] {xStripe};
				clipHeights = new int[] {yStripe};
				clipX = new int[] {xStripe * 2, 0, xStripe, xStripe * 2, xStripe * 3,
					    0, xStripe, 0, xStripe * 2, (xStripe * 3), xStripe, xStripe * 3};
				clipY = new int[] {
						yStripe,
						0,
						yStripe,
						0,
						yStripe,
						yStripe * 2,
						0,
						yStripe,
						yStripe * 2,
						0,
						yStripe * 2,
						yStripe * 2};
		}
		
		delay = 25;
		
		Thread t = new Thread()
		 {
				public final void run()
				{
					step = 0;
					// One step per entry of the longer position table: 10 for type 0, 5 for types
					// 1 and 2, and 12 for the grids.
					while (step < Math.max(clipX.length, clipY.length) && !stopped)
					{
						canvas.repaint();
						canvas.serviceRepaints();
						try
						{
							Thread.sleep(delay);
						}
						catch (InterruptedException ie)
						{
						}
						step++;
					}
					// When stopped, the viewport is not told the transition finished.
					if (!stopped)
					{
						canvas.transitionDone();
					}
				}
			};
			t.start();

		}
		
	public final void paint(Graphics g)
	{
		// A length-1 table applies to every step, and longer tables are indexed by step, so they
		// must cover the step count.
		g.setClip(clipX.length == 1 ? clipX[0] : clipX[step], top +
				(clipY.length == 1 ? clipY[0] : clipY[step]),
			clipWidths.length == 1 ? clipWidths[0] : clipWidths[step],
			clipHeights.length == 1 ? clipHeights[0] : clipHeights[step]);
		g.drawImage(image, offsetX, top,
			Graphics.TOP | Graphics.LEFT);
	}
}
