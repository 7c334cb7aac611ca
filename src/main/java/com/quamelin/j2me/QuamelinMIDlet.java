/*
 * Entry point: startApp either runs startMainApp, when VservManager.startMainApp is true, or
 * builds a config table once and calls showAtStart. startMainApp sets the static Display, one
 * MagazineInfo and a splash screen; other screens switch through the static display and return
 * through previousScreen. showPageCanvas builds a new PageCanvas on each call.
 */
package com.quamelin.j2me;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

///////////////////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////
public class QuamelinMIDlet extends MIDlet {

	static Display display;
	public MagazineInfo issue;
	static Displayable previousScreen;

	////////////////////////////////////////////////////////////////////////////

	protected void startMainApp() {
		// display is static so other screens can switch through QuamelinMIDlet.display; it stays
		// null until startMainApp has run.
		display = Display.getDisplay(this);
		// One MagazineInfo per startMainApp, passed to the splash and page canvases.
		issue = new MagazineInfo(this);

		SplashCanvas canvas = new SplashCanvas(this, true, issue);

		display.setCurrent(canvas);
	}

	////////////////////////////////////////////////////////////////////////////

	public final void showPageCanvas() {
		PageCanvas pc = new PageCanvas( this, issue);
		display.setCurrent(pc);
	}

	////////////////////////////////////////////////////////////////////////////

		public void constructorMainApp(){
		}

	protected void pauseMainApp() {

	}

	////////////////////////////////////////////////////////////////////////////

	protected void destroyApp(boolean unconditional) {

	}

	////////////////////////////////////////////////////////////////////////////

	public static void restorePreviousScreen() {
		// With no saved screen the display is left unchanged.
		if (previousScreen != null) {
			display.setCurrent(previousScreen);
		}
	}


	////////////////////////////////////////////////////////////////////////////

	protected void pauseApp(){
	    // pauseMainApp runs only once the main app may start.
	    if(VservManager.startMainApp==false){return;};
		pauseMainApp();
	}

	////////////////////////////////////////////////////////////////////////////

	static boolean isStartInstanceRunning=false;
	static Hashtable configHashTable ;
	static MIDlet vservMidlet;
	protected void startApp(){
	 	if(VservManager.startMainApp){
	 	    startMainApp();
	 	    return ;
	 	};
		// Only the first startApp call that skips startMainApp builds the config and calls
		// showAtStart; later ones return here.
		if (isStartInstanceRunning) {
			return;
		}
		isStartInstanceRunning = true;

		configHashTable = new Hashtable();
	    configHashTable.put("staticAdOnlyOnFailure",					"false");
	    configHashTable.put("staticAdTemplate",							"staticAd_start.txt");
	    configHashTable.put("zoneId",									"YOUR_ZONE_ID");
	    configHashTable.put("viewMandatory",							"true");
	    configHashTable.put("staticAdPosition", 						"0");
	    configHashTable.put("staticAdResource", 						"Your_Resource_Name.Extention");
	    configHashTable.put("supportedScreens", 						"352x288|300x250|216x162|168x126|120x90");
	    configHashTable.put("showAds", 									"true");

		(new VservManager(this,configHashTable)).showAtStart();
	}
	////////////////////////////////////////////////////////////////////////////

}
///////////////////////////////////////////////////////////////////////////////
