/*
 * Holds an inclusive range of pixel indices and records its pixel count once, at construction.
 */
package com.ralvadex.omnidriver.spectrometer.blaze;

public class PixelRange {

    protected int pixels; 
	protected int start;
	protected int finish;

	public PixelRange(int start, int finish) {
		this.start = start;
		this.finish = finish;
		// Both ends are counted, so start 10 and finish 19 give 10 pixels. A finish below start
		// gives zero or a negative count, which is not checked.
		pixels = finish - start + 1;
	}

    public int getPixels() { return pixels; }
	public int getStartPixel() { return start; }
	public int getFinishPixel() { return finish; }

	private static String __extern__ = 
		"__extern__\n" +
		"<init>,(II)V\n" +
		"getPixels,()I\n" +
		"getStartPixel,()I\n" +
		"getFinishPixel,()I\n";	
}
