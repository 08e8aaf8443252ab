/*
 * Tracks networked root devices found over SSDP or handed in as a list, keeps one shared registry
 * of them and of the groups they report, and passes their events on to registered listeners.
 * MinimalStart builds the singleton, an SSDP client and a life-monitor thread. StartServices then
 * starts both threads and registers the instance for SSDP callbacks, so it must come after
 * MinimalStart; Stop tears all of this static state down again. Announcements and search results
 * go through updateDeviceInfo, which creates, configures and registers a proxy device and marks it
 * online. Device events arrive in deviceStateChanged, which routes them by control name to node
 * and group bookkeeping or to the security, AutoDR and alert parsers.
 */
package com.telrenix.upnp;

import nanoxml.XMLElement;
import com.telrenix.common.Constants;
import com.telrenix.common.UDClientStatus;
import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.IModelChangeListener;
import com.telrenix.device.model.ISecuritySystemChangeListener;
import com.telrenix.device.model.ISystemAlertsListener;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.device.model.elec.IAutoDRListener;
import com.telrenix.resources.errormessages.Errors;
import com.telrenix.soap.UDHTTPSRequest;
import com.telrenix.soap.UDHTTPUtil;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Serves as both the SSDP listener and the per-device state listener; callers reach the single
 * instance through getInstance, which is only non-null between MinimalStart and Stop.
 */
public class UDControlPoint implements SSDPListener, UDDeviceStateListener
{
    /**
     * Registered devices, keyed by the uuid given to updateDeviceInfo; a device is added only
     * after it passed the filters and configure() returned. The constructor creates it and
     * stopOnlineDevices sets it to null.
     */
    public static Hashtable <String, UDProxyDevice> devices ;

    /**
     * The four listener lists exist only between MinimalStart and Stop; the add and remove methods
     * below use them directly, so they need a started control point.
     */
    public static ArrayList <IModelChangeListener> modelListeners = null;
    public static ArrayList <ISecuritySystemChangeListener> securitySystemListeners = null;
    public static ArrayList <IAutoDRListener> autoDRListeners = null;
    public static ArrayList <ISystemAlertsListener> systemAlertsListeners = null;
 
    
    /**
     * The first device that was accepted; the life monitor only checks this one, and in
     * single-device mode its presence turns every later device away.
     */
    public static UDProxyDevice firstDevice = null;
    /**
     * Device-type filter applied in updateDeviceInfo; null accepts every type.
     */
    public static String deviceType = null;
    /**
     * Groups shared by all devices, keyed by group address; each UDGroup records per device which
     * nodes it holds.
     */
    public static Hashtable <String, UDGroup> groups=null;

    /**
     * Uuids that were seen but rejected (uuid mismatch, wrong type, or an extra device in
     * single-device mode); updateDeviceInfo ignores any uuid found here.
     */
    public static Hashtable <String, UDProxyDevice> other_devices;

    
    
    /**
     * Parallel to UPNP_EVENT_PORTS: index i is true while port i is handed out. For example, the
     * first getFreePort call marks index 0 and returns 2626.
     */
    private static boolean [] usedEventPorts = new boolean[10];
    private final static int UPNP_EVENT_PORTS[]={2626, 2627, 2628, 2629, 2630, 2631, 2632, 2633, 2634, 2635};


    /**
     * nodesChanged compares only this many leading characters of an action against the action
     * codes.
     */
    private final static short UPDATE_EVENT_ACTION_LENGTH = 2;

    /**
     * Bit flags combined by getAllDevicesStatus; one offline device plus one online but
     * unauthenticated device gives 0x2 | 0x4 = 0x6.
     */
    public static   char ALL_DEVICES_ON_LINE_AND_AUTHENTICATED = 0;
    public static   char    SOME_DEVICES_OFF_LINE = 0x2;
    public static   char    SOME_DEVICES_UNAUTHENTICATED = 0x4;

    private static UDControlPoint cpInstance = null;

    /**
     * While true, search returns without sending anything.
     */
    private boolean is_searching = false;

    static private SSDPClient sc = null;
    static private DeviceLifeMonitor lm = null;
    
