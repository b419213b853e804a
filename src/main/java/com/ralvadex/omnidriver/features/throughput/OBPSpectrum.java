package com.ralvadex.omnidriver.features.throughput;

/**
 * One spectrum read with its metadata: the metadata bytes as the device sent them, and the
 * pixel counts.
 */
public class OBPSpectrum
{
    private final byte[] metadata;

    private final int[] pixels;

    public OBPSpectrum(byte[] metadata, int[] pixels)
    {
        this.metadata = metadata;
        this.pixels = pixels;
    }

    public byte[] getMetadata()
    {
        return metadata;
    }

    public int[] getPixels()
    {
        return pixels;
    }
}
