package com.torriren.isy.jsdk.insteon;

import com.torriren.insteon.client.InsteonOps;
import com.torriren.insteon.client.SceneProfileAttributes;
import com.torriren.isy.jsdk.ISYClient;
import com.telrenix.common.Constants;
import com.telrenix.device.model.UDGroup;
import com.telrenix.device.model.UDNode;
import com.telrenix.upnp.UDControlPoint;

import java.util.Hashtable;

public abstract class ISYInsteonClient extends ISYClient {
   
   public void start() {
       super.start("urn:udi-com:device:X_Insteon_Lighting_Device:1");
   }
   
   public boolean setMasterLinkingMode() {
       if(isISYReady()) {
           return getDevice().SetDeviceLinkingMode(Constants.UD_LINK_MODE_MASTER);
       }
       return false;
   }

   public boolean setSlaveLinkingMode() {
       if(isISYReady()) {
           return getDevice().SetDeviceLinkingMode(Constants.UD_LINK_MODE_SLAVE);
       }
       return false;
   }

    public boolean startLinking() {
	return super.discoverNodes(null);
    }

    public boolean stopLinking() {
	return super.cancelNodesDiscovery();
    }

    public boolean isLinking() {
	if(isISYReady()) {
            return getDevice().isDeviceInDiscoveryMode();
        }
        return false;
    }

    public boolean moveNodeToSceneAsMaster(UDNode node, UDGroup scene) {
	if(isISYReady()) {
            return getDevice().moveNode(node.address, scene.address, Constants.UD_LINK_MODE_MASTER);
        }
        return false;
    }

    public boolean moveNodeToSceneAsSlave(UDNode node, UDGroup scene) {
	if(isISYReady()) {
            return getDevice().moveNode(node.address, scene.address, 
'\uffef');
        }
        return false;
    }

