/*
 * Builds the game canvas on the first start, shows it and runs it on its own thread; any later
 * start call keeps the existing canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

//GameMIDlet class: starts GameCanvas2 on the phone's display
public final class GameMIDlet extends MIDlet {

	private GameCanvas2 canvas;

	//startApp
	protected final void startApp() throws MIDletStateChangeException {
		if (canvas != null)
			return;
		try {
			canvas = new GameCanvas2(this);
		} catch (IOException e) {
			// A failed canvas construction is rethrown so the MIDlet does not start.
			throw new MIDletStateChangeException(e.toString());
		}
		Display.getDisplay(this).setCurrent(canvas);
		// Started only after the canvas is made current.
		new Thread(canvas).start();
	}

	//pauseApp
	protected final void pauseApp() {
	}

	//destroyApp
	protected final void destroyApp(boolean unconditional) {
	}
}
