package com.QUAVIVIA.communication;

import com.QUAVIVIA.SalesForceTracking.LocationService;
import com.QUAVIVIA.vo.BulkDataVO;
import com.QUAVIVIA.vo.ResponseVO;

import java.util.Hashtable;

/**
 * This class provides services for handling session data
 */
public class SessionManager {

	/**
	 * This method creates a new instance for a Session Manager.
	 */
	private SessionManager(){
		
	}
	
	/**
	 * A single shared instance, so this state lives as long as the process.
	 */
	private static SessionManager sessionManager = new SessionManager();

	/**
	 * All session values share one table under fixed string keys.
	 */
	private Hashtable map = new Hashtable();

	private LocationService.PollingThread lastInstance;

	private boolean isLoggerInitialized = false;

	private boolean showToastMessages = false;
	/**
	 * This method verifies if logger is initialized or not.
	 * 
	 * @return boolean
	 * 			returns true if logger is initialized and false if it was not.
	 */
	public boolean isLoggerInitialized() {
		return isLoggerInitialized;
	}
	/**
	 * This method sets Boolean value if logger is initialized
	 * 
	 * @param isLoggerInitialized will be set to false if logger is not initialized and
	 * 						true when it is initialized
	 */
	public void setLoggerInitialized(boolean isLoggerInitialized) {
		this.isLoggerInitialized = isLoggerInitialized;
	}
	
	/**
	 * This method is used to show toast messages
	 * 
	 * @return boolean
	 * 		 returns true to display toast messages and false when toast messages are not displayed
	 */
	public boolean isShowToastMessages() {
		return showToastMessages;
	}
	
	/**
	 * This method sets boolean value to show toast messages
	 * 
	 * @param showToastMessages will be set to false if messages are not toast and 
	 *                           true when messages are displayed
	 */
	public void setShowToastMessages(boolean showToastMessages) {
		this.showToastMessages = showToastMessages;
	}

	/**
	 * This method gets an instance of Session Manager.
	 * 
	 * @return SessionManager
	 */
	public static SessionManager getInstance(){
		return sessionManager;
	}

	/**
	 * This method sets another instance for the ResponseVO.
	 * 
	 * @param responseVO of the type ResponseVO
	 */
	public void putResponseVO(ResponseVO responseVO){
		// Null is skipped because Hashtable rejects null values, so the previous response is kept.
		if(responseVO != null){
			map.put("response", responseVO);			
		}
	}

	/**
	 * This method gets an instance of the ResponseVO
	 * 
	 * @return ResponseVO
	 */
	public ResponseVO getResponseVO(){
		return (ResponseVO)map.get("response");
	}
	
	/**
	 * This method sets a session Id.
	 * 
	 * @param sessionId of the String value
	 */
	public void putSessionId(String sessionId){
		if(sessionId != null){
			map.put("sessionId", sessionId);
		}
	}
	
	/**
	 * This method gets session Id.
	 * 
	 * @return String
	 */
	public String getSessionId(){
		return (String)map.get("sessionId");
	}

	/**
	 * This method sets another instance for the BulkDataVO.
	 * 
	 * @param bulkDataVO of the type BulkDataVO
	 */
	public void putBulkDataVO(BulkDataVO bulkDataVO){
		// There is no null check here, so a null bulkDataVO makes Hashtable throw
		// NullPointerException.
		map.put("BulkData", bulkDataVO);
	}

	/**
	 * This method gets an instance of the BulkDataVO
	 * 
	 * @return BulkDataVO
	 */
	public BulkDataVO getBulkDataVO(){
		return (BulkDataVO)map.get("BulkData");
	}

	/**
	 * This method sets an instance for a device Id.
	 * 
	 * @param deviceID of the String value
	 */
	public void putDeviceId(String deviceID){
		if(deviceID != null){
			map.put("deviceID", deviceID);
		}
	}

	/**
	 * This method gets a device Id.
	 * 
	 * @return String
	 */
	public String getDeviceID(){
		return (String)map.get("deviceID");
	}

	/**
	 * This method sets an instance for a unique Id.
	 * 
	 * @param uniqueID of the integer value
	 */
	public void putUniqueId(int uniqueID){
		// -1 means "no id" and is ignored, keeping any earlier value.
		if(uniqueID != -1){
			map.put("uniqueID", uniqueID);
		}
	}
	/**
	 * This method gets the unique Id, storing 1 when none is set yet.
	 * 
	 * @return int
	 */
	public int getUniqueID(){
		int i;
		// The first read with nothing stored saves and returns 1. A later putUniqueId replaces it.
		if(!map.containsKey("uniqueID")){
			map.put("uniqueID",1);
			i=1;
		}else{
			// The value is stored boxed as an Integer and parsed back from its string form.
			i=Integer.parseInt(map.get("uniqueID").toString());
		}
		return i;
	}

	/**
	 * This method gets an instance of the Polling Thread.
	 * 
	 * @return PollingThread
	 */
	public LocationService.PollingThread getLastInstance() {
		return lastInstance;
	}

	/**
	 * This method sets value to instance of the Polling Thread.
	 * 
	 * @param lastInstance of the PollingThread
	 */
	public void setLastInstance(LocationService.PollingThread lastInstance) {
		this.lastInstance = lastInstance;
	}

}
