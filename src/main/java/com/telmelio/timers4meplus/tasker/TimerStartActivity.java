/*
 * Opens the shared edit screen for changes of type START.
 */
package com.telmelio.timers4meplus.tasker;

public class TimerStartActivity extends EditAbstractActivity {

	@Override
	protected ChangesData.ChangesDataType getType() {
		return ChangesData.ChangesDataType.START;
	}

}
