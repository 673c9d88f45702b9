/*
 * Reports whether a Wi-Fi or mobile network is online by scanning every network the given
 * ConnectivityManager lists.
 */
package Util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetCheck
{
	public final boolean isInternetOn(ConnectivityManager connec)
	{
 	    boolean wifi = false,
 	    		mobiledata = false;
 	   
		NetworkInfo[] infoAvailableNetworks=connec.getAllNetworkInfo();	
 		// A null array leaves both flags false, so the result is false.
 		if(infoAvailableNetworks!=null){
 			for(NetworkInfo network:infoAvailableNetworks){
 				// A network counts only when it is both connected and available; other network
 				// types are ignored.
 				if(network.getType()== ConnectivityManager.TYPE_WIFI)
 					if(network.isConnected()&&network.isAvailable())
 						wifi=true;		
 				if(network.getType()==ConnectivityManager.TYPE_MOBILE){
 					if(network.isConnected()&&network.isAvailable())
 						mobiledata=true;			
 				}				
 			}

 		}
		if((mobiledata==true)||(wifi==true))
			return true;
		else
			return false;
		
	}
}