    /**
     * Loops until interrupted: each pass sleeps, re-reads firstDevice and moves it offline or
     * online. An interrupt during sleep raises InterruptedException, which the catch turns into a
     * return; this is how stopActiveThreads ends the thread.
     */
    protected static class DeviceLifeMonitor extends Thread {
        public void run() {
            while (!isInterrupted()) {
                UDProxyDevice device;

                try {
                    // Uses the first device's max age when it is known and non-zero, else the
                    // default constant; the value is passed to Thread.sleep, which counts
                    // milliseconds.
                    int sleepInterval = ((firstDevice == null) || (firstDevice.getMaxAge() == 0)) ? Constants.DEVICE_ALIVE_INTERVAL_SEC : firstDevice.getMaxAge();

                    Thread.sleep(sleepInterval);

                    // Read after the sleep, because Stop or updateDeviceInfo may have replaced or
                    // cleared the device in the meantime.
                    device = firstDevice;

                    long now = Calendar.getInstance().getTimeInMillis();
                    if (device == null)
                        continue;
                    if (device.getMaxAge() == 0)
                        continue;
                    // While the client is busy the last-alive time is refreshed, so the age check
                    // below cannot expire the device.
                    if(UDClientStatus.isBusy()) {
                        device.setLastAlive(now);
                    }

                    // Example: max age 30000, last alive at 0 and now 31000 gives 31000 > 30000,
                    // so offLine runs. A device that is already offline goes through offLine again
                    // on each pass; listeners are not told twice, but a new recovery thread starts
                    // every time.
                    if (device.isOnline == false || now - device.getLastAlive() > device.getMaxAge()) {
                        cpInstance.offLine(device);
                    } else {
                        cpInstance.onLine(device);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Replaces every static collection, so each MinimalStart begins with empty registries and no
     * listeners.
     */
    private UDControlPoint() {
        devices = new Hashtable <String, UDProxyDevice> ();
        other_devices = new Hashtable <String, UDProxyDevice> ();
        groups = new Hashtable <String, UDGroup> ();
        modelListeners = new ArrayList<IModelChangeListener> ();
        securitySystemListeners = new ArrayList<ISecuritySystemChangeListener> ();
        autoDRListeners = new ArrayList<IAutoDRListener> ();
        systemAlertsListeners = new ArrayList<ISystemAlertsListener> ();
    }

    /**
     * ArrayList allows duplicates: a listener added twice is notified twice, and each remove drops
     * only one occurrence.
     */
    public void addUDModelChangeListener (IModelChangeListener listener) {
        modelListeners.add (listener);
    }

    public void removeUDModelChangeListener (IModelChangeListener listener) {
        modelListeners.remove (listener);
    }
  
    public void addSecuritySystemChangeListener (ISecuritySystemChangeListener listener) {
        securitySystemListeners.add (listener);
    }

    public void removeSecuritySystemChangeListener (ISecuritySystemChangeListener listener) {
        securitySystemListeners.remove (listener);
    }

    public void addAutoDRListener (IAutoDRListener listener) {
        autoDRListeners.add (listener);
    }

    public void removeAutoDRListener (IAutoDRListener listener) {
        autoDRListeners.remove (listener);
    }

    public void addSystemAlertsListener (ISystemAlertsListener listener) {
        systemAlertsListeners.add (listener);
    }

    public void removeSystemAlertsListener (ISystemAlertsListener listener) {
        systemAlertsListeners.remove (listener);
    }

    /**
     * Parses a comma-separated list of "uuid&descriptionURL" entries. When the base is null or its
     * host does not resolve to a site-local address (10/8, 172.16/12, 192.168/16), each entry's
     * URL is rebuilt against the base. A failed host lookup abandons the whole list.
     */
    public void addDevices (String lanDevices, URL base)
    {
        boolean       is_external = false;

        try 
        {
            if (base == null)
                is_external = true;
            else 
            {
                InetAddress ia =    InetAddress.getByName (base.getHost());
                is_external = !ia.isSiteLocalAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        StringTokenizer st = new StringTokenizer (lanDevices, ",");
        while (st.hasMoreTokens()) 
        {
            String ld = st.nextToken ();
            int sep   = ld.indexOf('&');
            String uuid = ld.substring (0, sep);
            URL    du   = null;

            try 
            {
                du = new URL (ld.substring (sep+1));
                if (is_external)
                    du = new URL (base.getProtocol(), base.getHost(), base.getPort(), du.getFile());
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed entry URL skips only that entry.
                continue;
            }

            // Rebuilds the URL with an explicit port so that the same device always produces the
            // same string; getPort returns -1 when none is given. Example: http with no port and
            // path /desc.xml yields host:80/desc.xml, and any protocol other than http gets 443.
            StringBuffer descriptionURL = new StringBuffer(	du.getProtocol());
            descriptionURL.append ("://");
            descriptionURL.append (du.getHost());
            descriptionURL.append (":");

            int port = du.getPort();
            if (port == -1)
                port = du.getProtocol().equalsIgnoreCase("http") ? 80 : 443;
            descriptionURL.append (port);
            descriptionURL.append (du.getFile());

            // No SSDP max-age is available here, so the default alive interval is used.
            updateDeviceInfo (uuid, descriptionURL.toString(), Constants.DEVICE_ALIVE_INTERVAL);
        }
    }

    public void setSearching (boolean is_searching) {
        this.is_searching = is_searching;
    }

    public void searchForRootDevices() {
        search ("upnp:rootdevice", true);
    }

    /**
     * Unknown uuids are ignored; a known device goes offline, which also starts a thread to find
     * it again.
     */
    public void deviceRemoved (String uuid) {
        UDProxyDevice d = devices.get (uuid);
        if (d == null)
            return;

        offLine (d);
    }

    /**
     * The uuid argument is the full announced identifier; only one that contains UD_UPNP_DEVICE
     * after position 0 is accepted. It is cut before that marker and before the two characters in
     * front of it, such as a "::" separator.
     */
    public void newDeviceAnnounced (String uuid, String type, String descURL, int max_age) {
        int index = uuid.indexOf (Constants.UD_UPNP_DEVICE);
        if (index <= 0)
            return;
        uuid=uuid.substring (0, index-2);
        updateDeviceInfo (uuid, descURL, max_age);
    }

    public void newServiceAnnounced (String uuid, String type, String descURL) {
    }

    public void serviceRemoved (String uuid, String type) {
    }

    /**
     * Does nothing while searching is switched off or when there is no SSDP client, that is before
     * MinimalStart or after stopActiveThreads. In asynchronous mode sc is read when the new thread
     * runs.
     */
    public void search (final String uuid, boolean asynch)
    {
        if (is_searching || sc==null)
            return;

        if (asynch) {
            Thread x = new Thread() {
                public void run() {
                    sc.search (uuid);
                }
            };

            x.start();
        } 
        else
            sc.search (uuid);
    }

    /**
     * The single path by which devices are registered or refreshed; it returns the device, or null
     * when the uuid is rejected or the device could not be set up. Being synchronized, it shares
     * its lock with onLine and offLine.
     */
    synchronized private UDProxyDevice updateDeviceInfo(String uuid, String descURL, int max_age)
    {
        // Be sure to hold the lock on the object
        if (!Thread.holdsLock(this)) 
        {
            try 
            {
                wait();
            } catch (Exception e) {
                e.printStackTrace();
                if (!(e instanceof InterruptedException))
                    return null;
            }
        }

        // Check if we alread have a device with this UUID
        UDProxyDevice d = devices.get (uuid);
        if (d == null)                         // If not, instantiate one
        {
            // A uuid rejected earlier stays rejected and is not looked at again.
            if(other_devices.get (uuid) != null)
            {
                notifyAll();
                return null;
            }

            try 
            {
                d = new UDProxyDevice (uuid, descURL, this);

                // The device built from the description may report a different uuid than the
                // announcement did; the mismatch is reported with error 10000 and the uuid is
                // parked in other_devices.
                if(!d.uuid.equals(uuid)) {
                    Errors.showError (10000, uuid+"/"+d.uuid);
                    other_devices.put (uuid, d);
                    return null;
                }

                // See whether it is of type we're looking for
                if (deviceType != null)
                    if(!d.getDevicetype().equals (deviceType)) {
                        other_devices.put (uuid, d);
                        notifyAll();
                        return null;
                    }

                // In single-device mode every device after the first is parked instead of being
                // registered.
                if(!supportMultipleDevices) {
                        if(firstDevice != null) {
                            other_devices.put (uuid, d);
                            notifyAll();
                            return null;
                        }
                }

                char count = 0;
                if (count == 2) {
                    notifyAll();
                    return null;
                }

                // Set before configure so that configure and listeners can already see it; the
                // catch below clears it again if registration does not finish.
                if (firstDevice == null)
                    firstDevice = d;

                //subscribe and get info
                d.configure();
				for (IModelChangeListener  l: modelListeners)
					l.onNewDevice (d);

                devices.put (uuid, d);
                onLine (d);
            } 
            catch (Exception e) 
            {
                // A device that was not registered is dropped, and never taken for the first one.
                e.printStackTrace();
                // Only a device that never reached devices is dropped; if the failure came after
                // devices.put, execution falls through to the common tail and the device is kept.
                if (devices.get (uuid) == null) {
                    if (firstDevice == d)
                        firstDevice = null;
                    notifyAll();
                    return null;
                }
            }
        } 
        else 
        {
            String u1 = null;
            String u2 = null;
            try
            {
                // Compares normalized forms so that different spellings of the same address do not
                // count as a move.
                u1 = UDHTTPUtil.normalizeURL (descURL);
                u2 = UDHTTPUtil.normalizeURL (d.descriptionURL);

                // Only a locally reached first device whose description URL changed is moved: it
                // goes offline, the new URL is processed, and it comes back online only if that
                // succeeds.
                if (d == firstDevice && d.descriptionURL != null && !u1.equals (u2) && !d.isRemotelyAccessed())
                {
                    offLine (d);
                    if (UDProxyDevice.processDescriptionURL (descURL, d))
                        onLine (d);
                }
            } catch (Exception e) {
                notifyAll();
                return null;
            }

            // For a device that is resetting, the nodes-updated event name is passed through
            // nodesChanged as the action, and the flag is then cleared.
            if(d.isResetting()) {
                nodesChanged(d, IModelChangeListener.UD_NODES_UPDATED_EVENT, null, null);
                d.setResetting(false);
            }
        }

        // Common tail for new and known devices: mark online, wake any waiters, then refresh max
        // age and last-alive, the two values the life monitor compares.
        onLine (d);
        notifyAll();

        d.setMaxAge (max_age);
        d.setLastAlive (Calendar.getInstance().getTimeInMillis());
        return d;

    }

    public void searchResult (boolean isUD, String uuid, String descURL) 
    {
        // Non-UD search results are ignored.
        if (isUD)
            updateDeviceInfo (uuid, descURL, Constants.DEVICE_ALIVE_INTERVAL);
    }

    /**
     * Holds the most recent security-system status action so it can be read after the event has
     * been handled.
     */
    public static String SECURITY_SYSTEM_LAST_ACTION = null;
    /**
     * Routes a device event by its control name; each special control has its own branch and
     * returns, and anything else is treated as a state change of a node or group.
     */
    public void deviceStateChanged (final UDProxyDevice device, String control, String action, String node, XMLElement ei, boolean is_group)
    {
        if (control.equals (IModelChangeListener.UD_NODES_UPDATED_EVENT))
            nodesChanged (device, action, node, ei);
        else if(control.equals(IModelChangeListener.UD_SYS_CONFIG_UPDATED_EVENT))
        {
            try {
                // The action carries the notification count; if it is not a number, no listener is
                // called and the method returns quietly.
                device.setNumNotifications(Integer.parseInt(action));

                for (IModelChangeListener  l: modelListeners)
                    l.onSystemConfigChanged (device, action,ei);
            } catch(Exception e) {
                return;
            }
            return;
        }
        else if(control.equals(IModelChangeListener.UD_INTERNET_ACCESS_EVENT))
        {
            String url = null;
            // Only on the enabled action is the URL taken from the element and given the external
            // path, unless it already ends with that path; UD_EXTERNAL_URL is used when it ends in
            // "/", UD_EXTERNAL_URL_PATH otherwise. For every other action, listeners receive a
            // null URL.
            if(action.equals(IModelChangeListener.UD_INTERNET_ACCESS_ENABLED_ACTION)) {
                url = ei.getContents();
                if(! url.endsWith(Constants.UD_EXTERNAL_URL_PATH)) {
                    if (url.endsWith("/"))
                        url += Constants.UD_EXTERNAL_URL;
                    else
                        url += Constants.UD_EXTERNAL_URL_PATH;
                }
            }

            for (IModelChangeListener  l: modelListeners)
                l.onInternetAccessUpdated (device, url, action);

            return;
        }
        else if(control.equals(IModelChangeListener.UD_DEVICE_SPECIFIC_EVENT))
        {
            for (IModelChangeListener  l: modelListeners)
            {
                l.onDeviceSpecific (device, action, node, ei);
            }
            return;
        }

        else if(control.equals(IModelChangeListener.UD_TRIGGER_UPDATED_EVENT))
        {
            for (IModelChangeListener  l: modelListeners)
                l.onTriggerStatus (device, action, ei);
            return;
        }
        else if(control.equals(IModelChangeListener.UD_PROGRESS_UPDATED_EVENT))
        {
            for (IModelChangeListener  l: modelListeners)
                l.onProgress (device, action, ei);
            return;
        }
        else if (control.equals(ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_EVENT))
        {
            // Recorded before the listeners run, so it is updated even when no listener is
            // registered.
            SECURITY_SYSTEM_LAST_ACTION = action;
            for (ISecuritySystemChangeListener  l: securitySystemListeners)
                processSecuritySystemEvent (l, action, ei);
            return;
        }
        else if (control.equals(IAutoDRListener.UD_INET_POLL_OPEN_DR_EVENT))
        {
            for (IAutoDRListener  l: autoDRListeners)
                processAutoDREvent (l, action, ei);
             return;
        }
        else if (control.equals(ISystemAlertsListener.UD_SYSTEM_ALERT_EVENT))
        {
            for (ISystemAlertsListener  l: systemAlertsListeners)
                processSystemAlertsEvent (l, action, ei);
            return;
        }
  
        
        
        // Picks the target: no node means the device's root group, a group flag means the shared
        // groups map, and otherwise the device's own node map.
        UDNode nm = (node == null) ? getRootDeviceGroup(device) : (is_group) ? groups.get (node) : device.nodes.get(node);
        UDControl dc = device.controls.get (control);

        Object value = null;
        if (nm != null) 
        {
            // Any state report for a node clears its error mark.
            if(nm.isInError()) nm.setIsInError(false);
            value = nm.updateState (control, action);
            // When the node does not convert the action, listeners get the raw action string.
            value =  (value == null) ? action:value;
        }

        // Listeners are called even when no node was found; they then receive null for both the
        // value and the node.
        for (IModelChangeListener  l: modelListeners)
            l.onModelChanged (device, dc, value,nm);
    }

    /**
     * Listeners hear about the change only on the online-to-offline step, but a recovery thread is
     * started on every call. A locally reached device is searched for again by uuid over SSDP; a
     * remotely reached one has its description URL processed again and returns online if that
     * succeeds.
     */
    public synchronized void offLine (final UDProxyDevice device)
    {
        if (device.isOnline) 
        {
            device.offLine();
            for (IModelChangeListener  l: modelListeners)
                l.onDeviceOffLine (device);
        }

        Thread x = new Thread() {
            public void run() {
                if (!device.isRemotelyAccessed())
                    search (device.uuid, true);
                else {
                    if(!device.isOnline) {
                        if (UDProxyDevice.processDescriptionURL (device.descriptionURL, device, false))
                            onLine(device);
                    }
                }
            }
        };
        x.start();
    }

    /**
     * Notifies listeners only on the offline-to-online step, so repeated calls are harmless.
     */
    public synchronized void onLine(UDProxyDevice d)
    {
        if (!d.isOnline) {
            d.onLine();

            for (IModelChangeListener  l: modelListeners)
                l.onDeviceOnLine (d);
        }
    }

    public void addDevice (UDProxyDevice edev) {
    }

    /**
     * Affects only devices registered after the call; Stop resets it to null.
     */
    public static void setDeviceTypeFilter (String deviceType)
    {
        UDControlPoint.deviceType = deviceType;
    }

    /**
     * A port that is not in the list is ignored.
     */
    public static void setFreePort (int port)
    {
        for (int i=0; i<usedEventPorts.length; i++)
            if (UPNP_EVENT_PORTS[i] == port) {
                usedEventPorts[i] = false;
                return;
            }
    }

    static public UDControlPoint getInstance ()
    {
        return cpInstance;
    }

    /**
     * Interrupting ends the monitor's sleep loop; once sc is null, search does nothing.
     */
    static public void stopActiveThreads ()
    {
        if (sc != null) {
            sc.interrupt();
            sc = null; // GC
        }

        if (lm != null) {
            lm.interrupt();
            lm = null;
        }
    }

    /**
     * Stops each registered device and then drops both maps; parked devices in other_devices are
     * only cleared, not stopped.
     */
    static public void stopOnlineDevices ()
    {
        if(devices == null) return;
        Enumeration <UDProxyDevice> devs = devices.elements();
        while (devs.hasMoreElements())
        {
            devs.nextElement().Stop();
        }

        devices.clear();
        devices = null;

        if(other_devices == null) return;
        other_devices.clear();
        other_devices = null;
    }

    /**
     * The SSL cleanup is checked first, while firstDevice is still set. After that come devices,
     * threads, groups and listeners, and finally every static field is reset. The event-port flags
     * are not reset and survive a restart.
     */
    static public void Stop()
    {
    	if (firstDevice != null) {
            if(firstDevice.isUsingSSL())
            {
                UDHTTPSRequest.cleanUp();
            }
    	}
        stopOnlineDevices();
        stopActiveThreads();

        if (groups != null)
            groups.clear();
 
        if(modelListeners != null)
            modelListeners.clear();
        
        if(securitySystemListeners != null)
            securitySystemListeners.clear();
       
        if(autoDRListeners != null)
            autoDRListeners.clear();
        
        if( systemAlertsListeners != null)
             systemAlertsListeners.clear();
        
        
        firstDevice = null;
        deviceType = null;
        cpInstance = null;
        groups = null;
        supportMultipleDevices = false;
        modelListeners = null;
       	securitySystemListeners = null;
        autoDRListeners = null;
        systemAlertsListeners = null;
        System.gc();
    }

    static public void Start()
    {
		MinimalStart();
		StartServices();
    }

    static public void MinimalStart()
    {
    	// Starting again first tears down the previous instance, so only one SSDP client and one
    	// monitor run at a time.
    	if (cpInstance != null)	Stop();

    	cpInstance = new UDControlPoint();
        sc =  new SSDPClient();
        lm = new DeviceLifeMonitor();
        
	}

    static public void StartServices()
    {
    	// Without MinimalStart there is nothing to start, so the call returns.
    	if (cpInstance == null)	return;

    	sc.start();
        lm.start();

        sc.registerSSDPListener (cpInstance);
	}

    /**
     * Hands out the lowest free port and marks it used; returns -1 once all ten ports are in use.
     */
    static public int getFreePort()
    {
        for (int i=0; i<usedEventPorts.length; i++)
            if (usedEventPorts [i] == false)
            {
                usedEventPorts[i] = true;
                return UPNP_EVENT_PORTS[i];
            }

        return -1;
    }

    /**
     * Each device adds at most one flag; being offline takes precedence, so authentication is only
     * checked for online devices.
     */
    public static char getAllDevicesStatus()
    {
        char rc = ALL_DEVICES_ON_LINE_AND_AUTHENTICATED;
        Enumeration e = devices.elements();
        while(e.hasMoreElements()){
            UDProxyDevice d = (UDProxyDevice)e.nextElement();
            if(!d.isOnline) 
                rc |= SOME_DEVICES_OFF_LINE;
            else if(!d.isAuthenticated) 
                    rc |= SOME_DEVICES_UNAUTHENTICATED;
        }
        return rc;
    }

    /**
     * Draws a decimal id from 0 to 65535 and retries until it is not already a group key. Example:
     * a random value of 0.5 gives 500000 % 65536 = 41248, so the id is "41248".
     */
    private static String getUniqueGroupID()
    {
        String id = Integer.toString((int) (Math.random()*1000000) % 65536);
        while(groups.containsKey(id)) {
            id = Integer.toString((int) (Math.random()*1000000) % 65536);
        }
        return id;
    }

    /**
     * If a group with this name already exists, devices that do not yet hold it are asked to add
     * it under its existing address. Otherwise every device is asked to add a new group under a
     * fresh id. The local groups map is not changed here.
     */
    public static void addGroup(String name, char type)
    {
        UDGroup gr = null;

        // check whether a group with the same name already exists
        Enumeration <UDGroup> grs = groups.elements();
        while (grs.hasMoreElements())
        {
            UDGroup grn = grs.nextElement();
            if (grn.name.equals (name)) 
            {
                gr = grn;
                break;
            }
        }

        String id = getUniqueGroupID();
        Enumeration<UDProxyDevice> d = devices.elements();
        while(d.hasMoreElements())
        {
            UDProxyDevice dev = d.nextElement();
            if(gr == null) //is new
                dev.addGroup(id, name,type);
            else if (!gr.deviceNodes.containsKey (dev))
                dev.addGroup(gr.address, name, type);
        }
    }

    /**
     * Registers the group under its address, or merges this device's nodes into the group already
     * registered at that address.
     */
    protected static void addGroup (UDGroup group, Object dev)
    {
        group.addDevice (dev);

        UDGroup g = groups.get (group.address);
        if (g == null) {
            groups.put (group.address, group);
            return;
        }
        g.addNodes (group.deviceNodes.get (dev), dev);
    }

    /**
     * Asks each device that holds part of the group to remove it; the entry in groups is only
     * dropped later, by groupRemoved, once no device is left in it.
     */
    public static void removeGroup(String id)
    {
        UDGroup gr = groups.get(id);
        if(gr == null) return;

        Enumeration <UDProxyDevice> d = devices.elements();
        while (d.hasMoreElements()) {
            UDProxyDevice dev = d.nextElement();
            if (gr.deviceNodes.containsKey (dev))
                dev.removeGroup(id);
        }

    }

    public static void renameGroup(String id, String name){
        UDGroup gr = groups.get(id);
        if(gr == null) return;

        Enumeration <UDProxyDevice> d = devices.elements();
        while (d.hasMoreElements()) {
            UDProxyDevice dev = d.nextElement();
            if (gr.deviceNodes.containsKey (dev))
                dev.renameGroup(gr.address, name);
        }
    }

    /**
     * Returns the group only when it was created now, so onNewGroup fires once per address even
     * when several devices report the same group.
     */
    private static UDGroup groupAdded(String name, String id, UDProxyDevice dev)
    {
        UDGroup g = groups.get (id);
        boolean isnew=false;
        if (g == null) {
            g = new UDGroup(id,name);
            isnew = true;
            groups.put (id, g);
        }
        else {
            g.name = name;
            g.address = id;
        }

        g.addDevice (dev);
        return isnew?g:null;
    }

    /**
     * Removes this device's share and drops the group once no device is left in it.
     */
    private static void groupRemoved(String id, UDProxyDevice dev)
    {
        UDGroup g = groups.get (id);
        if (g == null)
            return;
        g.removeDevice (dev);

        if (g.hasNoDevices ()) 
        {
            groups.remove (id);
        }
    }

    /**
     * Renaming a root group also renames the device itself.
     */
    private static UDGroup groupRenamed(String id, String name, UDProxyDevice dev) {
        UDGroup g = groups.get (id);
        if(g == null) return null;
        g.name = name;
        if(g.isRootNode())
        {
            dev.setFriendlyName(g.name);
        }
        return g;
    }

    private static void nodeRemovedFromGroup(String id, String gid, UDProxyDevice device)
    {
        UDGroup g = groups.get (gid);
        if(g == null) return;
        g.removeNode(id, device);
    }

    private static void nodeRemovedFromAllGroups(String id, UDProxyDevice device)
    {
        Enumeration<UDGroup> e = groups.elements();
        while( e.hasMoreElements()) {
            e.nextElement().removeNode(id,device);
        }
    }

    /**
     * Returns the first match found; the order of Hashtable enumeration is unspecified, so when
     * several groups match, which one is returned is not defined.
     */
    public static UDGroup getGroupWhereNodeIsMaster(String nodeId, UDProxyDevice device)
    {
        UDGroup g = null;
        Enumeration<UDGroup> e = groups.elements();
        while (e.hasMoreElements()) {
            g = e.nextElement();
            if(g.isNodeMaster (nodeId, device)) {
                return g;
            }
        }
        return null;
    }

    public static ArrayList<UDGroup> getNodeGroups(String nodeId, UDProxyDevice device)
    {
        ArrayList<UDGroup> grs = new ArrayList<UDGroup> ();
        Enumeration<UDGroup> e = groups.elements();
        while (e.hasMoreElements())
        {
            UDGroup g = e.nextElement();
            if (g.isMemberOf(nodeId, device)) {
                grs.add(g);
            }

        }

        return grs;
    }

    private static UDGroup getRootDeviceGroup (final UDProxyDevice device)
    {
        return groups.get (getRootDeviceGroupAddress (device));
    }

    /**
     * Strips the first five characters, the length of "uuid:", without checking them; "uuid:ab"
     * gives "ab".
     */
    public static String getRootDeviceGroupAddress (final UDProxyDevice device)
    {
        return device.uuid.substring ("uuid:".length ());
    }

    /**
     * Applies a node or group change reported by a device to the local model and tells listeners.
     * Only the first two characters of the action are compared, so an action shorter than that
     * throws StringIndexOutOfBoundsException.
     */
    private void nodesChanged(final UDProxyDevice device, String action, String node, XMLElement ei)
    {
        String type=null;
        XMLElement fullXml = null;
        String name=null;

        action = action.substring(0, UPDATE_EVENT_ACTION_LENGTH);

        if (action.equals (IModelChangeListener.UD_NODE_IN_ERROR_ACTION))
        {
        	UDNode nm = device.getNode(node);
            if(nm != null) nm.setIsInError(true);
            for (IModelChangeListener  l: modelListeners)
                l.onNodeError (device, nm);
            return;
        } 
        else if (action.equals (IModelChangeListener.UD_DISCOVERING_NODES_ACTION)) 
        {
            device.setDeviceInDiscovery (true);
            for (IModelChangeListener  l: modelListeners)
                l.onDiscoveringNodes (device);
            return;

        } 
        else if (action.equals (IModelChangeListener.UD_DISCOVERING_NODES_COMPLETE_ACTION)) 
        {
            device.setDeviceInDiscovery (false);
            for (IModelChangeListener  l: modelListeners)
                l.onNodeDiscoveryStopped (device);
            return;

        } 
        else if (action.equals (IModelChangeListener.UD_NETWORK_RENAMED_ACTION)) 
        {
            for (IModelChangeListener  l: modelListeners)
                l.onNetworkRenamed (device,node);
            return;
        }
        else if (action.equals (IModelChangeListener.UD_NODE_ADDED_ACTION))// new node detected
        { 
            try
            {
                // The payload is either a full node element as the first child, or a nodeName
                // child followed by a nodeType child; any other shape, or missing children, drops
                // the event.
                XMLElement x = (XMLElement)ei.getChildren().elementAt(0);
                if (x.getTagName().equals ("node"))
                    fullXml = x;
                else if (x.getTagName().equals ("nodeName")) 
                {
              	
                    name = x.getContents ();
                    x = (XMLElement)ei.getChildren().elementAt(1);

                    if (!x.getTagName().equals ("nodeType"))
                        return;
                    type=x.getContents ();
                }
                else
                    return;
            }
            catch (Exception e)
            {
                return;
            }

            // A device without a root group in groups has no place to attach the node, so the new
            // node is not recorded.
            final UDGroup root = groups.get (getRootDeviceGroupAddress (device));
            if (root == null)
                return;

            UDNode nm;

            if (fullXml != null)
                nm = new UDNode(fullXml, device);
            else
            {
                nm = new UDNode(node,name);
                nm.setType(type);
            }

            // The node is stored under its own address, while the root group is given the node id
            // from the event.
            device.nodes.put(nm.address, nm);
            root.addNode (node,device);
            for (IModelChangeListener  l: modelListeners)
                l.onNewNode (device , nm);

            return;
        }

        else if (action.equals (IModelChangeListener.UD_NODE_RENAMED_ACTION)) // node name change
        { 
            try
            {
                // Expects the first child to be newName; an unknown node id is ignored.
                ei = (XMLElement)ei.getChildren().elementAt(0);
                if (ei.getTagName().equals ("newName"))
                    name = ei.getContents ();
                else
                    return;
            }
            catch (Exception e) 
            {
                return;
            }

            UDNode un = device.nodes.get (node);
            if (un == null) return;

            un.name =name;
            for (IModelChangeListener  l: modelListeners)
                l.onNodeRenamed (device ,un);
            return;
        }

        else if (action.equals (IModelChangeListener.UD_NODE_REMOVED_ACTION))
        { 
            // Groups are updated first, then listeners, and the node map last, so listeners can
            // still find the removed node in device.nodes.
            nodeRemovedFromAllGroups(node, device);
            for (IModelChangeListener  l: modelListeners)
                l.onNodeRemoved (device, node);

            device.nodes.remove(node);

            return;

        }

        // new group added
        else if (action.equals (IModelChangeListener.UD_GROUP_ADDED_ACTION))
        {
            try
            {
                XMLElement x = (XMLElement)ei.getChildren().elementAt(0);
                if (!x.getTagName().equals ("groupName"))
                    return;
                
                name = x.getContents ();
                x = (XMLElement)ei.getChildren().elementAt(1);

                if (!x.getTagName().equals ("groupType"))
                    return;
                type=x.getContents ();
            }
            catch (Exception e)
            {
               return;
            }

            // Here node holds the group address; the event expects groupName and then groupType as
            // the first two children.
            UDGroup group = groupAdded(name, node, device);
            if(group!=null)
            {
                if(type!=null)
                {
                    // The type text must be a number; it is parsed and narrowed to a char flag,
                    // and non-numeric text throws NumberFormatException out of this method.
                    group.setNodeFlag((char)Integer.parseInt(type), device);
                }
                for (IModelChangeListener  l: modelListeners)
                    l.onNewGroup(device , group);
            } 
            return;
        } 

        // group name changed
        else if (action.equals (IModelChangeListener.UD_GROUP_RENAMED_ACTION))
        {
            try
            {
                ei = (XMLElement)ei.getChildren().elementAt(0);
                if (ei.getTagName().equals ("newName"))
                    name = ei.getContents ();
                else
                    return;
            }
            catch (Exception e)
            {
                return;
            }
            UDGroup group = groupRenamed(node, name , device);
            if(group!=null)
            {
                for (IModelChangeListener  l: modelListeners)
                    l.onGroupRenamed (device , group);
            }
            return;
        }

        else if (action.equals (IModelChangeListener.UD_GROUP_REMOVED_ACTION))// group removed
        { 
            // Listeners are told before the device's share is removed, so the group can still be
            // found in groups.
            for (IModelChangeListener  l: modelListeners)
                l.onGroupRemoved (device, node);

            groupRemoved (node, device);
            return;
        }

        else if (action.equals (IModelChangeListener.UD_NODE_REMOVED_FROM_GROUP_ACTION)) // node  removed  from  group
        { 
            String id=null;
            try
            {
                ei = (XMLElement)ei.getChildren().elementAt(0);
                if (ei.getTagName().equals ("removedNode"))
                    id = ei.getContents ();
                else
                    return;
            }
            catch (Exception e) 
            {
                return;
            }

            // node is the group address and removedNode names the member node.
            nodeRemovedFromGroup(id, node, device);
            for (IModelChangeListener  l: modelListeners)
                l.onNodeRemovedFromGroup (device, device.nodes.get(id), groups.get(node));
           return;
        }

        else if (action.equals (IModelChangeListener.UD_NODE_CHANGE_LINK_ACTION))
        { 
                // Scans all children for node and linkType, and the last occurrence of each wins.
                // Without a linkType, an unknown group, or a refusal from setRole, no event is
                // sent; a linkType that is not a number is swallowed by the catch.
                try {
                    @SuppressWarnings("rawtypes")
					Vector children = ei.getChildren();
                    Enumeration e = children.elements();
                   
                    String nid=null,role=null;
                    while (e.hasMoreElements()) {
                        XMLElement child = (XMLElement)e.nextElement();
                        if (child.getTagName().equals("node")) {
                            nid = child.getContents();
                        } else if(child.getTagName().equals("linkType")) {
                            role = child.getContents();
                        }
                    }

                    if(node == null || role == null) return;

                    UDGroup group = groups.get(node);
                    if(group==null) return;
                    if(!group.setRole(nid, role, device)) return; //update the role for group

                    for (IModelChangeListener  l: modelListeners)
                        l.onNodeToGroupRoleChanged (device, device.nodes.get(nid), group ,(char)Integer.parseInt(role));
                    return;
                }
                catch (Exception e) 
                {
                    return;
                }

        }

        else if (action.equals (IModelChangeListener.UD_NODE_MOVED_ACTION)) // node moved
        { 
            // Expects movedNode followed by linkType as the first two children; node names the
            // target group.
            String id = null;
            
            try {
                XMLElement x = (XMLElement)ei.getChildren().elementAt(0);
                if (!x.getTagName().equals ("movedNode"))
                    return;
                id = x.getContents ();
                x = (XMLElement)ei.getChildren().elementAt(1);

                if (!x.getTagName().equals ("linkType"))
                    return;
                type=x.getContents();

            } catch (Exception e) {
                return;
            }

            // An unknown moved node id is ignored.
            final UDNode nm = device.nodes.get (id);
            if (nm == null || node == null)
                return;


            UDGroup gr = groups.get(node);
            if(gr != null) {
                gr.addNode(id, device);
                // Stores the raw linkType text under the node's address; getRole reads the role
                // back from there for the listeners.
                if(type != null) gr.groupNodeFlags.put(nm.address, type);
                for (IModelChangeListener  l: modelListeners)
                    l.onNodeMoved (device, nm,gr,(char)gr.getRole(nm.address, device));
                return;
            }

            return;
        }
    }

    public void systemStatus (final UDProxyDevice device, final String event)
    {
        for (IModelChangeListener  l: modelListeners)
            l.onSystemStatus (device, event);
    }

    /**
     * Compares the action against each known status in turn; an unknown action calls no listener
     * method.
     */
    private static void processSecuritySystemEvent (ISecuritySystemChangeListener l, String action, XMLElement ei)
    {
              
            if(action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_IS_DISCONNECTED_ACTION))
                l.onSecuritySystemDisconnected ();
            else if(action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_IS_CONNECTED_ACTION))
                l.onSecuritySystemConnected ();
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_DISARMED))
                l.onSecuritySystemDisarmed (ei);
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_ARMED_AWAY))
                l.onSecuritySystemArmedAway (ei);
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURTIY_SYSTEM_STATUS_ARMED_STAY))
                l.onSecuritySystemArmedStay (ei);
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_ARMD_STAY_INSTANT))
                l.onSecuritySystemArmedStayInstant (ei); 
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_ARMED_NIGHT))
                l.onSecuritySystemArmedNight (ei);
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_ARMED_NIGHT_INSTANT))
                l.onSecuritySystemArmedNightInstant (ei);
            else if (action.equals (ISecuritySystemChangeListener.UD_SECURITY_SYSTEM_STATUS_ARMED_VACATION))
                l.onSecuritySystemArmedVacation (ei);
            
    }

	/**
	 * Reads total, watts, voltage and current from the children in any order; a missing or
	 * unparsable value stays 0.0, and a null element calls no listener.
	 */
	private static void processEUtil(IAutoDRListener l, XMLElement ei) 
	{
		if (ei == null)
			return;

		float total = 0.0f;
		float watts = 0.0f;
		float voltage=0.0f;
		float current=0.0f;
		
		Vector<XMLElement> v = ei.getChildren();
		Enumeration<XMLElement> e = v.elements();
		while (e.hasMoreElements()) 
		{
			XMLElement c = e.nextElement();

			if (c.getTagName().equals("total")) 
			{
				try 
				{
					total = Float.parseFloat(c.getContents());
				} 
				catch (Exception e1) 
				{
				}
			} else if (c.getTagName().equals("watts")) 
			{
				try 
				{
					watts = Float.parseFloat(c.getContents());
				} 
				catch (Exception e1) 
				{
				}
			} else if (c.getTagName().equals("voltage")) 
			{
				try 
				{
					voltage = Float.parseFloat(c.getContents());
				} 
				catch (Exception e1) 
				{
				}
			}
			else if (c.getTagName().equals("current")) 
			{
				try 
				{
					current = Float.parseFloat(c.getContents());
				} 
				catch (Exception e1) 
				{
				}
			}
		}
		l.onElectricityUtilizationChange(current, voltage, watts, total);
	}
    private static void processAutoDREvent (IAutoDRListener l, String action, XMLElement ei)
    {
    	// Utilization changes use their own payload and are handled before the price fields are
    	// parsed.
    	if(action.equals(IAutoDRListener.UD_MOD_ELEC_UTILIZATION_CHANGED)){
    		processEUtil(l, ei);
    		return;
    	}
    	// Prices default to 0 and the time to null when a field is missing or not a number; "when"
    	// is parsed as a long and passed to DateTime.
    	int bp = 0; // base price
		int cp = 0; // current price
		DateTime dt = null; // when
        
		if (ei != null) {
			Vector<XMLElement> v = ei.getChildren();
			Enumeration<XMLElement> e = v.elements();
			while (e.hasMoreElements()) {
				XMLElement c = e.nextElement();

				if (c.getTagName().equals("bPrice")) {
					try {
						bp = Integer.parseInt(c.getContents());
					} catch (Exception e1) {
					}
				} else if (c.getTagName().equals("cPrice")) {
					try {
						cp = Integer.parseInt(c.getContents());
					} catch (Exception e1) {
					}
				} else if (c.getTagName().equals("when")) {
					try {
						dt = new DateTime(Long.parseLong(c.getContents()));
					} catch (Exception e1) {
					}
				}
			}
		}

		// Only the error, price-update and pending actions call the listener; any other action is
		// ignored.
		if (action.equals(IAutoDRListener.UD_INET_POLL_OPEN_DR_ERROR_ACTION))
			l.onError();
		else if (action.equals(IAutoDRListener.UD_INET_POLL_OPEN_DR_PRICE_UPDATE_ACTION)) 
			l.onPriceChange(bp, cp);
		else if (action.equals(IAutoDRListener.UD_INET_POLL_OPEN_DR_PENDING_UPDATE_ACTION)) 
			l.onDRPending(bp, cp, dt);
    }

    
    /**
     * Parses bPrice, cPrice and cUtil, defaulting each to 0, then calls the callback that matches
     * the action. The peak-demand alert uses the prices and the utilization alerts use cUtil.
     */
    private static void processSystemAlertsEvent (ISystemAlertsListener l, String action, XMLElement ei)
    {	
    	int bp = 0; 	// base price
		int cp = 0; 	// current price
		int cu = 0; 	// current utility
		
		if (ei != null) 
		{
			Vector<XMLElement> v = ei.getChildren();
			Enumeration<XMLElement> e = v.elements();
			while (e.hasMoreElements()) 
			{
				XMLElement c = e.nextElement();

				if (c.getTagName().equals("bPrice")) 
				{
					try 
					{
						bp = Integer.parseInt(c.getContents());
					} catch (Exception e1) 
					{
					}
				} 
				else if (c.getTagName().equals("cPrice")) 
				{
					try 
					{
						cp = Integer.parseInt(c.getContents());
					} catch (Exception e1) 
					{
					}
				}
				else if (c.getTagName().equals("cUtil")) 
				{
					try 
					{
						cu = Integer.parseInt(c.getContents());
					} catch (Exception e1) 
					{
					}
				}
			}
		}

		if (action.equals(ISystemAlertsListener.UD_SYSTEM_ALERT_ELEC_PEAK_DEMAND))
			l.onElectricityPeakDemandAlert(bp, cp);
		else if (action.equals(ISystemAlertsListener.UD_SYSTEM_ALERT_ELEC_MAX_UTLIZATION)) 
			l.onElectricityMaxUtilizedAlert(cu);
		else if (action.equals(ISystemAlertsListener.UD_SYSTEM_ALERT_GAS_MAX_UTLIZATION)) 
			l.onGasMaxUtilizedAlert(cu);
		else if (action.equals(ISystemAlertsListener.UD_SYSTEM_ALERT_WATER_MAX_UTILIZATION)) 
			l.onWaterMaxUtilizedAlert(cu);
 }

	/**
	 * When false, only the first accepted device is registered; Stop sets it back to false.
	 */
	private static boolean supportMultipleDevices=false;
    /**
     * @return the  supportMultipleDevices
     */
    public static boolean isSupportMultipleDevices() {
        return supportMultipleDevices;
    }

    /**
     * @param  support
     *            whether multiple devices are supported
     */
    public static void setSupportMultipleDevices(boolean support) {
    	supportMultipleDevices = support;
    }

}
