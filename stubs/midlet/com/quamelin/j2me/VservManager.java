package com.quamelin.j2me;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's VservManager, which is not rebuilt here. It shows no ad: the start ad
 * lets the MIDlet's own start run at once, and the end ad ends the MIDlet at once.
 */
public class VservManager {

	/** Set once the start ad is over; QuamelinMIDlet.startApp then starts the main app. */
	static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((QuamelinMIDlet) midlet).startApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
