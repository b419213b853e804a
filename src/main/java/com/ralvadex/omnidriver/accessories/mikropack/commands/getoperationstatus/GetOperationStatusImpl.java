/*
 * Reads the motor's status word with the "OST" command and turns it into an OperationStatus.
 * getOperationStatus fetches the integer through the inherited sendCommandIntResponse, then hands
 * it to decodeStatus. Any IOException goes to the caller.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.getoperationstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandIntegerResponse;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;

public class GetOperationStatusImpl extends FaulhaberCommandIntegerResponse
implements GetOperationStatusGUIProvider {


	public GetOperationStatusImpl(UniRS232 serPort) 
	throws IOException {
		super(serPort);
		this.commandBase = new String("OST");
	}

	/**
	 * Each flag is taken from one bit: bits 0 to 12 and bit 16, while bits 13 to 15 and those
	 * above 16 are never read. For example, 0x10003 makes homingRunning, programRunning and
	 * positionAttained true and every other flag false.
	 */
	public OperationStatus decodeStatus(int resp) {
		OperationStatus stat = new OperationStatus();
		// Masking with 0x01 leaves only 0 or 1, so testing for == 1 gives the same result as the
		// != 0 tests below.
		stat.homingRunning = (resp & 0x01) == 1;
		stat.programRunning= (resp & 0x02) != 0;
		stat.programStoppedDelay= (resp & 0x04) != 0;
		stat.programStoppedNotify= (resp & 0x08) != 0;
		stat.currentLimitActive= (resp & 0x10) != 0;
		stat.deviationError= (resp & 0x20) != 0;
		stat.voltageLimitActive= (resp & 0x40) != 0;
		stat.overTemperature= (resp & 0x80) != 0;
		stat.statusInput1= (resp & 0x100) != 0;
		stat.statusInput2= (resp & 0x200) != 0;
		stat.statusInput3= (resp & 0x400) != 0;
		stat.statusInput4= (resp & 0x800) != 0;
		stat.statusInput5= (resp & 0x1000) != 0;
		stat.positionAttained= (resp & 0x10000) != 0;
		return stat;
	}
	public OperationStatus getOperationStatus(Node address) throws IOException{
		int resp = sendCommandIntResponse(address);
		return decodeStatus(resp);
	}
}
