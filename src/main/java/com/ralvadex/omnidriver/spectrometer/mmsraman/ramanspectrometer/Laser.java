package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

/**
 * This class stores all information specific to a Laser.
 */
public class Laser
{
	protected Spectrometer spectrometer;
	protected int laserIndex;

	private float laserWavelength;
	private boolean remoteEnabled;
	private boolean safetyKeyOn;
	private boolean laserPresent;
	private boolean laserFault;
	private boolean laserTemperatureLock;
	private boolean laserPowered;

	public Laser( Spectrometer spectrometer, int laserIndex )
	{
		this.spectrometer = spectrometer;
		this.laserIndex = laserIndex;
	}

	/**
	 * Get the index of the Laser.
	 * @return int this Laser's index number
	 */
	public int getLaserIndex()
	{
		return laserIndex;
	}

	/**
	 * Get the boolean indicating if remote is enabled.
	 * @return boolean the remote enabled flag
	 */
	public boolean isRemoteEnabled()
	{
		return remoteEnabled;
	}

	/**
	 * Set the boolean indicating if remote is enabled.
	 * @param remoteEnabled boolean the remote enabled flag
	 */
	public void setRemoteEnabled( boolean remoteEnabled )
	{
		this.remoteEnabled = remoteEnabled;
	}

	/**
	 * Get the laser wavelength.
	 * @return float the laser wavelength
	 */
	public float getLaserWavelength()
	{
		return laserWavelength;
	}

	/**
	 * Set the laser wavelength.
	 * @param laserWavelength float the laser wavelength
	 * @param channelIndex int the channel whose SpectrometerChannelInfo is updated
	 */
	public void setLaserWavelength( float laserWavelength, int channelIndex)
	{
		this.laserWavelength = laserWavelength;

		//When the laser wavelength changes, update the SpectrometerChannelInfo object
		//so that it reflects the current laser wavelength.
		if ( spectrometer.getChannels() != null && spectrometer.getChannels()[channelIndex] != null && spectrometer.getChannels()[channelIndex].getSpectrometerChannelInfo() != null )
		{
			spectrometer.getChannels()[channelIndex].setLaserWavelength(laserWavelength);
			spectrometer.getChannels()[channelIndex].setSpectrometerChannelInfoCoefficients(spectrometer.getChannels()[channelIndex].getCoefficients());
		}
	}

	/**
	 * Stores the wavelength and then refreshes the info of every channel. Unlike
	 * setLaserWavelength, this needs getChannels() to be non-null. Null channels and channels
	 * without info are skipped.
	 */
	public void setLaserWavelengthForAllChannels(float laserWavelength)
	{
		this.laserWavelength = laserWavelength;

		SpectrometerChannel[] channels = spectrometer.getChannels();
		for( int i = 0; i < channels.length; i++ )
		{
			SpectrometerChannel channel = channels[i];
			if (channel != null && channel.getSpectrometerChannelInfo() != null)
			{
				channel.setLaserWavelength(laserWavelength);
				channel.setSpectrometerChannelInfoCoefficients(channel.getCoefficients());
			}
		}
	}

	/**
	 * Get the safety key state
	 * @return boolean safetyKeyOn
	 */
	public boolean isSafetyKeyOn()
	{
		return safetyKeyOn;
	}

	/**
	 * Set the safety key state
	 * @param safetyKeyOn boolean if the safety key is on
	 */
	public void setSafetyKeyOn( boolean safetyKeyOn )
	{
		this.safetyKeyOn = safetyKeyOn;
	}

	/**
	 * Get the laser present state
	 * @return boolean laserPresent if the laser is present
	 */
	public boolean isLaserPresent()
	{
		return laserPresent;
	}

	/**
	 * Set the laser present state
	 * @param laserPresent boolean if the laser is present
	 */
	public void setLaserPresent( boolean laserPresent )
	{
		this.laserPresent = laserPresent;
	}

	/**
	 * Get the laser fault state
	 * @return boolean laserFault if there is a laser fault
	 */
	public boolean isLaserFault()
	{
		return laserFault;
	}

	/**
	 * Set the laser fault state
	 * @param laserFault boolean if there is a laser fault
	 */
	public void setLaserFault( boolean laserFault )
	{
		this.laserFault = laserFault;
	}

	/**
	 * Get the laser temperature lock state
	 * @return boolean laserTemperatureLock if the laser is in temperature lock
	 */
	public boolean isLaserTemperatureLock()
	{
		return laserTemperatureLock;
	}

	/**
	 * Set the laser temperature lock state
	 * @param laserTemperatureLock boolean if the laser is in temperature lock
	 */
	public void setLaserTemperatureLock( boolean laserTemperatureLock )
	{
		this.laserTemperatureLock = laserTemperatureLock;
	}

	/**
	 * Get the laser powered state
	 * @return boolean laserPowered if the laser is powered
	 */
	public boolean isLaserPowered()
	{
		return laserPowered;
	}

	/**
	 * Set the laser powered state
	 * @param laserPowered boolean if the laser is powered
	 */
	public void setLaserPowered( boolean laserPowered )
	{
		this.laserPowered = laserPowered;
	}

	/**
	 * List information about this object
	 * @return String information about this object
	 */
	public String toString()
	{
		String s = "\nLaser:";
		s += "\n\tLaser Index: " + laserIndex;
		s += "\n\tLaser Wavelength: " + laserWavelength;
		s += "\n\tRemote Enabled: " + remoteEnabled;
		s += "\n\tSaftey Key On: " + safetyKeyOn;
		s += "\n\tLaser Present: " + laserPresent;
		s += "\n\tLaser Fault: " + laserFault;
		s += "\n\tLaser Temperature Lock: " + laserTemperatureLock;
		s += "\n\tLaser Powered: " + laserPowered;
		return s;
	}
  
  private static String __extern__ = 
  		"__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;I)V\n" +
  		"getLaserIndex,()I\n" +
  		"isRemoteEnabled,()Z\n" +
  		"setRemoteEnabled,(Z)V\n" +
  		"getLaserWavelength,()F\n" +
  		"setLaserWavelength,(FI)V\n" +
  		"setLaserWavelengthForAllChannels,(F)V\n" +
  		"isSafetyKeyOn,()Z\n" +
  		"setSafetyKeyOn,(Z)V\n" +
  		"isLaserPresent,()Z\n" +
  		"setLaserPresent,(Z)V\n" +
  		"isLaserFault,()Z\n" +
  		"setLaserFault,(Z)V\n" +
  		"isLaserTemperatureLock,()Z\n" +
  		"setLaserTemperatureLock,(Z)V\n" +
  		"isLaserPowered,()Z\n" +
  		"setLaserPowered,(Z)V\n" +
  		"toString,()Ljava/lang/String;\n";
}
