package com.torriren.isy.jsdk;

import nanoxml.XMLElement;
import com.telrenix.client.UDClient;
import com.telrenix.common.Constants;
import com.telrenix.common.UDClientStatus;
import com.telrenix.datetime.DateTime;
import com.telrenix.device.model.SystemStatus;
import com.telrenix.device.model.UDControl;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.notifications.SystemOptions;
import com.telrenix.soap.UDHTTPUtil;
import com.telrenix.upnp.UDControlPoint;
import com.telrenix.upnp.UDProxyDevice;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class ISYClient extends UDClient{
    
    private boolean isBusy = false;
    
    public void start(String UDN, String base_url) throws MalformedURLException {
    	StringBuffer desc	= new StringBuffer(UDN);
    	desc.append("&");
    	desc.append(UDHTTPUtil.normalizeURL(base_url));
    	desc.append(Constants.DEFAULT_DESCRIPTION_URL);

    	UDControlPoint.getInstance().addDevices(desc.toString(), new URL(base_url));
    	
    	super.setStarted(true);
    }
    
    private boolean isMyDevice(UDProxyDevice device) {
        if(getDevice() == device) return true;
        return false;
    }
    
    public boolean isISYReady() {
        if(getDevice() == null) return false;
        if(getDevice().securityLevel > 0) {
            if( getDevice() == null ||
                !getDevice().isCommunicatable() ||
                UDClientStatus.isBusy()
            ) return false;
        } else if(UDClientStatus.isBusy()) return false;
        return true;
    }

    /*
     * returns the current node value for a given statevar
     */
    public Object getCurrValue(UDNode node, String the_var) {
        return node.getAction(the_var);
    }
    
    public boolean changeGroupState(String var, String value, String group_address) {
        if(isISYReady()) {
            return getDevice().submitGroupRequest(var, value, group_address);
        }
        return false;
    }
    
    public boolean changeNodeState(String var, String value, String node_address) {
       if(isISYReady()) {
            return getDevice().submitRequest(var, value, node_address);
       }
       return false;
    }
    
    public boolean addNode(String newAddress, String newName, String nodeType, char mode) {
        if(isISYReady()) {
            return getDevice().addNode(newAddress, newName, nodeType, mode);
        }
        return false;
    }
    
    public boolean removeNode(String address) {
        if(isISYReady()) {
            return getDevice().removeNode(address);
        }
        return false;
    }
    
    public boolean renameNode(String address, String new_name) {
        if(isISYReady()) {
            return getDevice().renameNode(address, new_name);
        }
        return false;
    }
    
    public boolean addGroup(String new_group_addres, String group_name) {
        if(isISYReady()) {
            return getDevice().addGroup(new_group_addres, group_name, Constants.NODE_IS_A_GROUP);
        }
        return false;
    }
    
    public boolean removeGroup(String group_address) {
        if(isISYReady()) {
            return getDevice().removeGroup(group_address);
        }
        return false;
    }
    
    public boolean renameGroup(String address, String new_name) {
        if(isISYReady()) {
            return getDevice().renameGroup(address, new_name);
        }
        return false;    
    }

    public boolean moveNode(String node_address, String group_address, char type) {
        if(isISYReady()) {
            return getDevice().moveNode(node_address, group_address, type);
        }
        return false;    
    }
    
    public boolean removeFromGroup(String node_address, String group_address) {
        if(isISYReady()) {
            return getDevice().removeFromGroup(node_address, group_address);
        }
        return false;    
    }
    
    public boolean renameNetwork(String new_name) {
        if(isISYReady()) {
            return getDevice().renameNetwork(new_name);
        }
        return false;    
    }
    
    public boolean queryNode(String addr) {
        if(isISYReady()) {
            return getDevice().queryAll(addr, false);
        }
        return false;    
    }
    
    public boolean queryGroup(String address) {
        if(isISYReady()) {
            return getDevice().queryAll(address, true);
        }
        return false;    

    }
    
    public boolean discoverNodes(String nodeType) {
        if(isISYReady()) {
            return getDevice().discoverNodes(nodeType);
        }
        return false;    
    }
    
    public boolean cancelNodesDiscovery() {
        if(isISYReady()) {
            return getDevice().cancelNodesDiscovery(UDProxyDevice.DISCOVER_NODE_AND_CRAWL_WITH_LINKS);
        }
        return false;    
    }
    
    public boolean enableInternetAccess() {
        if(isISYReady()) {
            return getDevice().internetAccess(Constants.ENABLE_INTERNET_ACCESS_FLAG);
        }
        return false;    
    }
    
    public boolean disableInternetAccess() {
        if(isISYReady()) {
            return getDevice().internetAccess(Constants.DISABLE_INTERNET_ACCESS_FLAG);
        }
        return false;    
    }

    public SystemStatus getSystemStatus() {
        if(isISYReady()) {
            return getDevice().getSystemStatus();
        }
        return null;    
    }
    
    public boolean saveSystemDateTime(DateTime dt) {
        if(isISYReady()) {
            return getDevice().setSystemDateTime(dt);
        }
        return false;
    }
    
    public DateTime getSystemDateTime() {
        if(isISYReady()) {
            return getDevice().getSystemDateTime();
        }
        return null;
    }
    
    public SystemOptions getSystemOptions() {
        if(isISYReady()) {
            return getDevice().getSystemOptions();
        }
        return null;
    }
    
    public boolean saveSystemOptions(SystemOptions conf) {
        if(isISYReady()) {
            return getDevice().setSystemOptions(conf);
        }
        return false;
    }
    
    public boolean resetAllNotifications() {
        if(isISYReady()) {
            return getDevice().resetAllNotifications();
        }
        return false;
    }
    
    public boolean getNumPendingNotifications() {
        if(isISYReady()) {
            return getDevice().getNumPendingNotifications();
        }
        return false;
    }
    
    public String getLog() {
        if(isISYReady()) {
            return getDevice().getLog();
        }
        return null;
    }
    
    public boolean resetLog() {
        if(isISYReady()) {
            return getDevice().resetLog();
        }
        return false;
    }
    
    public boolean reboot() {
        if(isISYReady()) {
            return getDevice().reboot(null);
        }
        return false;
    }
    
    public boolean updateUserCredentials(String userid, String pwd) {
        if(isISYReady()) {
            return getDevice().setUserCredentials(userid, pwd);
        }
        return false;
    }   

    public abstract void onModelChanged(UDControl control, Object value, 
                                        UDNode node);
    public final void onModelChanged(
                        UDProxyDevice device, 
                        UDControl control, Object value, 
                        UDNode node) {
        if(!isMyDevice(device)) return;
        onModelChanged(control, value, node);
    }
    
    public abstract void onNodeDiscoveryStopped();
    public final void onNodeDiscoveryStopped(UDProxyDevice device) {
        if(!isMyDevice(device)) return;
        onNodeDiscoveryStopped();
    }
    
    public abstract void onDiscoveringNodes();
    public final void onDiscoveringNodes(UDProxyDevice device) {
        if(!isMyDevice(device)) return;
        onDiscoveringNodes();
    }
    
    public abstract void onNewNode(UDNode new_node);
    public final void onNewNode(UDProxyDevice device, UDNode newNode ) {
        if(!isMyDevice(device)) return;
        onNewNode(newNode);
    }
    
    public abstract void onNewGroup(UDGroup new_group);
    public final void onNewGroup(UDProxyDevice device, UDGroup new_group) {
        if(!isMyDevice(device)) return;
        onNewGroup(new_group);    
    }
    
    public abstract void onDeviceOnLine();
    public final void onDeviceOnLine(UDProxyDevice device) {
        if(!isMyDevice(device)) return;
        onDeviceOnLine();    
    }
    
    public abstract void onDeviceOffLine();
    public final void onDeviceOffLine(UDProxyDevice device) {
        if(!isMyDevice(device)) return;
        onDeviceOffLine();
    }
    
    public abstract void onNodeError(UDNode node);
    public final void onNodeError(UDProxyDevice device, UDNode node) {
        if(!isMyDevice(device)) return;
        onNodeError(node);
    }
    
    public abstract void onNodeMovedAsMaster(UDNode node, UDGroup group);
    public abstract void onNodeMovedAsSlave(UDNode node, UDGroup group);
    public final void onNodeMoved(UDProxyDevice device, 
                       UDNode node, UDGroup group, char type) {
        if(!isMyDevice(device)) return;

        if(type == Constants.UD_LINK_MODE_MASTER) {
            onNodeMovedAsMaster(node, group);
        } else {
            onNodeMovedAsSlave(node, group);
        }
    }
    
    public abstract void onNodeRemoved(String node_address);
    public final void onNodeRemoved(UDProxyDevice device, String node_address) {
        if(!isMyDevice(device)) return;
        
        onNodeRemoved(node_address);
    }
    
    public abstract void onNodeRemovedFromGroup(UDNode node, UDGroup group);
    public  final void onNodeRemovedFromGroup(UDProxyDevice device, 
                        UDNode node, UDGroup group) {
        if(!isMyDevice(device)) return;
        
        onNodeRemovedFromGroup(node, group);
    }
    public abstract void onNodeToGroupRoleChanged(UDNode node, UDGroup group, 
	                                              char type);
    public void onNodeToGroupRoleChanged(UDProxyDevice device, 
	                  UDNode node, UDGroup group, char new_role) {
        if(!isMyDevice(device)) return;
        
        onNodeToGroupRoleChanged(node, group, new_role);
    }
    
    public abstract void onNodeRenamed(UDNode node);
    public final void onNodeRenamed(UDProxyDevice device, UDNode node) {
        if(!isMyDevice(device)) return;
        
        onNodeRenamed(node);
    }
    
    public abstract void onGroupRenamed(UDGroup group);
    public final void onGroupRenamed(UDProxyDevice device, UDGroup group) {
        if(!isMyDevice(device)) return;
        
        onGroupRenamed(group);
    }
    
    public abstract void onNetworkRenamed(String new_name);
    public final void onNetworkRenamed(UDProxyDevice device, String new_name) {
        if(!isMyDevice(device)) return;
        
        onNetworkRenamed(new_name);
    }
    
    public abstract void onGroupRemoved(String group_address);
    public final void onGroupRemoved(UDProxyDevice device, String group_address) {
        if(!isMyDevice(device)) return;
        
        onGroupRemoved(group_address);
    }
    
    public abstract void onInternetAccessEnabled(String url);
    public abstract void onInternetAccessDisabled();
    public final void onInternetAccessUpdated(UDProxyDevice device, 
                                              String url, String action) {
        if(!isMyDevice(device)) return;
        
        if(action.equals(UD_INTERNET_ACCESS_DISABLED_ACTION)) {
            onInternetAccessDisabled();
        } else {
            onInternetAccessEnabled(url);
        }
    }
    
    
    public abstract void onSystemStatus(boolean busy);
    public final void onSystemStatus(UDProxyDevice device, String is_busy) {
        if(!isMyDevice(device)) return;
        
        if (is_busy.equals(UD_SYSTEM_IS_BUSY_ACTION)) {
        	UDClientStatus.setBusy(true);
        } else if (is_busy.equals(UD_SYSTEM_IS_NOT_BUSY_ACTION)) {
        	UDClientStatus.setBusy(false);
        } else {
        	UDClientStatus.setBusy(false);
        }
  
        onSystemStatus(UDClientStatus.isBusy());
    }

    public abstract void onTriggerStatus(String infoStr, XMLElement ei);
    public void onTriggerStatus(UDProxyDevice device, String infoStr, XMLElement ei) {
        if(!isMyDevice(device)) return;
        
        onTriggerStatus(infoStr, ei);
    }

    public abstract void onProgress(String message, XMLElement ei);
    public void onProgress(UDProxyDevice device, String message, XMLElement ei) {
        if(!isMyDevice(device)) return;
        
        onProgress(message, ei);
    }

    public abstract void onDeviceSpecific(String action, String node, 
                                          XMLElement ei);
    public void onDeviceSpecific(UDProxyDevice device, String action, 
                                 String node, XMLElement ei) {
        if(!isMyDevice(device)) return;
        
        onDeviceSpecific(action, node, ei);
    }
    
    public abstract void onSystemConfigChanged(String infoStr, XMLElement ei);
    public void onSystemConfigChanged(UDProxyDevice device, String infoStr, XMLElement ei) {
        if(!isMyDevice(device)) return;
        
        onSystemConfigChanged(infoStr, ei);
    }
    
}
