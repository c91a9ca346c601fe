// Stand-in for the probe runtime's marker of the throw-probe switch. Nothing sets the switches, so probes stay off.
package com.probelytics.runtime;

public @interface OnThrowToggle {
}
