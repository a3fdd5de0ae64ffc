// Stand-in for the phone maker's full-screen canvas, which no registry serves. GameCanvas needs
// nothing from it beyond javax.microedition.lcdui.Canvas, which MicroEmulator provides.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
}
