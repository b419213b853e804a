package com.ralvadex.omnidriver.spectrometer.arcoptix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * Encapsulates the communication between the driver and the LAN Server.
 */
public class ArcoptixTransport
{
	// The socket used to communicate with the hub.
	Socket _socket;

	// A buffer used to "send" a byte array to the hub.
	byte[] _sendBuffer;
	// Buffer used when reading.
	byte[] _receiveBuffer;
	
	// The input stream that communicates with the _socket.
	BufferedReader _bufferedReader;
	// The output stream that communicates with the _socket.
	OutputStream _outputStream;
	
	// The list of the discovered spectrometers on the hub.
	// It only contains their serial number(s)
	ArrayList _discoveredSpectrometers;
	// The serial number of this specific spectrometer.
	String _serialNumber;
	
	// Index of the claimed spectrometer on the hub.
	int _spectrometerIndexServerSide;
	
	// Saturation ratio reported by the last spectrum read.
	double _saturationRatio;
	
	/**
	 * Cached descriptor fields are meaningful only while this flag is true.
	 * getSpectrometerDescriptor sets the flag, and a claim or a reset clears it.
	 */
	boolean _isSpectrometerDescriptorAvailable;
	int _totalNumberOfPixels;
	int _maximumIntensity;
	String _firmwareVersion;
	
	private static final int MAXIMUM_SEND_BUFFER_SIZE = 256;
	private static final int MAXIMUM_RECEIVE_BUFFER_SIZE = 4096;
	
	// Values used for communication protocol with LAN server:
	private static final int PROTOCOL_IDENTIFIER = 1;
	/**
	 * Each request is one line "1|<opcode>|<args>\r\n" in UTF-8, answered by exactly one reply
	 * line whose first "|" field is a status, where "0" means failure. A spectrum request for hub
	 * index 2 is "1|5|2\r\n". Requests and replies are strictly paired on one socket, so two
	 * requests must never be interleaved.
	 */
	private static final int OPCODE_NOP	= 0;	
	private static final int OPCODE_DISCOVER_ALL_SPECTROMETERS	= 2;
	private static final int OPCODE_GET_SPECTRUM	= 5;
	private static final int OPCODE_CLAIM_SPECTROMETER_BY_SERIAL_NUMBER = 6;
	private static final int OPCODE_GET_SATURATION_RATIO = 7;
	private static final int OPCODE_GET_GAIN = 8;
	private static final int OPCODE_SET_GAIN = 9;
	private static final int OPCODE_GET_SPECTROMETER_DESCRIPTOR= 10;
	private static final int OPCODE_GET_WAVELENGTHS = 11;
	
	public ArcoptixTransport()
	{
		initialize();
	}
	
	// Wraps a socket that is already connected to the hub.
	public ArcoptixTransport( Socket alreadyConnectedSocket ) 
			throws IOException
	{
		initialize();
		
		// Remember what socket this transport is associated with.
		_socket = alreadyConnectedSocket;
		
		// Initialize the input and output streams.
		boolean success = initializeSocketStreams();
		
		// Something went wrong with the streams.
		if( !success )
		{
			// Cleared before throwing so the transport reports isConnected() false.
			_socket = null;
			throw new IOException( "Unable to initialize socket's streams" );
		}
		
		// Now we discover all the spectrometers on this single hub (LAN server).
        discoverAllSpectrometers();
	}
	
	// Initializer reset all the _attributes to their initial values.
	private void initialize()
	{
		// Pixel count, maximum intensity, firmware and saturation are not reset here. They keep
		// old values, and the descriptor flag decides whether they are used.
		_socket = null;
		
		_sendBuffer = new byte[ MAXIMUM_SEND_BUFFER_SIZE ];
		_receiveBuffer = new byte[ MAXIMUM_RECEIVE_BUFFER_SIZE ];

		_bufferedReader = null;
		_outputStream = null;
		
		_discoveredSpectrometers = new ArrayList();
		_serialNumber = null;
		// Stays -1 until a claim succeeds. Requests sent before then carry -1 as the hub index.
		_spectrometerIndexServerSide = -1;
		
		_isSpectrometerDescriptorAvailable = false;

	}
	
