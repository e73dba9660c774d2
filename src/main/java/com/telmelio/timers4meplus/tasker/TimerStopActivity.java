/*
 * Opens the shared edit screen for changes of type STOP.
 */
package com.telmelio.timers4meplus.tasker;

public class TimerStopActivity extends EditAbstractActivity {

	@Override
	protected ChangesData.ChangesDataType getType() {
		return ChangesData.ChangesDataType.STOP;
	}

}