    public boolean addNewScene(String scene_name) {
	if(isISYReady()) {
	    UDControlPoint.addGroup(scene_name, Constants.NODE_IS_A_GROUP);
	    return true;
	}
	return false;
    }
    /**
     * Insteon (DON, BRT, DFON, DIM) from device.
     */
   public boolean turnDeviceOn(String node_address) {
        if(isISYReady()) {
            return super.changeNodeState("DON", null, node_address);
        }
        return false;
   }
   public boolean turnDeviceOff(String node_address) {
        if(isISYReady()) {
            return super.changeNodeState("DOF", null, node_address);
        }
        return false;
   }
   public boolean turnDeviceFastOn(String node_address) {
        if(isISYReady()) {
            return super.changeNodeState("DFON", null, node_address);
        }
        return false;
   }
   public boolean turnDeviceFastOff(String node_address) {
        if(isISYReady()) {
            return super.changeNodeState("DFOF", null, node_address);
        }
        return false;
   }
   public boolean dimDevice(String node_address) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("DIM", null, node_address);
            }
        }
        return false;
   }
   public boolean brightenDevice(String node_address) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("BRT", null, node_address);
            }
        }
        return false;
   }
   public boolean setDeviceOnLevel(String node_address, int percent) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                String onLevel = 
                    InsteonOps.convertPercentToOnLevelString(percent);
                return super.changeNodeState("OL", onLevel, node_address);
            }
        }
        return false;
   }
    public boolean setDeviceRampRate(String node_address, int ramprate) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("RR", Integer.toString(ramprate), node_address);
            }
        }
        return false;
   }
   public boolean startDeviceManualChangeUp(String node_address) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("BMAN", "1", node_address);
            }
        }
        return false;
   }
   public boolean startDeviceManualChangeDown(String node_address) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("BMAN", "0", node_address);
            }
        }
        return false;
   }
   public boolean stopDeviceManualChange(String node_address) {
        if(isISYReady()) {
            UDNode node = getDevice().getNode(node_address);
            if(node == null) return false;
            
            if(InsteonOps.isLightDevice(node)) {
                return super.changeNodeState("SMAN", null, node_address);
            }
        }
        return false;
   }
    
    /**
     * Insteon (DON, BRT, DFON, DIM) from scene.
     */
   public boolean turnSceneOn(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("DON", null, scene_address);
        }
        return false;
   }
   public boolean turnSceneOff(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("DOF", null, scene_address);
        }
        return false;
   }
   public boolean turnSceneFastOn(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("DFON", null, scene_address);
        }
        return false;
   }
   public boolean turnSceneFastOff(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("DFOF", null, scene_address);
        }
        return false;
   }
   public boolean dimScene(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("DIM", null, scene_address);
        }
        return false;
   }
   public boolean brightenScene(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("BRT", null, scene_address);
        }
        return false;
   }
   public boolean startSceneManualChangeUp(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("BMAN", "1", scene_address);
        }
        return false;
   }
   public boolean startSceneManualChangeDown(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("BMAN", "0", scene_address);
        }
        return false;
   }
   public boolean stopSceneManualChange(String scene_address) {
        if(isISYReady()) {
            return super.changeGroupState("SMAN", null, scene_address);
        }
        return false;
   }
    
   /**
    * getDevicesSceneAttributesForAScene: scene_address is both the scene address and the controller address
    */
   public Hashtable<String, SceneProfileAttributes>getDevicesSceneAttributesForAScene(String scene_address){
        if(isISYReady()) {
            return SceneProfileAttributes.getSceneAttributes(getDevice(), scene_address, scene_address);
        }
        return null;
   }

   /**
    * getDevicesSceneAttributesForAController: scene_address is the scene address and the controller_address is the controller virtual address
    */
   public Hashtable<String, SceneProfileAttributes>getDevicesSceneAttributesForAController(String scene_address, String controller_address){
        if(isISYReady()) {
            return SceneProfileAttributes.getSceneAttributes(getDevice(), scene_address, controller_address);
        }
        return null;
   }

   /**
    * setDeviceOnLevelForAScene: scene_address is both the scene address and the controller address
    */
   public boolean setDeviceOnLevelForAScene(String scene_address, String node_address, int on_level_percent) {
        if(isISYReady()) {
            StringBuffer sb_on_level = new StringBuffer(InsteonOps.convertPercentToOnLevelString(on_level_percent));
            getDevice().sendDeviceSpecific("S_OL_SP", node_address, scene_address, '\u0001', sb_on_level);
            return true;
        }
        return false;
   }

   
   /**
    * setDeviceRampRateForAScene: scene_address is both the scene address and the controller address
    */
   public boolean setDeviceRampRateForAScene(String scene_address, String node_address, int ramprate) {
        if(isISYReady()) {
            getDevice().sendDeviceSpecific("S_RR_SP", node_address, scene_address, '\u0001', new StringBuffer(Integer.toString(ramprate)));
            return true;
        }
        return false;
   }
   
   /**
    * setDeviceOnLevelForASceneController: controller_address is both the scene address and the controller address
    */
   public boolean setDeviceOnLevelForASceneController(String controller_address, String node_address, int on_level_percent) {
        if(isISYReady()) {
            StringBuffer sb_on_level = new StringBuffer(InsteonOps.convertPercentToOnLevelString(on_level_percent));
            getDevice().sendDeviceSpecific("S_OL_SP", node_address, controller_address, '\u0001', sb_on_level);
            return true;
        }
        return false;
   }
   
  /**
   * setDeviceRampRateForASceneController: controller_address is both the controller address and the controller address
    */
   public boolean setDeviceRampRateForASceneController(String controller_address, String node_address, int ramprate) {
        if(isISYReady()) {
            getDevice().sendDeviceSpecific("S_RR_SP", node_address, controller_address, '\u0001', new StringBuffer(Integer.toString(ramprate)));
            return true;
        }
        return false;
   }
   
}
