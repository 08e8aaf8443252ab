/*
 * Abstract base for a UPnP client: constructing one starts the shared control point and registers
 * the instance for model changes, start sends a search for one device type, and the first device
 * announced through onNewDevice is kept. Authentication runs a fixed handshake against that
 * device, and the node, control and group accessors throw NoDeviceException until a device has
 * arrived.
 */
package com.telrenix.client;

import com.telrenix.device.model.IModelChangeListener;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.resources.errormessages.ErrorEventListener;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.upnp.UDControlPoint;
import com.telrenix.upnp.UDProxyDevice;

import java.util.Hashtable;

public abstract class UDClient implements IModelChangeListener {
	
	/**
	 * Set only by the first onNewDevice call; later announcements never replace it.
	 */
	private UDProxyDevice device = null;
	private boolean started = false;


	public UDClient () {
		UDControlPoint.Start();
		this.addUDModelChangeListener(this);
	}

	public void start(final String deviceType) {
		UDControlPoint.setDeviceTypeFilter(deviceType);
		UDControlPoint.getInstance().search(deviceType, true);
		started = true;
	}

	protected void cleanUp() {}

	/**
	 * Stops the control point, then error reporting, then runs the subclass cleanUp hook.
	 */
	public void stop() {
		UDControlPoint.Stop();
		Errors.Stop();
		cleanUp();
		started = false;
	}

	public UDProxyDevice getDevice() {
		return device;
	}

	public void addUDModelChangeListener(IModelChangeListener listener) {
		UDControlPoint.getInstance().addUDModelChangeListener(listener);
	}

	public void removeUDModelChangeListener(IModelChangeListener listener) {
		UDControlPoint.getInstance().removeUDModelChangeListener(listener);
	}

	public void addUDErrorListener(ErrorEventListener listener) {
		Errors.addErrorListener(listener);
	}

	public void removeUDErrorListener(ErrorEventListener listener) {
		Errors.removeErrorListener(listener);
	}

	/**
	 * Each step runs only if the previous one returned true; the first false skips the rest,
	 * expires the session keys and returns false. On success the device is marked authenticated
	 * before its nodes are refreshed and events are subscribed.
	 */
	public boolean authenticate(final String userid, final String pwd) throws NoDeviceException {
		if (this.device == null) {
			throw new NoDeviceException();
		}

		if (!device.getAlgorithmsAndProtocols()
				|| !device.getLifetimeSequenceBase()
				|| !device.getPublicKeys()
				|| !device.setSessionKeys()
				|| !device.authenticate(userid, pwd)) {
			device.expireSessionKeys();
			return false;
		}

		device.getSystemDateTime();
		device.isAuthenticated = true;
		device.refreshNodes();
		device.subscribeToEvents(true);

		return true;
	}

	public final void onNewDevice(UDProxyDevice device) {
		if (this.device == null) {
			this.device = device;
		}
		onNewDeviceAnnounced(device);
	}

	public abstract void onNewDeviceAnnounced(UDProxyDevice device);

	public Hashtable<String, UDGroup> getGroups()  throws NoDeviceException {
		if (this.device == null) {
			throw new NoDeviceException();
		}

		// Returns the control point's static groups table, not a table held by the device.
		return UDControlPoint.groups;
	}

	public Hashtable<String, UDNode> getNodes() throws NoDeviceException {
		if (this.device == null) {
			throw new NoDeviceException();
		}
		return device.nodes;
	}

	public Hashtable<String, UDControl> getControls() throws NoDeviceException {
		if (this.device == null) {
			throw new NoDeviceException();
		}
		return device.controls;
	}

	public boolean isStarted() {
		return started;
	}

	protected void setStarted(boolean started) {
		this.started = started;
	}
}