	/*
	 * @returns Whether this transport is claiming (or not) a spectrometer.
	 * 		Tests whether the serial number is null or not.
	 * @consumes Void
	 * @produces Boolean
	 */
	public boolean isClaimed()
	{
		// A serial number alone is not enough. Once the socket is gone the transport reports
		// unclaimed.
		if( !isConnected() )
		{
			return false;
		}
		else
		{
			return ( _serialNumber != null );
		}
	}

	/*
	 * This method is used to open a specific spectrometer among multiple ones.
	 */
    public boolean claimSpectrometer( String serialNumber )
    {
    	// If this transport is already claiming one spectrometer: refuses.
    	if( isClaimed() )
    	{
    		return false;
    	}
    	
    	// The cache is cleared before anything else so a new claim never serves the previous
    	// spectrometer's descriptor.
    	_isSpectrometerDescriptorAvailable = false;
    	
    	if( serialNumber == null )
    	{
    		return false;
    	}
    	
    	if( _discoveredSpectrometers.size() == 0 )
    	{
    		// Discovery runs only when the list is empty. A non-empty list from an earlier call is
    		// reused as it is.
    		int numberOfDiscoveredSpectrometers = discoverAllSpectrometers();
    		if( numberOfDiscoveredSpectrometers == -1 )
    		{
    			return false;
    		}
    	}
    	
    	if( _discoveredSpectrometers.size() == 0 )
    	{
    		// No spectrometers discovered.
    		return false;
    	}
    	
    	StringTokenizer tokenizer;
    	try
    	{
	    	// Creates the claim message.
			String sendMessage = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			sendMessage += Integer.toString( OPCODE_CLAIM_SPECTROMETER_BY_SERIAL_NUMBER ) + "|";
			// Adds serial number of the spectrometer to obtain.
			sendMessage += serialNumber + "\r\n";
			
    		_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		
    		// Break what's on the line.
    		tokenizer = new StringTokenizer( reply, "|" );
    		
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return false;
    		}
    		
    		// Gets whether the claim succeeded or not.
    		String isReplyingSpectrum = tokenizer.nextToken();
    		// Success here needs exactly "1". The other replies only reject "0".
    		if( isReplyingSpectrum.compareTo( "1" ) != 0 )
    		{
    			return false;
    		}
    		
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return false;
    		}
    	}
    	catch( IOException exception )
    	{
    		return false;
    	}
		
		String receivedSpectrometerIndexOnServerHub = tokenizer.nextToken();
		// A reply "1|3" stores hub index 3, which every later request carries.
		_spectrometerIndexServerSide = Integer.parseInt( receivedSpectrometerIndexOnServerHub );
		
		// Set last so any failure above leaves isClaimed() false.
		_serialNumber = serialNumber;
		
    	return true;
    }

    public boolean reconnectToHub( String ipAddress, int portNumber )
    {
    	// Closing first forces a fresh socket, since connectToHub alone keeps an existing one.
    	disconnect();
    	return connectToHub( ipAddress, portNumber );
    }
    
	/*
	 * Connects the transport to the LAN server (a.k.a. hub).
	 * @produces Boolean
	 */
	public boolean connectToHub( String ipAddress, int portNumber )
	{
		// It's already connected!
		if( _socket != null )
		{
			// Rediscover the spectrometers in case of unplugged external spectrometers.
			discoverAllSpectrometers();
			// An existing socket is kept whatever address and port are passed. Use reconnectToHub
			// to switch hubs.
			return true;
		}
		
			try
			{
		    	_socket = new Socket( ipAddress, portNumber );
			}
			catch( UnknownHostException ex )
			{
				ex.printStackTrace();
				return false;
			}
			catch( ConnectException exception )
			{
				exception.printStackTrace();
				return false;
			}
			catch( IOException ex )
			{
				ex.printStackTrace();
				return false;
			}
		
			boolean success = initializeSocketStreams();
			if( !success )
			{
				disconnect();
				return false;
			}
				
			discoverAllSpectrometers();
		
		return true;
	}

	private boolean initializeSocketStreams()
	{
		if( _socket == null )
			return false;
		
		if( !_socket.isConnected() )
			return false;
		
		try
		{
			_outputStream = _socket.getOutputStream();
			InputStreamReader isr = new InputStreamReader( _socket.getInputStream() );
			_bufferedReader = new BufferedReader( isr );
		}
		catch( UnknownHostException ex )
		{
			ex.printStackTrace();
			return false;
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}

    public void disconnect()
    {
    	if( _socket != null )
    	{
    		try
    		{
    			// This method don't throw IOException if _socket is already disconnected!
				_socket.close();
			}
    		catch( IOException ex )
			{
				ex.printStackTrace();
			}
    		_socket = null;
    	}
    	// This resets all state, so the claim, the discovered list and the descriptor cache are
    	// lost.
    	initialize();
    }

    // discovers all spectrometers connected to the hub
	public int discoverAllSpectrometers()
	{
		try
		{
			// Creates the discover message.
			String sendMessage = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			sendMessage += Integer.toString( OPCODE_DISCOVER_ALL_SPECTROMETERS ) + "\r\n";
			// Converts it into a byte array.
			byte[] byteArray = sendMessage.getBytes( "UTF-8" );
	    	
			// Sends the message to the LAN server (a.k.a. hub).
			_outputStream.write( byteArray );
			_outputStream.flush();

			// Reads the answer.
			String reply = readReply();
			
			// Tokenizes it.
			StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
			
	    	if( !tokenizer.hasMoreElements() )
	    	{
	    		return -1;
	    	}
	    	
	    	// Gets if something is returned.
	    	String isReplying = tokenizer.nextToken();
	    	if( isReplying.compareTo( "0" ) == 0 )
	    	{
	    		return -1;
	    	}
	    	
	    	// Gets number of discovered spectrometers.
			int numberOfDiscoveredSpectrometers = Integer.parseInt( tokenizer.nextToken() );
			
			// Gets serial numbers of discovered spectrometers.
			_discoveredSpectrometers = new ArrayList();
			// The list is replaced only after a positive status, so a failed discovery keeps the
			// previous list. Every remaining field becomes a serial number. "1|2|A|B" gives the
			// list [A, B] and returns 2. The returned count is the hub's figure, not the list
			// size.
			while( tokenizer.hasMoreTokens() )
			{
				String serialString = tokenizer.nextToken();
				_discoveredSpectrometers.add( serialString );
			}
			
			return numberOfDiscoveredSpectrometers;
			
		}
		catch( IOException exception )
		{
			return -1;
		}
	}
	
	public String getIPAddress()
	{
		// getHostAddress() gives only the literal address text.
		return _socket.getInetAddress().getHostAddress();
	}

	public int getPort()
	{
		return _socket.getPort();
	}

	public int getMaximumIntensity()
	{
		// Asks the hub only when nothing is cached, and returns -1 if that request fails too.
		if( !isSpectrometerDescriptorAvailable() )
		{
			getSpectrometerDescriptor();
		}
		
		if ( !isSpectrometerDescriptorAvailable() )
		{
			return -1;
		} 
		
		return _maximumIntensity;
	}
	
	/**
	 * The reply is "1|<pixels>|<max intensity>|<serial>|<firmware>". Fields are stored as they are
	 * parsed. A short reply updates some of them but leaves the flag false, so the next getter
	 * asks the hub again.
	 */
	private void getSpectrometerDescriptor()
	{
		try
		{
	    	// Creates the get spectrometer descriptor message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_GET_SPECTROMETER_DESCRIPTOR ) + "|";
			mystring += Integer.toString( _spectrometerIndexServerSide ) + "\r\n"; 
			_outputStream.write( mystring.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
    		
    		// Gets the identifier.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return;
    		}
    		
    		// Gets if something is returned.
    		String isReplyingSpectrum = tokenizer.nextToken();
    		if( isReplyingSpectrum.compareTo( "0" ) == 0 )
    		{
    			return;
    		}
    		
    		// Gets total number of pixels.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return;
    		}
    		String totalNumberOfPixels = tokenizer.nextToken();
    		_totalNumberOfPixels = Integer.parseInt( totalNumberOfPixels );
    		
    		// Gets maximum intensity.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return;
    		}
    		String maximumIntensity = tokenizer.nextToken();
    		_maximumIntensity = Integer.parseInt( maximumIntensity );
    		
    		// Get spectrometer's serial number.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return;
    		}
    		// This overwrites the claimed serial number with the one the hub reports.
    		_serialNumber = tokenizer.nextToken();
    		
    		// Gets firmware version.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return;
    		}
    		_firmwareVersion = tokenizer.nextToken();
    		
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return;
		}
		catch( IOException ex )
		{
			return;
		}
		
		// Reached only when all four fields were present.
		_isSpectrometerDescriptorAvailable = true;
	}

	/**
	 * @return The number of spectrometers discovered by this transport (no matter the claiming or not).
	 */
	public int getNumberOfDiscoveredSpectrometers() 
	{
		return _discoveredSpectrometers.size();
	}
	
	/**
	 * @return The serial number (a.k.a. PID) of the claimed spectrometer.
	 */
	public String getSerialNumberOfClaimedSpectrometer()
	{
		return _serialNumber;
	}
	/**
	 * @return The serial number of the discovered spectrometer at the given position, or null.
	 */
	public String getSerialNumber( int indexPosition )
	{
		// Returns null rather than throwing for any index outside the discovered list.
		if( indexPosition >= _discoveredSpectrometers.size() || indexPosition < 0 )
		{
			return null;
		}
		return (String)_discoveredSpectrometers.get( indexPosition );
	}

	public int getTotalNumberOfPixels()
	{
		if( !isSpectrometerDescriptorAvailable() )
		{
			getSpectrometerDescriptor();
		}
		// If it is not possible to get this information.
		if( !isSpectrometerDescriptorAvailable() )
		{
			return -1;
		}
		return _totalNumberOfPixels;
	}
	
    public double[] getWavelengths()
    {
    	try
		{
	    	// Creates the get wavelengths message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_GET_WAVELENGTHS ) + "|";
			mystring += Integer.toString( _spectrometerIndexServerSide ) + "\r\n";
			
			_outputStream.write( mystring.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
    		
    		// Gets the identifier.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return null;
    		}
    		
    		// Gets if something is returned.
    		String isReplyingSpectrum = tokenizer.nextToken();
    		if( isReplyingSpectrum.compareTo( "0" ) == 0 )
    		{
    			return null;
    		}
    		
    		// Gets the number of pixels.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return null;
    		}
    		String numberOfPixelsString = tokenizer.nextToken();
    		int numberOfPixels = Integer.parseInt( numberOfPixelsString );
    		
    		// Gets the wavelength array.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return null;
    		}
    		String wavelengthString = tokenizer.nextToken();
    		tokenizer = new StringTokenizer( wavelengthString, "," );
    		// The pixel count must match the values actually present in the reply.
    		if( numberOfPixels < 0 || numberOfPixels > tokenizer.countTokens() )
    		{
    			// Values beyond the count are ignored, and a count of 0 yields an empty array. A
    			// count of 2 with "400.0,401.5,403.0" gives [400.0, 401.5].
    			return null;
    		}
    		// Defines the wavelength array.
    		double[] wavelengthArray = new double[ numberOfPixels ];
    		for( int index=0; index<numberOfPixels; index++ )
    		{
    			if( !tokenizer.hasMoreTokens() )
    			{
    				return null;
    			}
    			wavelengthArray[ index ] = Double.parseDouble( tokenizer.nextToken() );
    		}
    		
    		return wavelengthArray;
    		
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return null;
		}
		catch( IOException ex )
		{
			return null;
		}
    }
    
    public String getFirmwareVersion()
    {
    	if( !isSpectrometerDescriptorAvailable() )
    	{
    		getSpectrometerDescriptor();
    	}
    	if( !isSpectrometerDescriptorAvailable() )
    	{
    		return null;
    	}
    	return _firmwareVersion;
    }

	/**
	 * @return GAIN value on success or -1 on error
	 */
	public int getGain()
	{
    	try
		{
	    	// Creates the get gain message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_GET_GAIN ) + "|";
			mystring += Integer.toString( _spectrometerIndexServerSide ) + "\r\n";
			
			_outputStream.write( mystring.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
    		
    		// Gets the identifier.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return -1;
    		}
    		
    		// Gets if something is returned.
    		String isReplyingSpectrum = tokenizer.nextToken();
    		if( isReplyingSpectrum.compareTo( "0" ) == 0 )
    		{
    			return -1;
    		}
    		
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return -1;
    		}
    		// The value must be integer text, since it goes through Integer.parseInt.
    		String gainFloatString = tokenizer.nextToken();
    		// Gets the gain as an integer.
    		int gain = Integer.parseInt( gainFloatString );
    		return gain;
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return -1;
		}
		catch( IOException ex )
		{
			return -1;
		}
	}
	
	/**
	 * Set GAIN.
	 * @return Boolean
	 */
	public boolean setGain( int gainValue )
	{
    	try
		{
	    	// Creates the set gain message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_SET_GAIN ) + "|";
			mystring += Integer.toString( _spectrometerIndexServerSide ) + "|";
			mystring += Integer.toString( gainValue ) + "\r\n";
			
			_outputStream.write( mystring.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
    		
    		// Gets the identifier.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return false;
    		}
    		
    		// Gets whether the gain has been set.
    		String hasSetTheGain = tokenizer.nextToken();
    		// Any status other than "0" counts as success, and no value is read back.
    		if( hasSetTheGain.compareTo( "0" ) == 0 )
    		{
    			return false;
    		}
    		else
    		{
    			return true;
    		}

		}
    	catch( IOException ex )
		{
			return false;
		}
	}
	
    /**
     * Sends a fresh request and returns -1.0 on any failure. Unlike getSpectrum, it does not
     * update the stored saturation ratio.
     */
    public double getSaturationFromSpectrometer()
    {
    	try
		{
	    	// Creates the get saturation ratio message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_GET_SATURATION_RATIO ) + "|";
			mystring += Integer.toString( _spectrometerIndexServerSide ) + "\r\n";
			
			_outputStream.write( mystring.getBytes( "UTF-8" ) );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		String reply = readReply();
    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
    		
    		// Gets the identifier.
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return ( (double)-1 );
    		}
    		
    		// Gets if something is returned.
    		String isReplyingSpectrum = tokenizer.nextToken();
    		if( isReplyingSpectrum.compareTo( "0" ) == 0 )
    		{
    			return ( (double)-1 );
    		}
    		
    		if( !tokenizer.hasMoreTokens() )
    		{
    			return ( (double)-1 );
    		}
    		String saturationFloatString = tokenizer.nextToken();
    		// Gets the saturation ratio.
    		double saturation = Double.parseDouble( saturationFloatString );
    		return saturation;
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return ( (double)-1 );
		}
		catch( IOException ex )
		{
			return ( (double)-1 );
		}
    }
    
    /**
     * 
     * @return The latest saturation ratio returned by the last get spectrum.
     */
    public double getSaturationRatio()
    {
        // Stays 0.0 until the first spectrum reply that reaches the saturation field.
        return _saturationRatio;
    }

    public Socket getSocket()
    {
    	return _socket;
    }
	
	/**
	 * Implemented to retrieve spectrum according to ArcOptix protocol.
	 * @return The spectrum, or null on error.
	 */
	public double[] getSpectrum()
	{
		double[] spectrumPixelArray = null;
		
		// Only the spectrum request checks the claim. The other requests go out with whatever
		// index is stored.
		if( !isClaimed() )
			return null;
			
	    	try
			{
		    	// Creates the get spectrum message.
				String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
				mystring += Integer.toString( OPCODE_GET_SPECTRUM ) + "|";
				mystring += Integer.toString( _spectrometerIndexServerSide ) + "\r\n";
				byte[] byteArray = mystring.getBytes( "UTF-8" );
		    	
				// Sends the message to the LAN server (a.k.a. hub).
				_outputStream.write( byteArray );
	    		_outputStream.flush();
	    		
	    		// Reads the answer.
	    		String reply = readReply();
	    		StringTokenizer tokenizer = new StringTokenizer( reply, "|" );
	    		
	    		// Gets the identifier.
	    		if( !tokenizer.hasMoreTokens() )
	    		{
	    			return null;
	    		}
	    		
	    		// Gets if something is returned.
	    		String isReplyingSpectrum = tokenizer.nextToken();
	    		if( isReplyingSpectrum.compareTo( "0" ) == 0 )
	    		{
	    			return null;
	    		}
	    		
	    		// Gets the number of pixels.
	    		if( !tokenizer.hasMoreTokens() )
	    		{
	    			return null;
	    		}
	    		String numberOfPixelsString = tokenizer.nextToken();
	    		// The reply is "1|<pixels>|<saturation>|<v1,v2,...>". "1|3|0.25|10,20,30" gives
	    		// [10, 20, 30] and a ratio of 0.25.
	    		int numberOfPixels = Integer.parseInt( numberOfPixelsString );
	    		
	    		// Gets the current saturation ratio.
	    		if( !tokenizer.hasMoreTokens() )
	    		{
	    			return null;
	    		}
	    		String saturationFloatString = tokenizer.nextToken();
	    		// Stored before the pixel list is checked, so the ratio can change even when null
	    		// is returned.
	    		_saturationRatio = Double.parseDouble( saturationFloatString );
	    		
	    		// Gets the pixel array.
	    		if( !tokenizer.hasMoreTokens() )
	    		{
	    			return null;
	    		}
	    		String spectrumString = tokenizer.nextToken();
	    		tokenizer = new StringTokenizer( spectrumString, "," );
	    		// The pixel count must match the values actually present in the reply.
	    		if( numberOfPixels < 0 || numberOfPixels > tokenizer.countTokens() )
	    		{
	    			// Values beyond the count are ignored, and a count of 0 yields an empty array.
	    			// A count of 2 with "10,20,30" gives [10, 20].
	    			return null;
	    		}
	    		// Defines the pixel array.
	    		spectrumPixelArray = new double[ numberOfPixels ];
	    		for( int index=0; index<numberOfPixels; index++ )
	    		{
	    			if( !tokenizer.hasMoreTokens() )
	    			{
	    				return null;
	    			}
	    			spectrumPixelArray[ index ] = Double.parseDouble( tokenizer.nextToken() );
	    		}
	    		
	    		return spectrumPixelArray;
	    		
			}
			catch( UnsupportedEncodingException ex )
			{
				ex.printStackTrace();
				return null;
			}
			catch( IOException ex )
			{
				return null;
			}
	}

	public boolean isConnected()
	{
        if( _socket == null )
        {
        	return false;
        }
        else
        {
            // Socket.isConnected() reports only that a connection was once made. It does not
            // notice a hub that has gone away.
            return _socket.isConnected();
        }
	}

	private boolean isSpectrometerDescriptorAvailable()
	{
		return _isSpectrometerDescriptorAvailable;
	}
	
	// Reads one reply line, treating a connection closed by the hub as a failed request.
	private String readReply() throws IOException
	{
		String reply = _bufferedReader.readLine();
		if( reply == null )
		{
			throw new IOException( "Connection closed by the hub" );
		}
		return reply;
	}
	
    /**
     * The reply content is ignored. True means the request was written and readLine returned.
     */
    public boolean nop()
    {
    	try
		{
	    	// Creates the no-operation message.
			String mystring = Integer.toString( PROTOCOL_IDENTIFIER ) + "|";
			mystring += Integer.toString( OPCODE_NOP ) + "\r\n";
			
			byte[] byteArray = mystring.getBytes( "UTF-8" );
	    	
			// Sends the message to the LAN server (a.k.a. hub).
			_outputStream.write( byteArray );
    		_outputStream.flush();
    		
    		// Reads the answer.
    		_bufferedReader.readLine();
    		
    		return true;
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return false;
		}
		catch( IOException ex )
		{
			return false;
		}
    }
    
    
    
    
    
	private static String __extern__ = """
__extern__
<init>,()V
<init>,(Ljava/net/Socket;)V
isClaimed,()Z
claimSpectrometer,(Ljava/lang/String;)Z
reconnectToHub,(Ljava/lang/String;I)Z
connectToHub,(Ljava/lang/String;I)Z
disconnect,()V
discoverAllSpectrometers,()I
getIPAddress,()Ljava/lang/String;
getPort,()I
getMaximumIntensity,()I
getNumberOfDiscoveredSpectrometers,()I
getSerialNumberOfClaimedSpectrometer,()Ljava/lang/String;
getSerialNumber,(I)Ljava/lang/String;
getTotalNumberOfPixels,()I
getWavelengths,()[D
getFirmwareVersion,()Ljava/lang/String;
getGain,()I
setGain,(I)Z
getSaturationFromSpectrometer,()D
getSaturationRatio,()D
getSocket,()Ljava/net/Socket;
getSpectrum,()[D
isConnected,()Z
nop,()Z
""";
}
