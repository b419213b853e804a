package com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.Laser;
import com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer.MMSRamanSpectrometer;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds the per-laser state for an MMS Raman spectrometer and moves laser settings to and from the
 * device through the spectrometer's process calls. Nothing here allocates lasers, so
 * setNumberOfSupportedLasers or setLasers must run before any per-laser call.
 */
public class LaserProviderImpl extends USBFeature implements
		LaserGUIProvider {

	private MMSRamanSpectrometer spectrometer;

	protected Laser[] lasers;

	/** Specifies the max number of supported lasers. */
	private int numberOfSupportedLasers;

	private boolean laserTemperatureRegulation;

	protected int minimumLaserSetpoint;
	
	protected int maximumLaserSetpoint;
	
	private int laserPower;
	
	private int minimumLaserPowerSetpoint;
	
	private int maximumLaserPowerSetpoint;
	
	private boolean laserPowerRegulation;

	/** The index of the default laser. */
	private int defaultLaser = 0;

	protected String featurePath = "mmsraman.laser.LaserPanel";

	protected String featurePath1 = "mmsraman.laser.LaserPowerPanel";
	
	protected String featurePath2 = "mmsraman.laser.LaserTemperaturePanel";

	public LaserProviderImpl(USBInterface usbInt,
			MMSRamanSpectrometer spec) throws IOException {
		super(usbInt);
		this.spectrometer = spec;
	}

	public Laser getLaser(int laserIndex) {
		// Zero-based index. An index outside the array, or an array not yet allocated, throws at
		// runtime.
		return lasers[laserIndex];
	}

	public Laser[] getLasers() {
		return lasers;
	}

	public void setLasers(Laser[] lasers) {
		this.lasers = lasers;
	}

	public int getNumberOfEnabledLasers() {
		// provide the number of non-null lasers
		int num = 0;
		// Empty slots count as not enabled, so this can be smaller than the array length.
		for (int i = 0; i < lasers.length; i++)
			if (lasers[i] != null)
				num++;
		return num;
	}

	/** Allocate the array of lasers. */
	private void createLasers() {
		lasers = new Laser[numberOfSupportedLasers];
	}

	/**
	 * Grows the array by numLasers past the current count and keeps the existing entries. For
	 * example, 2 supported and 5 requested gives numLasers 3 and a new array of length 5.
	 */
	private void createNewLasers(int numLasers) {
		// extend the array of lasers
		Laser[] temp = new Laser[numberOfSupportedLasers + numLasers];
		System.arraycopy(lasers, 0, temp, 0, lasers.length);
		lasers = temp;
	}

	public int getNumberOfSupportedLasers() {
		return numberOfSupportedLasers;
	}

	/**
	 * Shrinking only clears the slots at and above numLasers and keeps the array length. Growing
	 * keeps the existing lasers.
	 */
	public void setNumberOfSupportedLasers(int numLasers) {
		// if the lasers haven't been allocated, they must be:
		if (lasers == null) {
			this.numberOfSupportedLasers = numLasers;
			createLasers();
		}
		// adding:
		else if (numLasers > this.numberOfSupportedLasers)
			createNewLasers(numLasers - this.numberOfSupportedLasers);
		// subtracting:
		else if (numLasers < this.numberOfSupportedLasers)
			for (int i = this.numberOfSupportedLasers - 1; i >= numLasers; i--)
				lasers[i] = null;
		// Set last because createNewLasers reads the old count to size the new array.
		this.numberOfSupportedLasers = numLasers;
	}

	/** Get the laser info for the laser index. */
	public void getLaserInfo(int laserIndex) throws IOException {
		// The slot must already hold a Laser, or the setters below fail on null.
		Laser laser = lasers[laserIndex];
		// The in lock is taken before the out lock, the same order as setLaserInfo. The local
		// reply array declared below hides the field inside this block.
		synchronized (in) {
			synchronized (out) {
				// The device numbers lasers from 1, so index 0 goes out as 1.
				out[6] = (byte) (laserIndex + 1);
				byte[] in = spectrometer.process((byte) 32, 7);

				// Reply layout: byte 7 is remote enable, bytes 8 to 11 the wavelength, and bytes
				// 12 to 16 status flags. A flag is true only when its byte is exactly 1.
				laser.setRemoteEnabled(in[7] == (byte) 1 ? true : false);
				// Bytes 8 to 11 are the wavelength's float bits, least significant byte first.
				int bits = ByteRoutines.makeDWordLE(in[8], in[9], in[10],
						in[11]);
				float f = Float.intBitsToFloat(bits);

				// Float.equals treats every NaN as equal, whereas f == NaN is always false. On NaN
				// the stored wavelength is left unchanged.
				if ((new Float(f)).equals(new Float(Double.NaN))) {
					System.out.println("Need to load Laser value.");
					logger.warning("Need to load Laser value.");
				} else
					laser.setLaserWavelength(f, 0);

				laser.setSafetyKeyOn(in[12] == (byte) 1 ? true : false);

				laser.setLaserPresent(in[13] == (byte) 1 ? true : false);

				laser.setLaserFault(in[14] == (byte) 1 ? true : false);

				laser.setLaserTemperatureLock(in[15] == (byte) 1 ? true
						: false);
				laser.setLaserPowered(in[16] == (byte) 1 ? true : false);
			}
		}
	}

	/** Set the given laser's information into the spectrometer. */
	public void setLaserInfo(int laserIndex) throws IOException {
		Laser laser = lasers[laserIndex];
		synchronized (in) {
			synchronized (out) {
				// Request layout matches the reply: a 1-based laser number, a remote-enable byte,
				// then the float bits of the wavelength, least significant byte first.
				out[6] = (byte) (laserIndex + 1);
				out[7] = laser.isRemoteEnabled() ? (byte) 1 : (byte) 0;
				out[8] = ByteRoutines.getLowByte(ByteRoutines
						.getLowWord(Float.floatToIntBits(laser
								.getLaserWavelength()))); // Lsb
				out[9] = ByteRoutines.getHighByte(ByteRoutines
						.getLowWord(Float.floatToIntBits(laser
								.getLaserWavelength())));
				out[10] = ByteRoutines.getLowByte(ByteRoutines
						.getHighWord(Float.floatToIntBits(laser
								.getLaserWavelength())));
				out[11] = ByteRoutines.getHighByte(ByteRoutines
						.getHighWord(Float.floatToIntBits(laser
								.getLaserWavelength())));

				// The length 12 covers out bytes 0 through 11 as filled above.
				spectrometer.process((byte) 33, 12);
				try {
					// The pause happens while both locks are held, so no other command on these
					// buffers starts during it. An interrupt is ignored.
					Thread.sleep(50);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Get the index of the default laser.
	 * 
	 * @return The index of the default laser.
	 */
	public int getDefaultLaser() {
		return defaultLaser;
	}

	/**
	 * Set the index of the default laser.
	 * 
	 * @param defaultLaser
	 *            The index of the default laser.
	 */
	public void setDefaultLaser(int defaultLaser) {
		// Not checked against the laser array.
		this.defaultLaser = defaultLaser;
	}

	/**
	 * Sets whether the laser is regulated by temperature.
	 * 
	 * @param laserTemperatureRegulation
	 *            For true, the temperature of the laser will be regulated. For
	 *            false, it will not.
	 */
	public void setLaserTemperatureRegulation(
			boolean laserTemperatureRegulation) {
		this.laserTemperatureRegulation = laserTemperatureRegulation;
	}

	public void getLaserTemperatureInfo() {
	}

	public void setLaserTemperatureInfo() {
	}

	/**
	 * Returns true if the laser is regulated by temperature.
	 * 
	 * @return True if the laser is regulated by temperature.
	 */
	public boolean isLaserTemperatureRegulation() {
		return laserTemperatureRegulation;
	}

	/**
	 * Get the lowest laser temperature that can be achieved by the current
	 * spectrometer.
	 * 
	 * @return An int representing the lowest laser temperature that can be
	 *         achieved by the current spectrometer.
	 */
	public int getMinimumLaserSetpoint() {
		return minimumLaserSetpoint;
	}

	/**
	 * Set the lowest laser temperature that can be achieved by the current
	 * spectrometer.
	 * 
	 * @param minimumLaserSetpoint
	 *            An int representing the lowest laser temperature that can be
	 *            achieved by the current spectrometer.
	 */
	public void setMinimumLaserSetpoint(int minimumLaserSetpoint) {
		this.minimumLaserSetpoint = minimumLaserSetpoint;
	}

	/**
	 * Get the highest laser temperature that can be achieved by the current
	 * spectrometer.
	 * 
	 * @return An int representing the highest laser temperature that can be
	 *         achieved by the current spectrometer.
	 */
	public int getMaximumLaserSetpoint() {
		return maximumLaserSetpoint;
	}

	/**
	 * Set the highest laser temperature that can be achieved by the current
	 * spectrometer.
	 * 
	 * @param maximumLaserSetpoint
	 *            An int representing the highest laser temperature that can be
	 *            achieved by the current spectrometer.
	 */
	public void setMaximumLaserSetpoint(int maximumLaserSetpoint) {
		this.maximumLaserSetpoint = maximumLaserSetpoint;
	}
	
	/**
	 * Set the laser power regulation.
	 * 
	 * @param laserPowerRegulation 
	 */
	public void setLaserPowerRegulation(
			boolean laserPowerRegulation) {
		this.laserPowerRegulation = laserPowerRegulation;
	}
	
	/**
	 * Get the laser power setting; always 0.
	 */
	public int getLaserPowerInfo() {
		return 0;
	}

	/**
	 * Set the laser power setting.
	 * @param power 
	 */
	public void setLaserPowerInfo(int power) {
		this.laserPower = power;
	}
	
	/**
	 * Returns true if the laser power regulation is enabled.
	 * 
	 * @return True if the laser power regulation is enabled.
	 */
	public boolean isLaserPowerRegulation() {
		return laserPowerRegulation;
	}

	/**
	 * Get the smallest laser power setting.
	 *  
	 * @return smallest laser power setting.
	 */
	public int getMinimumLaserPowerSetpoint() {
		return minimumLaserPowerSetpoint;
	}

	/**
	 * Set the smallest laser power setting.
	 * 
	 * @param minimumLaserPowerSetpoint
	 */
	public void setMinimumLaserPowerSetpoint(int minimumLaserPowerSetpoint) {
		this.minimumLaserPowerSetpoint = minimumLaserPowerSetpoint;
	}

	/**
	 * Get the largest laser power setting.
	 *  
	 * @return largest laser power setting
	 */
	public int getMaximumLaserPowerSetpoint() {
		return maximumLaserPowerSetpoint;
	}

	/**
	 * Set the largest laser power setting.
	 * 
	 * @param maximumLaserPowerSetpoint
	 */
	public void setMaximumLaserPowerSetpoint(int maximumLaserPowerSetpoint) {
		this.maximumLaserPowerSetpoint = maximumLaserPowerSetpoint;
	}
	
	/**
	 * Returns one class name: the panel path joined to featurePath with a dot.
	 */
	public String[] getFeatureGUIClassnames() {
		Vector features = new Vector();

		features.add(panelPath + "." + featurePath);

		return (String[]) features.toArray(new String[0]);
	}
	
	/**
	 * Lists each member's name and JVM descriptor, one per line.
	 */
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanSpectrometer;)V\ngetLaser,(I)Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\ngetLasers,()[Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\nsetLasers,([Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;)V\ngetNumberOfEnabledLasers,()I\ngetNumberOfSupportedLasers,()I\nsetNumberOfSupportedLasers,(I)V\ngetLaserInfo,(I)V\nsetLaserInfo,(I)V\ngetDefaultLaser,()I\nsetDefaultLaser,(I)V\nsetLaserTemperatureRegulation,(Z)V\ngetLaserTemperatureInfo,()V\nsetLaserTemperatureInfo,()V\nisLaserTemperatureRegulation,()Z\ngetMinimumLaserSetpoint,()I\nsetMinimumLaserSetpoint,(I)V\ngetMaximumLaserSetpoint,()I\nsetMaximumLaserSetpoint,(I)V\nsetLaserPowerRegulation,(Z)V\ngetLaserPowerInfo,()I\nsetLaserPowerInfo,(I)V\nisLaserPowerRegulation,()Z\ngetMinimumLaserPowerSetpoint,()I\nsetMinimumLaserPowerSetpoint,(I)V\ngetMaximumLaserPowerSetpoint,()I\nsetMaximumLaserPowerSetpoint,(I)V\ngetFeatureGUIClassnames,()[Ljava/lang/String;\n";
}
